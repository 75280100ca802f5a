/*
 * Lists farm statuses from a JSONArray as image_lists rows that show each status name, and reports
 * taps through OnItemClickListenre with the farm_status_id. setData replaces the array and
 * triggers a full redraw. The item count follows the array length.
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

class StatusAdapter(var context: Context?,var lisitner:OnItemClickListenre) : RecyclerView.Adapter<StatusAdapter.TextTypeViewHolder>() {

    var mimageList = JSONArray()

    interface OnItemClickListenre{
        fun onStatusClicked( statusid:String)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextTypeViewHolder {
        val categoryView = LayoutInflater.from(parent.context).inflate(R.layout.image_lists, parent, false)
        return TextTypeViewHolder(categoryView)
    }

    override fun onBindViewHolder(holder: TextTypeViewHolder, position: Int) {
        // Elements must be JSONObjects, and getString throws JSONException if name is absent.
        val dataobj =  mimageList.get(position) as JSONObject
            holder.tv_item.text = dataobj.getString("name")
            holder.itemView.setOnClickListener {
                // The handler captures dataobj, so a tap reports the id of the object bound to
                // this row when it was last bound.
                lisitner.onStatusClicked(dataobj.getString("farm_status_id"))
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
