/*
 * Shows a list of types from a JSON array in a RecyclerView, each row with a name and a picture
 * that Picasso loads from a URL. Callers pass the array in through setData, which rebinds every
 * row. Each bound row then reports taps to the listener given to the constructor, along with that
 * row's crop_type_id and position.
 */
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
import org.json.JSONException
import org.json.JSONObject

class TypesAdapter(var context: Context?, var lisitner: TypesAdapter.OnItemClickListenre) : RecyclerView.Adapter<TypesAdapter.TextTypeViewHolder>() {
    /**
     * Starts as an empty array, so the list shows zero rows until setData is called.
     */
    var mimageList = JSONArray()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextTypeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.image_lists, parent, false)
        return TextTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: TextTypeViewHolder, position: Int) {
        // Each element must be a JSON object with a name field, or binding throws.
        val dataobj = mimageList.get(position) as JSONObject
        holder.tv_item.text = dataobj.getString("name")
        try {
            val url = dataobj.getString("image")
            Picasso.with(context).load(url).into(holder.iv_view)
        } catch (e: Exception) {
            // a missing or broken image leaves the view empty
        }

        // crop_type_id is read from the object when the tap happens, while position is the value
        // captured at bind time.
        holder.itemView.setOnClickListener { lisitner.OnClickTypesData(dataobj.getString("crop_type_id"), position) }

    }

    override fun getItemCount(): Int {
        return mimageList.length()
    }

    fun setData(mimageList: JSONArray) {
        this.mimageList = mimageList
        notifyDataSetChanged()
    }

    class TextTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_item: TextView = itemView.findViewById(R.id.tv_item)
        var iv_view: ImageView = itemView.findViewById(R.id.iv_view)
    }

    interface OnItemClickListenre {
         @Throws(JSONException::class)
         fun OnClickTypesData(types: String, position: Int)
    }
}
