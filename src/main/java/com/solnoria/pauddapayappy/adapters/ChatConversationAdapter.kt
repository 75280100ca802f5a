/*
 * Renders chat messages from a JSON array, choosing a "mine" or an "other" layout for each
 * message. getItemViewType and onBindViewHolder each compare the message's sender_id with the
 * farmerId of the last user read from the local database. The match gives 1 for the current user
 * and -1 for anyone else, and onCreateViewHolder maps that type to the matching holder class.
 * setData swaps in a whole new array and redraws every row.
 */
package com.solnoria.pauddapayappy.adapters

import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.solnoria.pauddapayappy.R
import com.solnoria.pauddapayappy.db.DbHelper

import org.json.JSONArray
import org.json.JSONObject

/**
 * The context is passed to DbHelper each time a row's type is looked up and each time a row is
 * bound.
 */
class ChatConversationAdapter(mContext: FragmentActivity?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var mContext: FragmentActivity? = mContext
    var mchatList = JSONArray()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var view: View
        when (viewType) {
            1 -> {

                view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.adapter_chat_mine, parent, false)
                return TextTypeViewHolder(view)
            }
            -1 -> {
                view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.adapter_chat_other, parent, false)
                return TextTypeViewHolderOther(view)
            }

            else -> {
                // getItemViewType only returns 1 or -1, so this branch is a fallback that uses the
                // "mine" layout.
                view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.adapter_chat_mine, parent, false)
                return TextTypeViewHolder(view)
            }
        }

    }

    override fun getItemViewType(position: Int): Int {
        val item = mchatList.get(position) as JSONObject
        // The user table is read on every call and its last entry counts as the current user; with
        // an empty table users.size - 1 is -1 and the index lookup throws.
        val users = DbHelper(mContext).readUsers()
        // Example: a sender_id of 12 with a last-user farmerId of 12 gives 1 (mine layout), while
        // a sender_id of 7 gives -1 (other layout).
        return if (item.getInt("sender_id") == users[users.size - 1].farmerId)
            1
        else
            -1

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mchatList.get(position) as JSONObject
        val users = DbHelper(mContext).readUsers()
        // Repeats the getItemViewType comparison so that each cast matches the holder type created
        // for this row.
        if (item.getInt("sender_id") == users[users.size - 1].farmerId) {

            (holder as TextTypeViewHolder).txtChatMessage?.text = item.getString("textmessage")
        } else
        {
            (holder as TextTypeViewHolderOther).txtChatMessage?.text = item.getString("textmessage")

        }

    }

    override fun getItemCount(): Int {
        return mchatList.length()

    }

    class TextTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var txtChatMessage: TextView? = null

        init {
            txtChatMessage = itemView.findViewById(R.id.txtChatMessage)
        }
    }
    class TextTypeViewHolderOther(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var txtChatMessage: TextView? = null

        init {
            txtChatMessage = itemView.findViewById(R.id.txtChatMessage)
        }
    }

    /**
     * Keeps the given array itself rather than a copy, then rebinds every row.
     */
    fun setData(chatList: JSONArray) {
        this.mchatList = chatList
        notifyDataSetChanged()
    }
}
