/*
 * Shows FAQ questions numbered from 1 with their answers, where only the last tapped row has its
 * answer visible. Tapping a row stores that row's position and redraws the whole list, so any
 * answer that was open before collapses.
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

class FaqAdapter(mContext: Context?,lisitner:GetUserAdapter.OnItemClickListenre) : RecyclerView.Adapter<FaqAdapter.TextTypeViewHolder>() {
    var mContext: Context? = mContext
    var lisitner: GetUserAdapter.OnItemClickListenre=lisitner
    var mchatList = JSONArray()
    /**
     * Holds the open row's position as a string, for example "2" for the third row, and is
     * compared against position.toString() during binding.
     */
    lateinit var selected:String
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextTypeViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.faq_layout, parent, false)
        return TextTypeViewHolder(view)

    }

    override fun getItemViewType(position: Int): Int {
        DbHelper(mContext).readUsers()
        // Every row uses the same single view type.
        return 1

    }

    override fun onBindViewHolder(holder: TextTypeViewHolder, position: Int) {
        val item = mchatList.get(position) as JSONObject
        DbHelper(mContext).readUsers()
        // an unset selection throws and leaves the answer hidden
        try{
            if (selected==position.toString()) {
                holder.txtanswer.visibility=View.VISIBLE
            } else
            {
                holder.txtanswer.visibility=View.GONE
            }
        }catch (e:Exception)
        {
            holder.txtanswer.visibility=View.GONE
        }


        // Example: position 0 with qus "How?" shows "1.How?".
        holder.txt_question.text=(position+1).toString()+"."+item.getString("qus")
        holder.txtanswer.text=item.getString("ans")
        holder.itemView.setOnClickListener {
            // Stores the position captured when the row was bound; setData does not reset it, so
            // the same index stays open in new data.
            selected=position.toString()
            notifyDataSetChanged()
        }

    }

    override fun getItemCount(): Int {
        return mchatList.length()

    }

    class TextTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txt_question = itemView.findViewById<TextView>(R.id.txt_question)
        var txtanswer = itemView.findViewById<TextView>(R.id.txtanswer)
    }

    fun setData(chatList: JSONArray) {
        mchatList = chatList
        notifyDataSetChanged()
    }
}
