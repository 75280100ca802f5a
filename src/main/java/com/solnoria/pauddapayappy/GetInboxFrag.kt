/*
 * Shows a list of rows fetched from the server for the most recently stored user. When the view is
 * created, the RecyclerView gets a vertical layout manager and an InboxAdapter first, and only
 * then is the request sent, because the callback hands the returned "data" array to that adapter.
 * The request carries a Key header and skips Ion's cache. A progress dialog stays up until the
 * callback runs, and only a response whose status is "success" updates the list.
 */
package com.solnoria.pauddapayappy

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.solnoria.pauddapayappy.adapters.InboxAdapter
import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.db.dom.UserModel
import com.solnoria.pauddapayappy.general.ChatListModel
import com.solnoria.pauddapayappy.general.Urls
import com.solnoria.pauddapayappy.general.utils
import com.solnoria.pauddapayappy.general.jsonOrEmpty
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.async.http.BasicNameValuePair
import com.koushikdutta.ion.Ion

import org.json.JSONArray
import org.json.JSONObject

class GetInboxFrag : Fragment(), View.OnClickListener {
    private var list: List<ChatListModel>? = null
    private var threadid: String = ""
    private var inboxAdapter: InboxAdapter? = null

    companion object {
        fun newInstance(): GetInboxFrag {
            return GetInboxFrag()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_inbox, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: updateRecyclerView assigns inboxAdapter before the request starts, so
        // the callback finds the adapter already set.
        updateRecyclerView()
        hitapiforgetinbox()
    }

    private fun updateRecyclerView() {
        val layoutManager = LinearLayoutManager(activity)
        // With false, the first entry of the data array is drawn at the top. GetUsersFragment uses
        // true for the opposite order.
        layoutManager.reverseLayout = false
        view!!.findViewById<RecyclerView>(R.id.rvChatText).layoutManager = layoutManager
        // The host must be a HomeActivity, or this cast throws ClassCastException.
        inboxAdapter = InboxAdapter(context, activity as HomeActivity)
        view!!.findViewById<RecyclerView>(R.id.rvChatText).adapter = inboxAdapter
    }

    override fun onClick(v: View?) {
        TODO("not implemented")
    }

    // Loads the inbox of the last stored user and hands the result to the adapter.
    private fun hitapiforgetinbox() {
        val dialog = utils(context).createProgressDialog("Please wait...")
        dialog.show()
        val dbHelper = DbHelper(activity)
        val arlist: List<UserModel> = dbHelper.readUsers()
        // The last row that readUsers returns is treated as the current user, so the list must
        // hold at least one row. Its farmerId is appended to the inbox path.
        val usrdata: UserModel = arlist.get((arlist.size - 1))
        val url = Urls.BASE_URL + Urls.GET_INBOX + usrdata.farmerId
        // Each pair in this list is copied onto the request by the loop below. Only the Key header
        // is added.
        val headers = ArrayList<BasicNameValuePair>()
        headers.add(BasicNameValuePair("Key", Urls.KEY))
        val builder = Ion.with(activity)
                .load(url)
        for (header in headers) {
            builder.addHeader(header.name, header.value)
        }
        builder
                .noCache()
                .asString()
                .setCallback(object : FutureCallback<String> {
                    override fun onCompleted(e: Exception?, result: String?) {
                        // The dialog is dismissed before any check, so it closes on an error, on a
                        // non-success status and after the view is gone.
                        dialog.dismiss()
                        // Once the screen is gone there is nothing to show the rows in
                        if (view == null) return
                        // On a network error nothing is shown, and the list keeps whatever it
                        // held.
                        if (e == null) {
                            val obj: JSONObject = jsonOrEmpty(result)
                            // optString gives an empty string when status is missing, so such a
                            // reply is ignored. The match ignores case: "SUCCESS" passes, "ok"
                            // does not.
                            if (obj.optString("status").equals("success", true)) {
                                // getJSONArray throws JSONException when data is absent or is not
                                // an array, even if status was success.
                                val jsonArray: JSONArray = obj.getJSONArray("data")
                                Log.d("result", result)
                                Toast.makeText(activity, "Sync successful", Toast.LENGTH_LONG).show()
                                inboxAdapter?.setData(jsonArray)
                            }
                        }
                    }
                })
    }

}
