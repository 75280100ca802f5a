/*
 * Shows farm updates held in a JSONArray as a RecyclerView list: setdata swaps in a new array and
 * redraws, getItemCount follows its length, and each row's JSON object is handed to
 * FarmUpdateHolder to fill item_farm_update.
 */
package com.solnoria.pauddapayappy.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.solnoria.pauddapayappy.R
import com.solnoria.pauddapayappy.adapters.holders.FarmUpdateHolder
import org.json.JSONArray

class FarmUpdateAdapter(var context: Context?): RecyclerView.Adapter<FarmUpdateHolder>() {

    var jsonarray=JSONArray()

    /**
     * Resolved once at construction, so the context must be non-null or this cast fails.
     */
    var inflater= context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


    override fun onBindViewHolder(holder: FarmUpdateHolder, position: Int) {

        // getJSONObject throws JSONException if the element at this position is not a JSON object.
        var jsonObject= jsonarray.getJSONObject(position)
        holder.setData(jsonObject)

    }

    fun setdata(jsonarray:JSONArray)
    {
        this.jsonarray=jsonarray
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FarmUpdateHolder {

        var view=inflater.inflate(R.layout.item_farm_update,parent,false)
        if(view.tag == null)
        {
            var holder=FarmUpdateHolder(view)
            view.tag=holder

            return holder

        }
        return view.tag as FarmUpdateHolder
    }

    override fun getItemCount(): Int {

        return jsonarray.length()

    }
}
