/*
 * Lists farms from a JSONArray as image_lists rows that show farm_name, and reports taps through
 * OnItemClickListenre. setData replaces the array and redraws all rows. onBindViewHolder reads
 * each element as a JSONObject and attaches a click handler that hands back that farm's
 * user_farm_id.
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
import org.json.JSONException
import org.json.JSONObject

class ShowFarmAdapter(var context: Context?,var lisitner:OnItemClickListenre) : RecyclerView.Adapter<ShowFarmAdapter.TextTypeViewHolder>() {

    var mimageList = JSONArray()

    interface OnItemClickListenre{
        // Declared so that Java implementers may throw JSONException from the callback.
        @Throws(JSONException::class)
        fun onClickFarm( farmid:String)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextTypeViewHolder {
        val categoryView = LayoutInflater.from(parent.context).inflate(R.layout.image_lists, parent, false)
        return TextTypeViewHolder(categoryView)
    }

    override fun onBindViewHolder(holder: TextTypeViewHolder, position: Int) {
        val dataobj =  mimageList.get(position) as JSONObject
            holder.tv_item.text = dataobj.getString("farm_name")
            holder.itemView.setOnClickListener {
                // The id is read when the row is tapped rather than at bind time, so a missing
                // user_farm_id key throws JSONException only then.
                lisitner.onClickFarm(dataobj.getString("user_farm_id"))
            }
    }

    override fun getItemCount(): Int {
        return mimageList.length()
    }

    fun setData(mimageList: JSONArray) {
        this.mimageList = mimageList
        notifyDataSetChanged()

    }

    class TextTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_item = itemView.findViewById<TextView>(R.id.tv_item)
        var iv_view = itemView.findViewById<ImageView>(R.id.iv_view)
    }
}
