/*
 * Binds a PaymentHistory record to a list row, filling date, reference, channel and amount text
 * views that are looked up once by id in init.
 */
package com.solnoria.pauddapayappy.adapters.holders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.solnoria.pauddapayappy.R
import com.solnoria.pauddapayappy.db.dom.PaymentHistory
import java.text.NumberFormat
import java.util.Locale

class PaymentHistoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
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


    fun setData(historyObject: PaymentHistory) {
        txt_mh_date_v.text = historyObject.dateCreated
        txt_mh_ref_v.text = historyObject.referencceNumber
        txt_mh_channel_v.text = historyObject.channel
        // The amount uses the device locale's grouping and decimal marks, so 1234567.5 shows as
        // 1,234,567.5 in a US English locale but with different separators elsewhere.
        txt_mh_amount_v.text = NumberFormat.getNumberInstance(Locale.getDefault()).format(historyObject.amount) + ""

    }
}
