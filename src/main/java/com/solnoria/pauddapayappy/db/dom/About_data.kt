/*
 * Immutable holder for a nullable text value and its term policy id.
 */
package com.solnoria.pauddapayappy.db.dom

class About_data(text: String?, term_policy_id: String?) {

   val text: String?
   val term_policy_id: String?

    init {
        this.text = text
        this.term_policy_id = term_policy_id
    }
}
