/*
 * Lists farm names from a JSON array and reports taps by row position to the listener given at
 * construction. The init block starts with an empty array, so the list shows no rows until setData
 * replaces it and triggers a redraw. The listener receives only an index, and the caller maps it
 * back to the array it supplied.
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

import org.json.JSONArray
import org.json.JSONObject

class FarmStatusAdapter(context: Context?, lisitner: OnItemClickListenre) : RecyclerView.Adapter<FarmStatusAdapter.TextTypeViewHolder>() {
    var context: Context? = context
    var lisitner: OnItemClickListenre
    var mimageList: JSONArray
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextTypeViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.farum_status_item_list, parent, false)
        return TextTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: TextTypeViewHolder, position: Int) {

        val item = mimageList.get(position) as JSONObject
        holder.tv_item.text=item.getString("farm_name")
        // Sends the position captured at bind time, which is an index into the array last given to
        // setData.
        holder.itemView.setOnClickListener { lisitner.OnFarmStatusClicked( position) }


    }

    override fun getItemCount(): Int {
        return mimageList.length()
    }

    interface OnItemClickListenre {
        fun OnFarmStatusClicked(pos: Int)
    }

    class TextTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_item = itemView.findViewById<TextView>(R.id.tv_item)
        var iv_view = itemView.findViewById<ImageView>(R.id.iv_view)


    }

    fun setData(mimageList: JSONArray) {
        this.mimageList = mimageList
        notifyDataSetChanged()
    }

    /**
     * Assigns the two properties declared without initializers; Kotlin requires them to be set
     * before the object is used.
     */
    init {
        mimageList = JSONArray()
        this.lisitner = lisitner
    }
}
