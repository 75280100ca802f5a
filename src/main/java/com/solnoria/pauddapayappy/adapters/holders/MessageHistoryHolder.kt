/*
 * Binds a MessageHistory record to one list row by writing its date and message into text views
 * that are looked up once by id when the holder is built. The user name view is also looked up,
 * but setData does not write to it.
 */
package com.solnoria.pauddapayappy.adapters.holders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.solnoria.pauddapayappy.R
import com.solnoria.pauddapayappy.db.dom.MessageHistory

class MessageHistoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var txt_mh_date_v: TextView
    var txt_mh_msg_v: TextView
    var txtUserName: TextView

    init {
        txt_mh_date_v = itemView.findViewById(R.id.txt_mh_date)
        txt_mh_msg_v = itemView.findViewById(R.id.txt_mh_msg)
        txtUserName = itemView.findViewById(R.id.txtUserName)
     }


    fun setData(historyObject: MessageHistory) {
        txt_mh_date_v.text = historyObject.date
        txt_mh_msg_v.text=historyObject.message;

    }
}
