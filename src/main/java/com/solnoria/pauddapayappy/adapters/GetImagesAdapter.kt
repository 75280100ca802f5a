package com.solnoria.pauddapayappy.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.solnoria.pauddapayappy.R
import com.squareup.picasso.Picasso
import org.json.JSONArray
import org.json.JSONObject

class GetImagesAdapter(var context: Context?, var lisitner: OnItemClickListenre) : RecyclerView.Adapter<GetImagesAdapter.TextTypeViewHolder>() {

    var mimageList: JSONArray = JSONArray()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextTypeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.image_lists, parent, false)
        return TextTypeViewHolder(view)
    }


    override fun onBindViewHolder(holder: TextTypeViewHolder, position: Int) {

        // Throws if the entry at this position is not a JSON object.
        val dataobj = mimageList[position] as JSONObject
        holder.tv_item.text = dataobj.getString("name")
        // Load failures are ignored so the row still shows its name. With no "image" key Picasso
        // gets no path, cancels the row's pending load and clears the picture.
        try {
            Picasso.with(context).load(dataobj.optString("image", null)).into(holder.iv_view)
        } catch (e: Exception) {
        }
        // Set again on every bind so a recycled row reports the item it now shows. "image_type_id"
        // is read only when tapped, so a missing key throws then.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val string = dataobj.getString("image_type_id")
                lisitner.onClickView(string)
            }
        })

    }

    // Gets the number of items in the list
    override fun getItemCount(): Int {
        return mimageList.length()
    }

    fun setData(mimageList: JSONArray) {
        // Replaces the whole list by reference and redraws every row.
        this.mimageList = mimageList
        notifyDataSetChanged()
    }

    // Holds the views for adding it to image and text
    class TextTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_item = itemView.findViewById<TextView>(R.id.tv_item)
        var iv_view = itemView.findViewById<ImageView>(R.id.iv_view)
    }

    interface OnItemClickListenre {
        fun onClickView(threadid: String)
    }

}
