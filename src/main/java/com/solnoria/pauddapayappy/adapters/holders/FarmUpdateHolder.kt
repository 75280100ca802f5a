/*
 * Fills one list row from a JSON farm update with its title, the date from the first entry of a
 * created_on array, and a comma-separated list of image file names. The holder keeps the built
 * name list in value between calls and resets it at the start of each bind.
 */
package com.solnoria.pauddapayappy.adapters.holders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.solnoria.pauddapayappy.R
import org.json.JSONException
import org.json.JSONObject

class FarmUpdateHolder(view: View) : RecyclerView.ViewHolder(view) {
    var crpname: TextView
    var date: TextView
    var imagename: TextView
    var value = ""

    init {

        crpname = view.findViewById(R.id.txt_mh_date)
        date = view.findViewById(R.id.txt_date)
        imagename = view.findViewById(R.id.txtImageName)

    }


    @Throws(JSONException::class)
    fun setData(jsonobject: JSONObject) {
        // Views are cleared first because a recycled row would otherwise keep showing the previous
        // item's text.
        date.text = ""
        crpname.text = ""
        crpname.text = jsonobject.getString("title")
        try {

            val ArrayDate= jsonobject.getJSONArray("created_on");
            val update_object=ArrayDate.getJSONObject(0);
            date.text = update_object.getString("created_on")

        } catch (e: Exception) {
            date.text = ""
        }

        value = ""
        imagename.text = value
        val imagearray = jsonobject.getJSONArray("image_path")
        // comma-separated file names taken from the image paths
        for (i in 0..imagearray.length() - 1) {
            val imageObj = imagearray.get(i) as JSONObject

            if (value.trim().length > 0) {
                // Keeps only the text after the last slash, so "a/b/c.jpg" gives "c.jpg"; with no
                // slash, lastIndexOf returns -1 and the whole string is kept.
                value = value + "," + imageObj.getString("image_path").substring(imageObj.getString("image_path").lastIndexOf("/") + 1)
            } else {
                value = imageObj.getString("image_path").substring(imageObj.getString("image_path").lastIndexOf("/") + 1)
            }

            imagename.text = value


        }


    }
}
