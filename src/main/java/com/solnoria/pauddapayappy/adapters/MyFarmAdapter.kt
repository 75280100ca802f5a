/*
 * Feeds a RecyclerView from a JSONArray of farm objects, one item_my_farm row per element. setdata
 * swaps in a new array and redraws, getItemCount reads the array's length, and onBindViewHolder
 * passes each element to MyFarmHolder.setData.
 */
package com.solnoria.pauddapayappy.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.solnoria.pauddapayappy.R
import com.solnoria.pauddapayappy.adapters.holders.MyFarmHolder
import org.json.JSONArray
import org.json.JSONObject

class MyFarmAdapter(var context: Context?) : RecyclerView.Adapter<MyFarmHolder>() {
    var jsonArray = JSONArray()
    /**
     * The context must be non-null here, because the service lookup is cast to a non-null
     * LayoutInflater.
     */
    var inflater: LayoutInflater = (context?.getSystemService( Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)

    override fun onBindViewHolder(holder: MyFarmHolder, position: Int) {
        // Each element must be a JSONObject for the cast below to succeed.
        var json_item = jsonArray.get(position)
        holder.setData(json_item as JSONObject)
    }

    fun setdata(jsonarray:JSONArray){
        jsonArray = jsonarray
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyFarmHolder {
        var view = inflater.inflate(R.layout.item_my_farm, parent, false)
        if (view.tag == null) {
            var holder = MyFarmHolder(view)
            view.tag = holder
        }
        return view.tag as MyFarmHolder
    }

    override fun getItemCount(): Int {
        return jsonArray.length()
    }
}
