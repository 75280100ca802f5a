/*
 * Message record filled from JSON by Gson, where date reads the date_created key while the other
 * properties use keys matching their own names.
 */
package com.solnoria.pauddapayappy.db.dom

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class MessageHistory(

    @SerializedName("date_created")
    var date: String = "",

    var id:String = "",

    @SerializedName("message")
    var message: String = "",


    @SerializedName("type")
    var type: String = ""
) {

    companion object {
        /**
         * Makes a new Gson on each call and maps the whole JSON string onto one MessageHistory;
         * malformed JSON makes fromJson throw.
         */
        fun ParseMessageJSON(json: String): MessageHistory {
            return Gson().fromJson(json, MessageHistory::class.java)
        }
    }

}
