/*
 * Immutable response wrapper that pairs a nullable status and message with a nullable list of
 * About_data entries.
 */
package com.solnoria.pauddapayappy.db.dom

class About_response(status: String?, data: List<About_data>?, message: String?) {

  val status:String?
   val data:List<About_data>?
   val message:String?

    init {
        this.status = status
        this.data = data
        this.message = message
    }

}
