/*
 * Holds one list row view; setData binds nothing to it.
 */
package com.solnoria.pauddapayappy.adapters.holders

import android.support.v7.widget.RecyclerView
import android.view.View

class MyActionHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun setData() {

    }


}
