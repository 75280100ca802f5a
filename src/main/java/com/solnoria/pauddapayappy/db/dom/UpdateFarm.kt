/*
 * Gson-mapped farm update that holds a reference, a for_date value and an image string, each
 * starting as empty.
 */
package com.solnoria.pauddapayappy.db.dom

import com.google.gson.annotations.SerializedName

class UpdateFarm {

    @SerializedName("reference")
    var referencceNumber: String = ""

    @SerializedName("for_date")
    var dateCreated: String = ""

    @SerializedName("image")
    var image: String = ""

}
