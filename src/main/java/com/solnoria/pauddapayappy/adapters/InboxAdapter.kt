/*
 * Shows inbox conversations from a JSON array, one row per element. It reuses GetUserAdapter's row
 * layout but fills the second line with the textmessage field. Taps go through GetUserAdapter's
 * listener type with the element's thread_id and userid, so one listener can serve both lists.
 * Each bind and each view-type query also builds a DbHelper and calls readUsers().
 */
package com.solnoria.pauddapayappy.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solnoria.pauddapayappy.R
import com.solnoria.pauddapayappy.db.DbHelper
import org.json.JSONArray
import org.json.JSONObject

class InboxAdapter(mContext: Context?, lisitner: GetUserAdapter.OnItemClickListenre) : RecyclerView.Adapter<InboxAdapter.TextTypeViewHolder>(){
    var mContext: Context? = null
    var lisitner: GetUserAdapter.OnItemClickListenre = lisitner
    var mchatList = JSONArray()
    init {
        this.mContext = mContext
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InboxAdapter.TextTypeViewHolder {
        val v = LayoutInflater.from(parent.getContext()).inflate(R.layout.get_inbox_layout, parent, false)
        return InboxAdapter.TextTypeViewHolder(v)

    }

    /**
     * Returns 1 for every position, so all rows share one view type and onCreateViewHolder ignores
     * viewType.
     */
    override fun getItemViewType(position: Int): Int {

        DbHelper(mContext).readUsers()
            return 1
    }





    override fun onBindViewHolder(holder: InboxAdapter.TextTypeViewHolder, position: Int) {
        // A non-object element fails the cast, and a missing name or textmessage key throws
        // JSONException.
        val dataobj = mchatList.get(position) as JSONObject


        DbHelper(mContext).readUsers()

            holder.txtChatMessage.setText(dataobj.getString("name"))
            holder.txtChatDate.setText(dataobj.getString("textmessage"))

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
        // Keeps the passed array reference and redraws every row.
        mchatList = chatList
        notifyDataSetChanged()
    }
}
