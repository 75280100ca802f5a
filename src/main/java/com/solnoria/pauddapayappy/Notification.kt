/*
 * Loads the stored farmer's message history from the server and lists it, or shows an empty-state
 * text instead. newInstance puts a position into the arguments, and onViewCreated reads it back
 * before calling getMessageHistory. That method checks the local user, the farmer id and
 * connectivity in turn, then sends a request with a Key header. The callback parses the JSON reply
 * and fills the RecyclerView with a MessagetHistoryAdapter. Every path that does not show the list
 * ends in the same state: progress bar gone and empty text visible.
 */
package com.solnoria.pauddapayappy

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.solnoria.pauddapayappy.adapters.FarmUpdateAdapter
import com.solnoria.pauddapayappy.adapters.MessagetHistoryAdapter
import com.solnoria.pauddapayappy.adapters.MyFarmAdapter
import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.db.dom.MessageHistory
import com.solnoria.pauddapayappy.general.Urls
import com.solnoria.pauddapayappy.general.utils
import com.solnoria.pauddapayappy.general.jsonOrEmpty
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.async.http.BasicNameValuePair
import com.koushikdutta.ion.Ion
import org.json.JSONArray
import org.json.JSONObject

class Notification: Fragment() {
    var position: Int = 0

    lateinit var myfarmadapter: MyFarmAdapter
    lateinit var farmupdateadapter: FarmUpdateAdapter
    lateinit var getfarmaction: GetFarmAction

    companion object {
        /**
         * The position is stored under "value", the key onViewCreated reads back.
         */
        fun newInstance(position: Int): Notification {
            val infoscreen = Notification()
            val bundle = Bundle()
            bundle.putInt("value", position)
            infoscreen.setArguments(bundle)
            return infoscreen
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The value is cast to Int, so a fragment created without a "value" argument throws here
        // rather than using 0.
        position = arguments?.get("value") as Int
        val db=DbHelper(requireContext())
        val user=db.readUsers()

        // This runs after the view exists, so the branches that update the UI synchronously can
        // use view!!.
        getMessageHistory()


    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onPause() {
        super.onPause()

    }

    private fun myActionView() {

    }



    private fun getMessageHistory() {
        val db=DbHelper(requireContext())
        val user=db.readUsers()

        // Only the first stored user is consulted, and a request is sent only when that user
        // exists, has a non-zero farmerId and the device is online.
        if(user.size>0)
        {
            if(user[0].farmerId!=0)
            {
                if(utils(requireContext()).checkInternet()) {
                    // The farmer id is appended as text to the end of the path; for example, id 42
                    // adds "42" after GET_MESSAGE_HISTORY.
                    val url: String =
                        Urls.BASE_URL + Urls.GET_MESSAGE_HISTORY+user[0].farmerId
                    val post = ArrayList<BasicNameValuePair>()

                    val builders = Ion.with(requireContext()).load(url)
                    // The pair list currently yields a single header, Key, which the loop below
                    // copies onto the request.
                    post.add(BasicNameValuePair("Key", Urls.KEY))
                    for (entry in post) {
                        builders.addHeader(entry.getName(), entry.getValue())
                    }

                // noCache makes the request skip any cached response, and asString hands the raw
                // body to the callback.
                builders.noCache().asString().setCallback(object : FutureCallback<String> {
                    // Runs after the request completes; once the fragment's view is gone there
                    // is nothing to update.
                    override fun onCompleted(e: Exception?, result: String?) {
                        if (view == null) return
                        var farm_info: ArrayList<MessageHistory> = ArrayList<MessageHistory>()
                                if (e == null) {

                                    // A body that is not JSON, or has no status, shows the empty
                                    // state below.
                                    val get_response_main: JSONObject = jsonOrEmpty(result)

                                    // equals with ignoreCase true accepts any casing of success;
                                    // optString gives an empty string when status is absent, which
                                    // falls to the else branch.
                                    if (get_response_main.optString("status").equals("success",true)) {

                                        // A success reply must carry a data array; getJSONArray
                                        // throws when it is missing.
                                        val jData: JSONArray = get_response_main.getJSONArray("data")

                                        // For an empty array the range 0..-1 is empty, so the loop
                                        // does not run and the empty branch below is taken.
                                        for (i in 0..jData.length() - 1) {
                                            // Each element is turned back into a JSON string and
                                            // parsed by ParseMessageJSON into one MessageHistory.
                                            val info = MessageHistory.ParseMessageJSON(jData.get(i).toString())
                                            farm_info.add(info)
                                        }

                                        if (farm_info.size > 0) {
                                            val recyclerView = view!!.findViewById<RecyclerView>(R.id.rv_info_mh)
                                           view!!.findViewById<ProgressBar>(R.id.pb_mh_loading).visibility =
                                                View.GONE
                                            view!!.findViewById<TextView>(R.id.txtt_mh_empty).visibility = View.GONE
                                            // The layout manager is set before the adapter is
                                            // attached.
                                            recyclerView.setLayoutManager(LinearLayoutManager(requireContext()))
                                            val adapter = MessagetHistoryAdapter(requireContext(), farm_info)
                                            view!!.findViewById<RecyclerView>(R.id.rv_info_mh).setAdapter(adapter)
                                            view!!.findViewById<RecyclerView>(R.id.rv_info_mh)
                                                .setVisibility(View.VISIBLE)
                                        } else {
                                            view!!.findViewById<ProgressBar>(R.id.pb_mh_loading).visibility =
                                                View.GONE
                                            view!!.findViewById<TextView>(R.id.txtt_mh_empty).visibility = View.VISIBLE
                                        }


                                    }
                                    else
                                    {
                                        // A reply without a success status shows the empty text,
                                        // the same as an empty list.
                                        view!!.findViewById<ProgressBar>(R.id.pb_mh_loading).visibility =
                                          View.GONE
                                    view!!.findViewById<TextView>(R.id.txtt_mh_empty).visibility = View.VISIBLE

                                    }

                                }
                                else
                                {
                                    // A non-null e means the request itself failed, so there is no
                                    // body to parse.
                                    view!!.findViewById<ProgressBar>(R.id.pb_mh_loading).visibility =
                                        View.GONE
                                    view!!.findViewById<TextView>(R.id.txtt_mh_empty).visibility = View.VISIBLE
                                }
                        }
                    })
                }
                else
                {

                    // With no connection, no request is made.
                    view!!.findViewById<ProgressBar>(R.id.pb_mh_loading).visibility = View.GONE
                    view!!.findViewById<TextView>(R.id.txtt_mh_empty).visibility = View.VISIBLE


                }

            }
            else
            {

                // A farmerId of 0 makes no request.
                view!!.findViewById<ProgressBar>(R.id.pb_mh_loading).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.txtt_mh_empty).visibility = View.VISIBLE

            }
        }
        else{
            // No user is stored locally.
            view!!.findViewById<ProgressBar>(R.id.pb_mh_loading).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.txtt_mh_empty).visibility = View.VISIBLE
        }

    }

    }
