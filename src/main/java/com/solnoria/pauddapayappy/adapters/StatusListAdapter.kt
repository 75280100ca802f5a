/*
 * Shows a farm's status history from a JSONArray as farum_status_item rows. Each row shows the
 * step name, its created_on value and a status label derived from prossess_step. setData replaces
 * the array and redraws all rows.
 */
package com.solnoria.pauddapayappy.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solnoria.pauddapayappy.R
import org.json.JSONArray
import org.json.JSONObject

class StatusListAdapter(var context: Context?) : RecyclerView.Adapter<StatusListAdapter.TextTypeViewHolder>() {

    var mimageList = JSONArray()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextTypeViewHolder {
        val categoryView = LayoutInflater.from(parent.context).inflate(R.layout.farum_status_item, parent, false)
        return TextTypeViewHolder(categoryView)
    }

    override fun onBindViewHolder(holder: TextTypeViewHolder, position: Int) {
        val obj =  mimageList.get(position) as JSONObject
        holder.txt_mh_date.text = obj.getString("name")
        holder.date.text = obj.getString("created_on")
        // Maps prossess_step to a label: an empty value or "3" gives Pending, "1" gives Complete
        // and "2" gives In process. For example, a step of "2" shows In process. Any other value
        // leaves txt_date holding whatever text it already had.
        if (obj.getString("prossess_step")==""){
            holder.txt_date.text = "Pending"
        }else if (obj.getString("prossess_step")=="3"){
            holder.txt_date.text = "Pending"
        }else if (obj.getString("prossess_step")=="1"){
            holder.txt_date.text = "Complete"
        }else if (obj.getString("prossess_step")=="2"){
            holder.txt_date.text = "In process"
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
        /**
         * txt_mh_date holds the step name, date holds created_on, and txt_date holds the status
         * label.
         */
        var txt_mh_date = itemView.findViewById<TextView>(R.id.txt_mh_date)
        var txt_date = itemView.findViewById<TextView>(R.id.txt_date)
        var date = itemView.findViewById<TextView>(R.id.date)
    }
}
