/*
 * Shows a fixed number of rows built from item_my_action. No data list is held, so each row's
 * content comes only from MyActionHolder.setData().
 */
package com.solnoria.pauddapayappy.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.solnoria.pauddapayappy.R
import com.solnoria.pauddapayappy.adapters.holders.MyActionHolder

class MyActionAdapter(context: Context) : RecyclerView.Adapter<MyActionHolder>() {

    var inflater: LayoutInflater
    var context: Context = context
    init {
        this.inflater = this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun onBindViewHolder(holder: MyActionHolder, position: Int) {
        // No position or item is passed, so binding gives the holder nothing to tell rows apart.
        holder.setData()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyActionHolder {
        val view = inflater.inflate(R.layout.item_my_action, parent, false)
        // Stores the holder as the view's tag, the same way MessagetHistoryAdapter does.
        if (view.tag == null) {
            val holder = MyActionHolder(view)
            view.tag = holder
            return holder
        }
        return view.tag as MyActionHolder
    }

    override fun getItemCount(): Int {
        // Always three rows, whatever the context.
        return 3
    }
}
