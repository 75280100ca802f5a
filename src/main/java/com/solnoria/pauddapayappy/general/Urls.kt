package com.solnoria.pauddapayappy.general

object Urls {
    // The app's server; the setting "server.url" points it at another one (the stand-in in stubs/ on this machine)
    @JvmField
    var BASE_URL: String = System.getProperty("server.url", "http://127.0.0.1:8080/api/")
    const val KEY = "pauddapayappy-app"

    // Paths that take an id end where the id begins
    const val FARMER_INFO_UPLOAD = "farmer_info_upload"
    const val ADD_FARM = "add_farm"
    const val MY_FARMS = "my_farms/"
    const val FARM_STATUS = "farm_status/"
    const val GET_ACTION = "get_action"
    const val CROP_IMAGE_UPLOAD = "crop_image_upload"
    const val FARMER_CROP_UPLOAD = "farmer_crop_upload"
    const val Upload_List = "upload_list"
    const val GET_PAYMENT_HISTORY = "payment_history/"
    const val GET_MESSAGE_HISTORY = "message_history/"
    const val CRASH_REPORT = "crash_report/"
    const val SEND_MESSAGE = "send_message"
    const val GET_CHAT_HISTORY = "chat_history/"
    const val GET_INBOX = "inbox/"
    const val GET_USERS = "users/"
    const val GET_FAQ = "faq"
    const val ABOUT_US = "about_us"
    const val FARMER_LOGIN = "farmer_login"
    const val FARMER_LOGOUT = "farmer_logout"
    const val POST_PUSHID = "push_reply"
    const val POST_INVITATION = "invitation_reply"
}
