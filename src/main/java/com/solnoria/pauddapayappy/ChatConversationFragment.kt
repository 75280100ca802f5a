/*
 * Shows a chat history in a list anchored at the bottom and lets the user post new messages to it.
 * Once the view exists, the list and its adapter are set up first, then the history is requested,
 * and the send button routes through onSendMessage to a POST. A successful POST starts a fresh
 * history request instead of adding the message locally, so the adapter only ever receives what
 * the server returned. Both requests take the sender id from the last row returned by
 * DbHelper.readUsers and send the same Key header, each showing a progress dialog until its
 * callback runs.
 */
package com.solnoria.pauddapayappy

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import com.solnoria.pauddapayappy.adapters.ChatConversationAdapter
import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.general.ChatListModel
import com.solnoria.pauddapayappy.general.Urls
import com.solnoria.pauddapayappy.general.utils
import com.solnoria.pauddapayappy.general.jsonOrEmpty
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.async.http.BasicNameValuePair
import com.koushikdutta.ion.Ion
import kotlinx.android.synthetic.main.fragment_chat_conversation.*
import org.json.JSONObject

class ChatConversationFragment : Fragment(), View.OnClickListener {

    private var conversationAdapter: ChatConversationAdapter? = null
    private var threadid = ""
    private var recieverid = ""
    private var list: List<ChatListModel>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat_conversation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter is built before the history request so that the request's callback has an
        // adapter to hand the data to.
        updateRecyclerView()
        hitApiforgetMessages()
        btnSendMessage.setOnClickListener(this)

    }


    private fun updateRecyclerView() {
        val layoutManager = LinearLayoutManager(activity)
        // Reverse layout stacks items from the bottom, so position 0 sits at the bottom of the
        // list, next to the message box.
        layoutManager.reverseLayout = true
        rvChatText.layoutManager = layoutManager
        conversationAdapter = ChatConversationAdapter(activity)
        rvChatText.adapter = conversationAdapter
    }

    override fun onClick(v: View) {
        onSendMessage()
    }

    internal fun onSendMessage() {
        val edittext: EditText = txtMessageEdit
        // Only text longer than one character after trimming is sent. For example, "  a " trims to
        // length 1 and is ignored, while "hi" is sent. The untrimmed text is what goes to the
        // server, and the box is cleared only when a send starts.
        if (edittext.text.toString().trim { it <= ' ' }.length > 1) {
            hitApiToSendMessage(edittext.text.toString())
            edittext.setText("")
        }
    }

    private fun hitApiToSendMessage(msg: String) {
        val progress = utils(requireContext()).createProgressDialog("Please wait...")
        progress.show()
        val db = DbHelper(context)
        val users = db.readUsers()
        val headers = ArrayList<BasicNameValuePair>()
        headers.add(BasicNameValuePair("Key", Urls.KEY))


        val array = ArrayList<BasicNameValuePair>()
        // The sender is the farmerId of the last user row, and an empty user table throws here
        // before any request is made. The receiver is always "0".
        array.add(BasicNameValuePair("sender_id", users[users.size - 1].farmerId.toString()))
        array.add(BasicNameValuePair("receiver_id", "0"))
        array.add(BasicNameValuePair("text", msg))

        val request = Ion.with(this).load(Urls.BASE_URL + Urls.SEND_MESSAGE)

        for (header in headers) {
            request.addHeader(header.name, header.value)
        }
        for (parameter in array) {
            request.setBodyParameter(parameter.name, parameter.value)
        }

        // noCache makes every send go to the server instead of being answered from Ion's cache.
        request.noCache()
                .asString()
                .setCallback(object : FutureCallback<String> {
                    override fun onCompleted(e: Exception?, result: String?) {
                        progress.dismiss()
                        // On a transport error, a non-"success" status or a body that is not JSON,
                        // nothing is shown and the list is left unchanged.
                        if (e == null) {
                            Log.d("result", result)
                            var res = jsonOrEmpty(result)
                            var status = res.optString("status")
                            if (status.equals("success", true)) {
                                // Reloads the whole history so the sent message appears as the
                                // server stored it.
                                hitApiforgetMessages()

                            }
                        }
                    }
                })
    }

    private fun hitApiforgetMessages() {

        val progress = utils(activity).createProgressDialog("Please wait...")
        progress.show()
        val db = DbHelper(context)
        val users = db.readUsers()
        // The farmer id is appended directly to the history path with no separator. For example,
        // id 42 gives BASE_URL + GET_CHAT_HISTORY + "42".
        val url = Urls.BASE_URL + Urls.GET_CHAT_HISTORY + users[users.size - 1].farmerId.toString()
        val headers = ArrayList<BasicNameValuePair>()
        headers.add(BasicNameValuePair("Key", Urls.KEY))
        val request = Ion.with(activity).load(url)
        for (header in headers) {
            request.addHeader(header.name, header.value)
        }
        // Bypassing the cache matters here because this same URL is fetched again after each send,
        // and a cached reply would hide the new message.
        request.noCache()
                .asString()
                .setCallback(object : FutureCallback<String> {
                    override fun onCompleted(e: Exception?, result: String?) {
                        progress.dismiss()
                        // Once the screen is gone there is nothing to show the history in
                        if (view == null) return
                        if (e == null) {
                            val res = jsonOrEmpty(result)
                            val status = res.optString("status")
                            if (status.equals("success", true)) {

                                val json = res.getJSONArray("data")
                                Log.d("result", result)
                                Toast.makeText(activity, "Sync successful", Toast.LENGTH_LONG).show()
                                // The raw "data" array is handed to the adapter unparsed, and the
                                // safe call skips this step if the adapter was never created.
                                conversationAdapter?.setData(json)
                            }
                        }
                    }
                })
    }

    companion object {
        /**
         * Takes no arguments, because the fragment reads the sender from the local database and
         * everything else from the server.
         */
        fun newInstance(): ChatConversationFragment {
            return ChatConversationFragment()
        }


    }

}
