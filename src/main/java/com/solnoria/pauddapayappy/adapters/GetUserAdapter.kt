/*
 * Shows users from a JSON array in the inbox row layout, one row per element, with the name and
 * city text. setData swaps in the array and redraws every row. A row tap hands that element's
 * thread_id and userid strings to the listener given at construction.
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

class GetUserAdapter(context: Context?, lisitner: OnItemClickListenre) : RecyclerView.Adapter<GetUserAdapter.TextTypeViewHolder>() {
    /**
     * Starts empty, so getItemCount returns 0 until setData is called.
     */
    var mchatList = JSONArray()
    var context: Context? = null
    var lisitner: OnItemClickListenre = lisitner
    init {

        this.context = context
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextTypeViewHolder {
        val v = LayoutInflater.from(parent.getContext()).inflate(R.layout.get_inbox_layout, parent, false)
        return TextTypeViewHolder(v)
    }

    override fun onBindViewHolder(holder: TextTypeViewHolder, position: Int) {
        // Each element must be a JSONObject or the cast throws, and getString throws JSONException
        // when a key is missing.
        val dataobj = mchatList.get(position) as JSONObject
        holder.txtChatMessage.setText(dataobj.getString("name"))
        holder.txtChatDate.setText(dataobj.getString("city"))

        // thread_id and userid are read when the row is tapped, not when it is bound.
        holder.itemView.setOnClickListener {
            lisitner.onClickView(dataobj.getString("thread_id"), dataobj.getString("userid"))
        }

    }


    override fun getItemCount(): Int {
        return mchatList.length()
    }

    class TextTypeViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var txtChatMessage = itemView.findViewById<TextView>(R.id.txtChatMessage)
        var txtChatDate = itemView.findViewById<TextView>(R.id.txtChatDate)

    }
    fun setData(chatList: JSONArray) {
        // Keeps the caller's array itself, so later edits to it show only after another notify.
        mchatList = chatList
        notifyDataSetChanged()
    }


    interface OnItemClickListenre {
        fun onClickView(threadid: String, userid: String)
    }

}
