/*
 * Adapter that shows exactly three fixed rows, labelled farm, crop and harvest in that order, each
 * with the "name" from the matching section of one JSON object. setData swaps in a new object and
 * redraws every row. Until setData is called the object is empty, so each row shows only its
 * label.
 */
package com.solnoria.pauddapayappy

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.json.JSONObject

class GetFarmAction(var context: Context?, var lisitner: OnItemClickListenre) : RecyclerView.Adapter<GetFarmAction.TextTypeViewHolder>() {
    interface OnItemClickListenre {
        fun onClickCropListView(threadid: String)
    }

    /**
     * Expected to hold objects under "farm", "crop" and "harvest", each of which has a "name"
     * string.
     */
    var mimageList = JSONObject()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextTypeViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_my_action, parent, false)
        return TextTypeViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: TextTypeViewHolder, position: Int) {
        // A missing section or "name" key throws inside this try. The label is already set, and
        // txt_date is left empty rather than keeping the reused holder's text.
        holder.txt_date.setText("")
        try {
            // The position picks the section: 0 is farm, 1 is crop, and anything else is harvest,
            // which given the fixed count can only be position 2.
            if (position == 0) {
                holder.txt_mh_date.setText("farm")
                var jsonObject = mimageList.getJSONObject("farm")
                holder.txt_date.setText(jsonObject.getString("name"))
            } else if (position == 1) {
                holder.txt_mh_date.setText("crop")
                var jsonObject = mimageList.getJSONObject("crop")
                holder.txt_date.setText(jsonObject.getString("name"))
            } else {
                holder.txt_mh_date.setText("harvest")
                var jsonObject = mimageList.getJSONObject("harvest")
                holder.txt_date.setText(jsonObject.getString("name"))
            }
        } catch (e: Exception) {
        }
    }

    override fun getItemCount(): Int {
        // The count stays fixed at three whatever the JSON holds, and a missing section only
        // blanks that row's text.
        return 3

    }

    class TextTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txt_mh_date: TextView
        var txt_date: TextView

        init {
            txt_mh_date = itemView.findViewById(R.id.txt_mh_date)
            txt_date = itemView.findViewById(R.id.txt_date)
        }
    }

    /**
     * notifyDataSetChanged rebinds all three rows, because any of the sections in the new object
     * may differ.
     */
    fun setData(mimageList: JSONObject) {
        this.mimageList = mimageList
        notifyDataSetChanged()
    }

}
