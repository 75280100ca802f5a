/*
 * Lists image types from a JSON array. Each row shows the element's name and loads its image path
 * through Picasso into the row's ImageView. setData replaces the array and redraws all rows.
 * Tapping a row reports the element's image_type_id and its adapter position to the listener given
 * at construction.
 */
package com.solnoria.pauddapayappy.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.solnoria.pauddapayappy.R
import com.squareup.picasso.Picasso
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GetimageTypes(context: Context?, lisitner: OnItemClickListenre) : RecyclerView.Adapter<GetimageTypes.TextTypeViewHolder>(){

    var context: Context? = null

    var lisitner: OnItemClickListenre = lisitner

init {

    this.context = context
}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextTypeViewHolder {
        val v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_lists, parent, false)
        return TextTypeViewHolder(v)
    }

    override fun onBindViewHolder(holder: TextTypeViewHolder, position: Int) {
            // The element must be a JSONObject, and a missing name key throws JSONException before
            // the image load starts.
            val dataobj = mimageList.get(position) as JSONObject
            holder.tv_item.setText(dataobj.getString("name"))

                // image load failures are ignored
                try {
                    // A missing "image" key gives Picasso no path, so it cancels the row's pending
                    // load and clears the picture.
                    Picasso.with(context)
                        .load(dataobj.optString("image", null))
                        .into(holder.iv_view)

                } catch (e: Exception) {
                }




            // image_type_id is read at tap time, while position is the value captured when this
            // row was bound.
            holder.itemView.setOnClickListener {

                    lisitner.onClickImagetype(dataobj.getString("image_type_id"),position)

            }

    }



    /**
     * Empty until setData runs, so the list shows no rows at first.
     */
    var mimageList = JSONArray()


    override fun getItemCount(): Int {
        return mimageList.length()
    }
    class TextTypeViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var tv_item = itemView.findViewById<TextView>(R.id.tv_item)
        var iv_view = itemView.findViewById<ImageView>(R.id.iv_view)

    }

    fun setData(mimageList: JSONArray) {
        // Stores the passed array reference, then notifyDataSetChanged rebinds every visible row.
        this.mimageList = mimageList
        notifyDataSetChanged()
    }


    interface OnItemClickListenre {
        /**
         * Lets Java implementations of the listener declare that they throw JSONException.
         */
        @Throws(JSONException::class)
        fun onClickImagetype(imagetypeid: String,position : Int)
    }
}
