/*
 * Shows a list of PaymentHistory records, one item_payment_history row each, and leaves the field
 * binding to the row holder's setData.
 */
package com.solnoria.pauddapayappy.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.solnoria.pauddapayappy.R
import com.solnoria.pauddapayappy.adapters.holders.PaymentHistoryHolder
import com.solnoria.pauddapayappy.db.dom.PaymentHistory
import java.util.ArrayList

/**
 * The list is held by reference from construction and has no setter, so the item count always
 * follows dataList.size.
 */
class PaymentHistoryAdapter(var context: Context , var dataList:ArrayList<PaymentHistory>): RecyclerView.Adapter<PaymentHistoryHolder>() {
    var inflater: LayoutInflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentHistoryHolder {
        var view = inflater.inflate(R.layout.item_payment_history, parent, false)
        // The holder is stored in the view's tag and returned from there.
        if (view.tag == null) {
            var holder = PaymentHistoryHolder(view)
            view.tag = holder
        }
        return  view.tag as PaymentHistoryHolder
    }

    override fun onBindViewHolder(holder: PaymentHistoryHolder, position: Int) {
        val dom = dataList.get(position)
        holder.setData(dom)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
