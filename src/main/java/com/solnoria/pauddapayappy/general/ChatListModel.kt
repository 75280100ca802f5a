/*
 * Declares an empty class with no properties, members or body.
 */
package com.solnoria.pauddapayappy.general

class ChatListModel
