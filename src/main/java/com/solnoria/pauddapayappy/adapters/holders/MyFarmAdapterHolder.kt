/*
 * Holds one list row and looks up four private text views for date, reference, channel and amount
 * by id when it is created. setData takes a string but writes nothing into these views.
 */
package com.solnoria.pauddapayappy.adapters.holders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.solnoria.pauddapayappy.R

class MyFarmAdapterHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val txt_mh_date_v: TextView
    private val txt_mh_ref_v: TextView
    private val txt_mh_channel_v: TextView
    private val txt_mh_amount_v: TextView

    init {
        txt_mh_date_v = itemView.findViewById(R.id.txt_mh_date)
        txt_mh_ref_v = itemView.findViewById(R.id.txt_mh_ref)
        txt_mh_channel_v = itemView.findViewById(R.id.txt_mh_channel)
        txt_mh_amount_v = itemView.findViewById(R.id.txt_mh_amount)
    }

    fun setData(jsonObject: String) {

    }

}
