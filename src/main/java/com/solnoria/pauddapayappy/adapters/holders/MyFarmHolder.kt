/*
 * Binds one farm from a JSON object to a list row, writing farm_name, farm_size, crop and status
 * into four text views found by id at construction.
 */
package com.solnoria.pauddapayappy.adapters.holders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.solnoria.pauddapayappy.R
import org.json.JSONException
import org.json.JSONObject

class MyFarmHolder(view: View) : RecyclerView.ViewHolder(view) {
    var nameText: TextView
    var acres_tv: TextView
    var current_crops: TextView
    var status: TextView

    init {


        nameText = view.findViewById(R.id.nameText)
        acres_tv = view.findViewById(R.id.acres_tv)
        current_crops = view.findViewById(R.id.current_crops)
        status = view.findViewById(R.id.status)

    }


    @Throws(JSONException::class)
    fun setData(jsonobject: JSONObject) {

        // Keys are read in order, so if one is missing, getString throws; earlier views already
        // hold the new values while later ones keep the old.
        nameText.setText(jsonobject.getString("farm_name"))
        acres_tv.setText(jsonobject.getString("farm_size"))
        current_crops.setText(jsonobject.getString("crop"))
        status.setText(jsonobject.getString("status"))

    }


}
