/*
 * Payment record filled from JSON by Gson, whose property names differ from the keys: reference
 * fills referencceNumber, for_date fills dateCreated and price fills amount as a Float.
 */
package com.solnoria.pauddapayappy.db.dom

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class PaymentHistory(

    @SerializedName("reference")
    var referencceNumber: String = "",

    @SerializedName("for_date")
    var dateCreated: String = "",

    @SerializedName("channel")
    var channel: String = "",

    @SerializedName("price")
    var amount: Float = 0f
) {

    companion object {
        /**
         * Makes a new Gson on each call and maps the whole string onto one PaymentHistory.
         */
        fun ParsePaymentJSON(json: String): PaymentHistory {
            return Gson().fromJson(json, PaymentHistory::class.java)
        }
    }

}
