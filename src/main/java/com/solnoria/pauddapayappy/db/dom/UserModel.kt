/*
 * Serializable, mutable record of a farmer, their phone and their farm, where every property
 * defaults to an empty string or zero, so callers can pass any subset of named arguments.
 */
package com.solnoria.pauddapayappy.db.dom

import java.io.Serializable

class UserModel constructor(

        var farmerId: Int = 0,
        var imei: String = "",
        var primaryEmail: String = "",
        var location: String = "",
        var phoneModel: String = "",
        var picture: String = "",

        var name: String = "",
        var age: Int = 0,
        var phoneNumber: String = "",

        var farmName: String = "",
        var farmSize: String = "",
        var farmAddress: String = "",
        var farmCropType: String = "",
        var status: Int = 0,
        var deviceToken: String = "",
        var cityName:String=""
) : Serializable
