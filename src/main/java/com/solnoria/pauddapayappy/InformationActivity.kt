/*
 * Fragment for a farmer's information screen. It shows the stored phone number and last sync time,
 * lists of farms, farm status, status details, farm updates and actions, plus payment and message
 * history. onViewCreated first builds the RecyclerView adapters, then starts Ion HTTP requests
 * that carry a "Key" header and a farmer id read from users stored through DbHelper. Each callback
 * parses the JSON reply and pushes its "data" into the matching adapter or list. The payment
 * request starts the message history request when it ends. Tapping a farm status card swaps the
 * detail list to that farm's status_info. The sync icon spins for three seconds, then detaches and
 * reattaches the fragment so every request runs again.
 */
package com.solnoria.pauddapayappy

import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.solnoria.pauddapayappy.adapters.FarmStatusAdapter
import com.solnoria.pauddapayappy.adapters.FarmUpdateAdapter
import com.solnoria.pauddapayappy.adapters.MessagetHistoryAdapter
import com.solnoria.pauddapayappy.adapters.MyFarmAdapter
import com.solnoria.pauddapayappy.adapters.PaymentHistoryAdapter
import com.solnoria.pauddapayappy.adapters.StatusListAdapter
import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.db.dom.MessageHistory
import com.solnoria.pauddapayappy.db.dom.PaymentHistory
import com.solnoria.pauddapayappy.general.KeyPreferences
import com.solnoria.pauddapayappy.general.PreferenceManager
import com.solnoria.pauddapayappy.general.Urls
import com.solnoria.pauddapayappy.general.utils
import com.solnoria.pauddapayappy.general.jsonOrEmpty
import com.koushikdutta.async.http.BasicNameValuePair
import com.koushikdutta.ion.Ion

import java.util.Calendar
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

/**
 * Also acts as the click listener for its buttons, for the action adapter and for the farm status
 * adapter, which report clicks back through the overridden callbacks at the end of the class.
 */
class InformationActivity : Fragment(),
    View.OnClickListener, GetFarmAction.OnItemClickListenre,
    FarmStatusAdapter.OnItemClickListenre {
    /**
     * Adapter for rv_myActionList, set in myfarmaction. getFarmActions fills it with the reply's
     * "data" object, not an array.
     */
    lateinit var getfarmaction: GetFarmAction
    lateinit var myfarmadapter: MyFarmAdapter
    lateinit var status_adapter: StatusListAdapter
    /**
     * Assigned only when a farm status reply succeeds. The horizontal adapter gets this same array
     * at that moment, so OnFarmStatusClicked indexes the rows it displays.
     */
    lateinit var farmstatusdata: JSONArray
    lateinit var farumstatusadapter: FarmStatusAdapter
    /**
     * Copied from the "value" argument in onViewCreated. setFragmentView uses it to choose a
     * container: 0 means R.id.frame and any other value means R.id.frame1.
     */
    var position = 0

    // The support library's Fragment has no requireView
    private fun requireView(): View = view!!
    /**
     * Built by fermUpdateView before farmUpdateViewApi's callback can call setdata on it.
     */
    lateinit var farmupdateadapter: FarmUpdateAdapter

    companion object {
        /**
         * Stores position under "value" in the arguments, where onViewCreated reads it back.
         * Creating the fragment any other way leaves that argument missing.
         */
        fun newInstance(position: Int): InformationActivity {
            val fragment = InformationActivity()
            val bundle = Bundle()
            bundle.putInt("value", position)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_information, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast needs the Int put there by newInstance. With no arguments the value is null and
        // the cast throws.
        position = arguments?.get("value") as Int
        // readUsers is read fresh each time the view is created, so a user stored after the last
        // sync still shows up here.
        var user = DbHelper(requireContext()).readUsers()

        // The number is written only when a user is stored and the first one has a non-zero
        // farmerId. Otherwise the text set in the layout stays.
        if (user.size > 0) {
            if (user[0].farmerId != 0) {
                requireView().findViewById<TextView>(R.id.txt_information_number).text =
                    user[0].phoneNumber
            }
        }

        addListeners()
        // The stored sync time is appended as it is, e.g. "Last Sync " followed by whatever
        // KEY_LAST_SYNC holds.
        requireView().findViewById<TextView>(R.id.tv_info_last_sync).text =
            "Last Sync " + PreferenceManager(requireContext())
                .getStringPreference(KeyPreferences.KEY_LAST_SYNC)

        requireView().findViewById<ImageView>(R.id.ivSync).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Turns -720 degrees, two full counterclockwise turns, around the icon's own
                // centre (0.5, 0.5 relative to itself).
                val rotateAnimation = RotateAnimation(
                    0f, -720f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                )
                // Matches the 3000 ms delay below, so the reload starts as the spin ends.
                rotateAnimation.duration = 3000
                rotateAnimation.interpolator = LinearInterpolator()
                requireView().findViewById<ImageView>(R.id.ivSync).startAnimation(rotateAnimation)

                // Reload the fragment once the sync animation has finished
                Handler().postDelayed({
                    try {
                        // Detaching and reattaching the same instance rebuilds its view, which
                        // runs onViewCreated again and repeats every request below. If the
                        // fragment is no longer attached, fragmentManager is null, and the
                        // resulting throw is caught here.
                        fragmentManager!!.beginTransaction().detach(this@InformationActivity)
                            .attach(this@InformationActivity).commit()
                    } catch (e: Exception) {
                    }
                }, 3000)
            }
        })
        // Adapters are created and attached first because the request callbacks below write into
        // these lateinit fields. A synchronous throw skips the remaining calls in this block.
        try {
            // Five setup methods run first: myFarmStatus, myFarmInfo, fermUpdateView, myfarmaction
            // and mystatus. They assign the lateinit adapters that getMyFarm, farmUpdateViewApi
            // and the later requests write into.
            myFarmStatus()
            myFarmInfo()
            fermUpdateView()
            myfarmaction()
            mystatus()
            getMyFarm()
            farmUpdateViewApi()
            myActionView()
        } catch (e: Exception) {
        }



        // Kept in its own try, so a throw in the block above does not stop the farm action,
        // payment and farm status requests.
        try {
            getFarmActions()
            getPaymentInfo()
            getfarmstatus()
        } catch (e: Exception) {
        }
    }

    /**
     * Posts farmer_id and timezone to the upload list endpoint. On success the reply's "data"
     * array replaces the rows of the farm update list.
     */
    private fun farmUpdateViewApi() {
        // Each request that shows a dialog makes its own, so several can be open at once during
        // onViewCreated. Each one is dismissed on the early return or in its callback.
        var dialog = utils(activity).createProgressDialog("Please wait...")
        dialog.show()

        val db = DbHelper(context)
        val user = db.readUsers()
        // With no stored user there is no farmer to ask for
        if (user.size == 0) { dialog.dismiss(); return }

        var headersList = ArrayList<BasicNameValuePair>()
        // Every request in this class sends the same "Key" header value.
        headersList.add(BasicNameValuePair("Key", Urls.KEY))

        var bodyList = ArrayList<BasicNameValuePair>()
        // This uses the last stored user, whereas the payment and message requests use the first
        // one.
        bodyList.add(BasicNameValuePair("farmer_id", user[user.size - 1].farmerId.toString()))
        // The device's zone id is sent as text in the form "Europe/Berlin", not as an offset.
        val cal: Calendar = Calendar.getInstance()
        val tz: TimeZone = cal.getTimeZone()
        val time_zone: String = tz.id
        bodyList.add(BasicNameValuePair("timezone", time_zone))

        var fetch = Ion
            .with(activity)
            .load(Urls.BASE_URL + Urls.Upload_List)

        // The lists only collect name/value pairs; the loops copy them onto the Ion builder before
        // the request is sent.
        for (item in headersList)
            fetch.addHeader(item.name, item.value)

        for (item in bodyList)
            fetch.setBodyParameter(item.name, item.value)

        // noCache makes each sync fetch a fresh reply instead of a cached one.
        fetch.noCache().asString()
            .setCallback { e, result ->
                dialog.dismiss()
                // The dialog above is dismissed whether or not the request failed. With an error,
                // or once the screen is gone, nothing is shown.
                if (view == null) return@setCallback
                if (e == null) {
                    val jsonObject = jsonOrEmpty(result)
                    // status is compared case-insensitively. Any other value, or a body that is
                    // not JSON, leaves the adapter's current rows in place.
                    if (jsonObject.optString("status").equals("success", true)) {
                        Log.d("result", result)
                        Toast.makeText(activity, "Sync successful", Toast.LENGTH_LONG).show()
                        // getJSONArray throws if a successful reply has no "data" array.
                        val jsondata = jsonObject.getJSONArray("data")
                        farmupdateadapter.setdata(jsondata)
                    }
                }
            }
    }

    /**
     * Gives the farm update list a vertical LinearLayoutManager and the adapter that
     * farmUpdateViewApi later fills.
     */
    private fun fermUpdateView() {
        farmupdateadapter = FarmUpdateAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rvFarmUpdateList).layoutManager =
            LinearLayoutManager(
                requireContext()
            )
        requireView().findViewById<RecyclerView>(R.id.rvFarmUpdateList).adapter = farmupdateadapter
    }

    /**
     * Passes this fragment as the adapter's listener, which is why the class implements
     * GetFarmAction.OnItemClickListenre.
     */
    private fun myfarmaction() {
        getfarmaction = GetFarmAction(context, this)
        requireView().findViewById<RecyclerView>(R.id.rvMyActionList).layoutManager = LinearLayoutManager(
            requireContext()
        )
        requireView().findViewById<RecyclerView>(R.id.rvMyActionList).adapter = getfarmaction

    }
    private fun myFarmInfo() {
        myfarmadapter = MyFarmAdapter(context)
        requireView().findViewById<RecyclerView>(R.id.rvMyFarmList).layoutManager = LinearLayoutManager(
            requireContext()
        )
        requireView().findViewById<RecyclerView>(R.id.rvMyFarmList).adapter = myfarmadapter

    }
    /**
     * The detail list under the farm cards. getfarmstatus and OnFarmStatusClicked both replace its
     * rows with one farm's status_info array.
     */
    private fun mystatus() {
        status_adapter = StatusListAdapter(context)
        requireView().findViewById<RecyclerView>(R.id.rv_statuslisting).layoutManager =
            LinearLayoutManager(
                requireContext()
            )
        requireView().findViewById<RecyclerView>(R.id.rv_statuslisting).adapter = status_adapter

    }


    /**
     * Horizontal card row of farms. Passing this lets a tapped card report its index to
     * OnFarmStatusClicked.
     */
    private fun myFarmStatus() {
        farumstatusadapter = FarmStatusAdapter(context, this)
        requireView().findViewById<RecyclerView>(R.id.rv_farm_listing).layoutManager =
            LinearLayoutManager(
                requireContext(), RecyclerView.HORIZONTAL, false
            )
        requireView().findViewById<RecyclerView>(R.id.rv_farm_listing).adapter = farumstatusadapter
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onPause() {
        super.onPause()

    }

    /**
     * Both buttons route to onClick below, which tells them apart by identity.
     */
    private fun addListeners() {
        requireView().findViewById<Button>(R.id.btn_information_back).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_take_photo).setOnClickListener(this)
    }

    /**
     * Compares the clicked view by reference with the take-photo button. Any other view, the back
     * button included, falls through with no action.
     */
    override fun onClick(p0: View?) {
        if (p0 == requireView().findViewById<Button>(R.id.btn_take_photo)) {
            setFragmentView(TakePhotoActivity.newInstance())
        }
    }

    /**
     * replace swaps out whatever fragment is in the chosen container. addToBackStack(null) lets
     * Back return to the previous fragment.
     */
    fun setFragmentView(fragment: Fragment) {
        val fragmentManager = requireActivity().supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // position 0 targets R.id.frame and any other value targets R.id.frame1, matching the
        // index given to newInstance.
        if (position == 0)
            fragmentTransaction.replace(R.id.frame, fragment)
        else
            fragmentTransaction.replace(R.id.frame1, fragment)

        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    /**
     * Fetches the farmer's farms with a GET, appending the last stored user's farmerId to the
     * path. MY_FARMS followed by 42 asks for farmer 42.
     */
    private fun getMyFarm() {
        var dialog = utils(activity).createProgressDialog("Please wait...")
        dialog.show()
        var db = DbHelper(context)
        var user = db.readUsers()
        if (user.size == 0) { dialog.dismiss(); return }
        // Uses the last stored user, like the farm update, action and status requests.
        var url = Urls.BASE_URL + Urls.MY_FARMS + user[user.size - 1].farmerId.toString()
        val headersList = ArrayList<BasicNameValuePair>()
        headersList.add(BasicNameValuePair("Key", Urls.KEY))


        var fetch = Ion
            .with(activity)
            .load(url)

        for (item in headersList)
            fetch.addHeader(item.name, item.value)



        fetch.noCache().asString()
            .setCallback { e, result ->
                dialog.dismiss()
                if (view == null) return@setCallback
                if (e == null) {
                    var jsonObject = jsonOrEmpty(result)
                    if (jsonObject.optString("status").equals("success", true)) {
                        var jsondata = jsonObject.getJSONArray("data")
                        Log.d("result", result)
                        // The count is joined with no space. A reply with 3 farms shows "Sync
                        // successful3".
                        Toast.makeText(
                            activity,
                            "Sync successful" + jsondata.length(),
                            Toast.LENGTH_LONG
                        ).show()
                        myfarmadapter.setdata(jsondata)

                    }
                }
            }
    }

    /**
     * Runs only when a first user exists, its farmerId is not 0, and checkInternet reports a
     * connection. Otherwise it goes straight to the else branch and never starts
     * getMessageHistory.
     */
    private fun getPaymentInfo() {
        var user = DbHelper(requireContext()).readUsers()
        if (user.size > 0 && user[0].farmerId != 0 && utils(requireContext()).checkInternet()) {
            // The farmer id is appended to the path, and the request is a plain GET with only the
            // Key header.
            var url = Urls.BASE_URL + Urls.GET_PAYMENT_HISTORY + user[0].farmerId
            val headersList = ArrayList<BasicNameValuePair>()
            headersList.add(BasicNameValuePair("Key", Urls.KEY))


            var fetch = Ion
                .with(requireContext())
                .load(url)

            for (item in headersList)
                fetch.addHeader(item.name, item.value)

            fetch.noCache().asString()
                .setCallback { e, result ->
                    // Once the screen is gone there is nothing to show the answer in
                    if (view == null) return@setCallback

                    val list = ArrayList<PaymentHistory>()

                    if (e == null) {
                        // A body that is not JSON counts as a failed status
                        var jsonObject = jsonOrEmpty(result)
                        if (jsonObject.optString("status").equals("success", true)) {
                            var jsonArry = jsonObject.getJSONArray("data")
                            // For an empty array the range is 0..-1, which has no elements, so the
                            // list stays empty and the empty text is shown.
                            for (i in 0..jsonArry.length() - 1) {
                                // Each entry is parsed in its own try, so a bad entry is logged
                                // and skipped, and the remaining entries still appear.
                                try {
                                    list.add(PaymentHistory.ParsePaymentJSON(jsonArry.get(i).toString()))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            // Hides the spinner and shows either the list or the empty text. A new
                            // layout manager and adapter are attached each time, replacing any
                            // earlier ones.
                            if (list.size > 0) {
                                requireView().findViewById<ProgressBar>(R.id.pb_ph_loading)
                                    .visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.txtt_ph_empty)
                                    .visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.rv_info_ph).layoutManager =
                                    LinearLayoutManager(requireContext())
                                var adapter = PaymentHistoryAdapter(requireContext(), list)
                                requireView().findViewById<RecyclerView>(R.id.rv_info_ph).adapter =
                                    adapter
                                requireView().findViewById<RecyclerView>(R.id.rv_info_ph).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<ProgressBar>(R.id.pb_ph_loading)
                                    .visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.txtt_ph_empty).visibility =
                                    View.VISIBLE
                            }
                        } else {
                            requireView().findViewById<ProgressBar>(R.id.pb_ph_loading).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.txtt_ph_empty).visibility =
                                View.VISIBLE
                        }
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.pb_ph_loading).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.txtt_ph_empty).visibility =
                            View.VISIBLE
                    }
                    // Message history is only requested once the payment request has ended,
                    // so the two requests never run at once.
                    getMessageHistory()
                }
        } else {
            // Because message history will not be requested on this path, both spinners are hidden
            // and both empty texts are shown here.
            requireView().findViewById<ProgressBar>(R.id.pb_mh_loading).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.pb_ph_loading).visibility = View.GONE


            requireView().findViewById<TextView>(R.id.txtt_ph_empty).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txtt_mh_empty).visibility = View.VISIBLE
        }
    }


    /**
     * Uses the same gate and response handling as getPaymentInfo, but fills rv_info_mh and the mh
     * spinner and empty text.
     */
    private fun getMessageHistory() {
        var user = DbHelper(requireContext()).readUsers()
        // Rechecks the user and the connection, because this also runs as a callback after the
        // payment request has finished.
        if (user.size > 0 && user[0].farmerId != 0 && utils(requireContext()).checkInternet()) {
            var url = Urls.BASE_URL + Urls.GET_MESSAGE_HISTORY + user[0].farmerId
            val headersList = ArrayList<BasicNameValuePair>()
            headersList.add(BasicNameValuePair("Key", Urls.KEY))


            var fetch = Ion
                .with(requireContext())
                .load(url)

            for (item in headersList)
                fetch.addHeader(item.name, item.value)

            fetch.noCache().asString()
                .setCallback { e, result ->
                    if (view == null) return@setCallback

                    val list = ArrayList<MessageHistory>()

                    if (e == null) {
                        var jsonObject = jsonOrEmpty(result)
                        if (jsonObject.optString("status").equals("success", true)) {
                            var jsonArry = jsonObject.getJSONArray("data")
                            // Entries are parsed one by one in order, so the adapter shows them in
                            // the order the server sent.
                            for (i in 0..jsonArry.length() - 1) {
                                list.add(MessageHistory.ParseMessageJSON(jsonArry.get(i).toString()))
                            }

                            if (list.size > 0) {
                                requireView().findViewById<ProgressBar>(R.id.pb_mh_loading)
                                    .visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.txtt_mh_empty).visibility =
                                    View.GONE
                                requireView().findViewById<RecyclerView>(R.id.rv_info_mh).layoutManager =
                                    LinearLayoutManager(requireContext())
                                var adapter = MessagetHistoryAdapter(requireContext(), list)
                                requireView().findViewById<RecyclerView>(R.id.rv_info_mh).adapter =
                                    adapter
                                requireView().findViewById<RecyclerView>(R.id.rv_info_mh).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<ProgressBar>(R.id.pb_mh_loading)
                                    .visibility = View.GONE
                                requireView().findViewById<TextView>(R.id.txtt_mh_empty).visibility =
                                    View.VISIBLE
                            }
                        } else {
                            requireView().findViewById<ProgressBar>(R.id.pb_mh_loading).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.txtt_mh_empty).visibility =
                                View.VISIBLE
                        }
                    } else {
                        requireView().findViewById<ProgressBar>(R.id.pb_mh_loading).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.txtt_mh_empty).visibility =
                            View.VISIBLE
                    }
                }
        } else {
            requireView().findViewById<ProgressBar>(R.id.pb_mh_loading).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txtt_mh_empty).visibility = View.VISIBLE
        }
    }


    /**
     * Posts farmer_id and timezone to the action endpoint and hands the reply's "data" object to
     * getfarmaction.
     */
    private fun getFarmActions() {
        var dialog = utils(activity).createProgressDialog("Please wait...")
        dialog.show()
        val db = DbHelper(context)
        val user = db.readUsers()
        if (user.size == 0) { dialog.dismiss(); return }

        var url = Urls.BASE_URL + Urls.GET_ACTION

        var headersList = ArrayList<BasicNameValuePair>()
        headersList.add(BasicNameValuePair("Key", Urls.KEY))

        // TimeZone.getDefault gives the same zone that Calendar.getInstance uses in
        // farmUpdateViewApi.
        var timeZone = TimeZone.getDefault()
        val time_zone: String = timeZone.id

        var bodyList = ArrayList<BasicNameValuePair>()
        bodyList.add(BasicNameValuePair("farmer_id", user[user.size - 1].farmerId.toString()))
        bodyList.add(BasicNameValuePair("timezone", time_zone))

        var fetch = Ion
            .with(activity)
            .load(url)

        for (item in headersList)
            fetch.addHeader(item.name, item.value)

        for (item in bodyList)
            fetch.setBodyParameter(item.name, item.value)

        fetch.noCache().asString()
            .setCallback { e, result ->
                dialog.dismiss()
                // A body that is not JSON, or one with no "status", throws inside the try. The
                // catch discards it, so nothing changes on screen.
                if (e == null) {
                    try {
                        val jsonObject = JSONObject(result)
                        if (jsonObject.getString("status").equals("success", true)) {
                            getfarmaction.setData(jsonObject.getJSONObject("data"))
                            Log.d("result", result)
                        }
                    } catch (e: Exception) {

                    }
                }
            }
    }

    /**
     * Fetches status for every farm of the last stored user. It fills the card row and preselects
     * the first farm's details.
     */
    private fun getfarmstatus() {
        var dialog = utils(activity).createProgressDialog("Please wait...")
        dialog.show()
        val db = DbHelper(context)
        val user = db.readUsers()
        if (user.size == 0) { dialog.dismiss(); return }

        var url =
            Urls.BASE_URL + Urls.FARM_STATUS + user[user.size - 1].farmerId.toString()
        val headersList = ArrayList<BasicNameValuePair>()
        headersList.add(BasicNameValuePair("Key", Urls.KEY))


        var fetch = Ion
            .with(activity)
            .load(url)

        for (item in headersList)
            fetch.addHeader(item.name, item.value)



        fetch.noCache().asString()
            .setCallback { e, result ->
                dialog.dismiss()
                if (view == null) return@setCallback
                if (e == null) {
                    try {
                        var jsonObject = JSONObject(result)
                        if (jsonObject.getString("status").equals("success", true)) {
                            // The field is set before the adapters are filled, so a tap on a card
                            // arriving afterwards finds the data.
                            farmstatusdata = jsonObject.getJSONArray("data")
                            Log.d("result", result)
                            // With an empty "data" array this line still runs, then
                            // getJSONObject(0) throws. The cards are cleared, the catch sends a
                            // crash report and the toast says "Backend error".
                            farumstatusadapter.setData(farmstatusdata)
                            status_adapter.setData(
                                farmstatusdata.getJSONObject(0).getJSONArray("status_info")
                            )


                        }
                    } catch (e: Exception) {

                        // Nested in its own try so that a failure while reporting still lets the
                        // toast below appear.
                        try {
                            hiApiToCrashReporting()
                        } catch (e1: Exception) {

                        }
                        Toast.makeText(context, "Backend error", Toast.LENGTH_SHORT).show()
                    }

                }
            }
    }


    /**
     * Sends a GET to the crash report endpoint with the last stored user's farmerId in the path.
     * The reply is not read; the callback only dismisses the dialog.
     */
    private fun hiApiToCrashReporting() {
        var dialog = utils(activity).createProgressDialog("Please wait...")
        dialog.show()
        val db = DbHelper(context)
        val user = db.readUsers()

        var url =
            Urls.BASE_URL + Urls.CRASH_REPORT + user[user.size - 1].farmerId.toString()
        val headersList = ArrayList<BasicNameValuePair>()
        headersList.add(BasicNameValuePair("Key", Urls.KEY))


        var fetch = Ion
            .with(activity)
            .load(url)

        for (item in headersList)
            fetch.addHeader(item.name, item.value)



        fetch.noCache().asString()
            .setCallback { e, result ->
                dialog.dismiss()

            }
    }

    /**
     * This position parameter is the tapped card's index, not the field of the same name. Tapping
     * the third card (2) shows the status_info of farmstatusdata[2].
     */
    override fun OnFarmStatusClicked(position: Int) {
        status_adapter.setData(
            farmstatusdata.getJSONObject(position).getJSONArray("status_info")
        )
    }

    /**
     * Required by the action adapter's listener interface; the body does nothing with threadid.
     */
    override fun onClickCropListView(threadid: String) {

    }

    private fun myActionView() {

    }

}
