/*
 * Serializable, mutable record of one image, where every property has a default, for example
 * fileName "abc.jpg" and imageCropType "Crop", so it can be built from any subset of named
 * arguments.
 */
package com.solnoria.pauddapayappy.db.dom

import java.io.Serializable

class ImageModel constructor(

        var id: Int = 0,
        var imei: String = "",
        var fileName: String = "abc.jpg",
        var imageUrl: String = "",
        var status: Int = 0,
        var timesStamp: String = "",
        var imageCropType: String = "Crop"
) : Serializable
