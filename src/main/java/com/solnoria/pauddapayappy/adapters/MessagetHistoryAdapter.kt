/*
 * Binds a list of MessageHistory objects to rows built from item_message_history, passing each
 * item to its holder's setData. The list is set only at construction and no method replaces it.
 */
package com.solnoria.pauddapayappy.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.solnoria.pauddapayappy.R
import com.solnoria.pauddapayappy.adapters.holders.MessageHistoryHolder
import com.solnoria.pauddapayappy.db.dom.MessageHistory
import java.util.ArrayList

class MessagetHistoryAdapter(context: Context, dataList: ArrayList<MessageHistory>) : RecyclerView.Adapter<MessageHistoryHolder>() {

    var context = context
    private var dataList = dataList
    var inflater: LayoutInflater

    init {
        // The inflater comes from the constructor's context, not the parent's, and is reused for
        // every row.
        this.inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageHistoryHolder {
        val view = inflater.inflate(R.layout.item_message_history, parent, false)
        // The new holder is kept as the view's tag. A view that already carries a tag must hold a
        // MessageHistoryHolder or the cast fails.
        if (view.tag == null) {
            val holder = MessageHistoryHolder(view)
            view.tag = holder
            return holder
        }
        return view.tag as MessageHistoryHolder
    }

    override fun onBindViewHolder(holder: MessageHistoryHolder, position: Int) {
        val messageHistory = dataList[position]
        holder.setData(messageHistory)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
