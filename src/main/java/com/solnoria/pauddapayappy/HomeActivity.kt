/*
 * Runs the app's main screen: a toolbar and navigation drawer around one fragment container, plus
 * a floating button that opens the Zopim chat screen. onCreate registers a local broadcast
 * receiver, initialises chat, starts the background service, fills the chat visitor info and the
 * drawer header from stored users, and then picks the first fragment from the "from" extra. A
 * notification broadcast raises a dialog whose buttons depend on a stored type value, and some
 * buttons post a reply through sendnotify. Screen changes made inside the activity go through
 * setFragment, which swaps the container's contents. The receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.solnoria.pauddapayappy

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.solnoria.pauddapayappy.adapters.GetUserAdapter
import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.general.KeyPreferences
import com.solnoria.pauddapayappy.general.PreferenceManager
import com.solnoria.pauddapayappy.general.Urls
import com.solnoria.pauddapayappy.general.utils
import com.solnoria.pauddapayappy.services.BackGroundService
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.async.http.BasicNameValuePair
import com.koushikdutta.ion.Ion
import com.squareup.picasso.Picasso
import com.zopim.android.sdk.api.ZopimChat
import com.zopim.android.sdk.model.VisitorInfo
import com.zopim.android.sdk.prechat.ZopimChatActivity

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Also serves as the drawer listener so the keyboard can be hidden while the drawer moves, and as
 * the GetUserAdapter click listener so a tapped item opens the chat conversation.
 */
class HomeActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, GetUserAdapter.OnItemClickListenre, DrawerLayout.DrawerListener {
    /**
     * Set to this activity in onCreate, after the layout is inflated.
     */
    var obj: HomeActivity? = null

    /**
     * Only the intent's action is checked. The message, title, push id and type are all read from
     * stored preferences, so they must be saved before the broadcast is sent.
     */
    var notificationReiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == KeyPreferences.KEY_NOTIFICATION_MESSAGE) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Uses this activity as the context, so the dialog can only be shown while the
                // activity is alive, which holds between registration in onCreate and
                // unregistration in onDestroy.
                val dialog = AlertDialog.Builder(this@HomeActivity, R.style.MyDialogTheme)
                val dialogLayout = inflater.inflate(R.layout.activity_pop_up_message_dialog, null)
                val tvTitle = dialogLayout.findViewById<TextView>(R.id.tv_popup_title)
                val tvStatus = dialogLayout.findViewById<TextView>(R.id.tv_popup_status)
                val btOk = dialogLayout.findViewById<Button>(R.id.btn_push_yes)
                val btNo = dialogLayout.findViewById<Button>(R.id.btn_push_no)
                tvStatus.setText(PreferenceManager(this@HomeActivity).getStringPreference(KeyPreferences.KEY_NOTIFICATION_MESSAGE))
                dialog.setView(dialogLayout)
                // With cancelling off, back presses and outside taps don't close the dialog; in
                // each of the four type branches a button calls alert.dismiss().
                dialog.setCancelable(false)
                // Read once here and captured by the button callbacks, so a reply refers to the
                // push id stored when the dialog opened.
                var pushIds = PreferenceManager(this@HomeActivity).getStringPreference(KeyPreferences.KEY_PUSH_ID)
                // The alert is created before the listeners are attached so their closures can
                // dismiss it; the buttons belong to the inflated layout, so later changes to them
                // still show.
                var alert = dialog.create()
                val data = PreferenceManager(this@HomeActivity).getStringPreference(KeyPreferences.KEY_FARM_NAME)
                var type = PreferenceManager(this@HomeActivity).getStringPreference(KeyPreferences.KEY_TYPE);
                // Type "1" is a yes/no reply to a message and is the only branch that sets the
                // title, using the stored farm name. Yes posts rep 1 and No posts rep 2, both to
                // the push endpoint. btNo keeps its layout text.
                if (type.equals("1")) {
                    tvTitle.setText(data)
                    btNo.setVisibility(View.VISIBLE)
                    btOk.setVisibility(View.VISIBLE)
                    btOk.setText(resources.getString(R.string.yes))
                    btOk.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            alert.dismiss()
                            sendnotify(1, pushIds, true)
                        }
                    })
                    btNo.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            alert.dismiss()
                            sendnotify(2, pushIds, true)
                        }
                    })

                } else if (type.equals("2")) {
                    // Type "2" shows a single View button that opens the chat conversation and
                    // makes no network call.
                    btNo.setVisibility(View.GONE)
                    btOk.setVisibility(View.VISIBLE)
                    btOk.setText(resources.getString(R.string.view))
                    btOk.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            setFragment(ChatConversationFragment.newInstance())
                            alert.dismiss()
                        }
                    })
                } else if (type.equals("3")) {
                    // Type "3" is an acknowledgement only: OK just closes the dialog.
                    btNo.setVisibility(View.GONE)
                    btOk.setVisibility(View.VISIBLE)
                    btOk.setText(resources.getString(R.string.ok))
                    btOk.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            alert.dismiss()
                        }
                    })
                } else if (type.equals("4")) {
                    // Type "4" is an invitation. Accept posts rep 1 and Reject posts rep 0, both
                    // to the invitation endpoint (isPush false).
                    btNo.setVisibility(View.VISIBLE)
                    btOk.setVisibility(View.VISIBLE)
                    btOk.setText(resources.getString(R.string.accept))
                    btNo.setText(resources.getString(R.string.reject))
                    btOk.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            alert.dismiss()
                            sendnotify(1, pushIds, false)

                        }
                    })
                    btNo.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            alert.dismiss()
                            sendnotify(0, pushIds, false)

                        }
                    })

                }


                alert.show()
            }
        }
    }

    /**
     * rep is the reply code, pushid names the push being answered, and isPush picks the endpoint:
     * true for a message reply, false for an invitation.
     */
    fun sendnotify(rep: Int, pushid: String, isPush: Boolean) {
        // The progress dialog stays up until the request finishes and is dismissed in the callback
        // on success and on failure alike.
        val progress = utils(this).createProgressDialog("Please wait...")
        progress.show()
        val db = DbHelper(this)
        db.readUsers()
        val url: String
        // isPush picks the path appended to BASE_URL: POST_PUSHID for message replies,
        // POST_INVITATION for invitations.
        if (isPush) {
            url = Urls.BASE_URL + Urls.POST_PUSHID
        } else {
            url = Urls.BASE_URL + Urls.POST_INVITATION
        }


        val headers = java.util.ArrayList<BasicNameValuePair>()

        // The request carries one header, "Key", set from Urls.KEY.
        headers.add(BasicNameValuePair("Key", Urls.KEY))


        val parameters = java.util.ArrayList<BasicNameValuePair>()

        // Sent as form body fields. For example, accepting an invitation posts rep=1 and
        // pushid=<stored id> to BASE_URL + POST_INVITATION.
        parameters.add(BasicNameValuePair("rep", rep.toString()))
        parameters.add(BasicNameValuePair("pushid", pushid))

        val builder = Ion.with(this).load(url)
        for (entry in headers) {
            builder.addHeader(entry.name, entry.value)
        }
        for (entry in parameters) {
            builder.setBodyParameter(entry.name, entry.value)
        }
        // noCache makes Ion send a fresh request. The callback looks at neither e nor result, so
        // the user sees no outcome beyond the progress dialog closing.
        builder.noCache().asString().setCallback(object : FutureCallback<String> {
            override fun onCompleted(e: Exception?, result: String?) {
                progress.dismiss()
            }
        })
    }

    override fun onDestroy() {
        // Matches the registration in onCreate, so the receiver stops getting broadcasts once the
        // activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                notificationReiver)

        super.onDestroy()
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before the layout is set. Only broadcasts sent with KEY_NOTIFICATION_MESSAGE
        // as their action reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReiver, IntentFilter(KeyPreferences.KEY_NOTIFICATION_MESSAGE))
        ZopimChat.init("YOUR_ZOPIM_ACCOUNT_KEY")
        try {
            // Any exception from starting the service is swallowed, so the screen still opens if
            // the service can't start.
            startService(Intent(this, BackGroundService::class.java))
        } catch (e: Exception) {

        }

        val dbHelper = DbHelper(this)
        // The visitor info uses the last stored user; with no stored user it is left unset.
        val users = dbHelper.readUsers()
        if (users.size > 0) ZopimChat.setVisitorInfo(VisitorInfo.Builder()
                .name(users.get(users.size - 1).name)
                .email(users.get(users.size - 1).primaryEmail)
                .phoneNumber(users.get(users.size - 1).phoneNumber)
                .build())

        setContentView(R.layout.activity_home)

        obj = this

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.title = "Paudapay"

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent1 = Intent(applicationContext, ZopimChatActivity::class.java)
                startActivity(intent1)
            }
        })

        val drawer_layout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // The toggle ties the toolbar's drawer icon to the drawer. syncState below then sets the
        // icon to match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        drawer_layout.addDrawerListener(this)
        // A transparent scrim keeps the content behind the drawer undimmed while the drawer is
        // open.
        drawer_layout.setScrimColor(Color.TRANSPARENT)
        toggle.syncState()

        val nav_view = findViewById<NavigationView>(R.id.nav_view)
        nav_view.setNavigationItemSelectedListener(this)


        val db = DbHelper(this)
        val userList = db.readUsers()

        if (userList.size > 0) {

            // The header uses the first stored user, while the visitor info above uses the last
            // one. A farmerId of 0 leaves the header as laid out. Any failure while filling the
            // header is caught and printed, and the screen carries on.
            if (userList.get(0).farmerId != 0) {
                try {
                    val header = nav_view.getHeaderView(0)
                    val nameTv = header.findViewById<TextView>(R.id.txt_name)
                    nameTv.text = userList.get(0).name
                    val pointsTv = header.findViewById<TextView>(R.id.txt_points)
                    pointsTv.text = userList.get(0).farmName
                    val email = header.findViewById<TextView>(R.id.txtEmail)
                    email.text = userList.get(0).primaryEmail
                    val profilePictureTv = header.findViewById<CircleImageView>(R.id.iv_profile)
                    Picasso.with(this).load(userList.get(0).picture).into(profilePictureTv)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


        try {
            // Only the extra value "AddFarm" opens the chat conversation. A missing extra, any
            // other value or an exception all fall back to InformationActivity.newInstance(0).
            if (intent.getStringExtra("from").equals("AddFarm")) {
                setFragment(ChatConversationFragment.newInstance())

            } else {
                setFragment(InformationActivity.newInstance(0))

            }
        } catch (e: Exception) {
            setFragment(InformationActivity.newInstance(0))

        }

    }

    /**
     * Back first closes an open drawer; otherwise it asks whether to quit. super.onBackPressed is
     * never called.
     */
    override fun onBackPressed() {
        val drawer_layout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
             showExitDialouge()       }
    }

    /**
     * Yes calls finishAffinity, which finishes this activity and the ones below it in the same
     * task. No only closes the dialog.
     */
    fun showExitDialouge() {
        val alertDialogBuilder = android.app.AlertDialog.Builder(this)

        alertDialogBuilder.setMessage("Are you want to close the application ?")
        alertDialogBuilder.setPositiveButton("YES",
                DialogInterface.OnClickListener { dialog, id ->
                    finishAffinity()

                })

        alertDialogBuilder.setNegativeButton("No",
                DialogInterface.OnClickListener { dialog, id -> })
        val alertDialog = alertDialogBuilder.create()

        // show alert
        alertDialog.show()
    }


    override fun onDrawerClosed(drawerView: View) {

    }

    /**
     * Runs on every drawer state change (dragging, settling, idle), so a keyboard opened by a
     * fragment's field does not stay over the drawer.
     */
    override fun onDrawerStateChanged(newState: Int) {
        hideSoftKeyboard(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        val id = item.itemId

        when (id) {

            // Settings swaps in LanguageFragment through the same container as the drawer items.
            R.id.action_settings -> {
                setFragment(LanguageFragment())
                return false
            }
            else -> return super.onOptionsItemSelected(item)

        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

    }

    /**
     * The window token comes from the focused view; with no focused view, nothing is hidden.
     */
    fun hideSoftKeyboard(mActivity: Activity) {
        val currentFocusedView = mActivity.currentFocus
        if (currentFocusedView != null) {
            val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocusedView.windowToken,
                    0)
        }
    }

    override fun onDrawerOpened(drawerView: View) {

    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it. Any exception is printed, not
     * thrown.
     */
    fun showKeyboard(yourEditText: EditText, activity: Activity) {
        try {
            val imm = activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(yourEditText, InputMethodManager.SHOW_IMPLICIT)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Fragment items replace the container and hide the floating button. Users and Share start
     * separate activities and leave the button as it is. The drawer closes in every case, and
     * returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_camera -> {
                setFragment(InformationActivity.newInstance(0))
                findViewById<FloatingActionButton>(R.id.fab).setVisibility(View.GONE)
            }
            R.id.nav_gallery -> {
                setFragment(TakePhotoActivity.newInstance())
                findViewById<FloatingActionButton>(R.id.fab).setVisibility(View.GONE)
            }
            R.id.nav_slideshow -> {
                setFragment(Notification.newInstance(0))
                findViewById<FloatingActionButton>(R.id.fab).setVisibility(View.GONE)
            }
            R.id.nav_inbox -> {
                setFragment(ChatConversationFragment.newInstance())
                findViewById<FloatingActionButton>(R.id.fab).setVisibility(View.GONE)
            }
            R.id.nav_manage -> {
                setFragment(FaqFragment.newInstance())
                findViewById<FloatingActionButton>(R.id.fab).setVisibility(View.GONE)
            }


            R.id.nav_users -> {
                var intent = Intent(applicationContext, AddFarm::class.java)
                startActivity(intent)

            }
            R.id.nav_share -> {
                var intent = Intent(applicationContext, ZopimChatActivity::class.java)
                startActivity(intent)
            }
        }

        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * replace drops the current fragment, and nothing is added to the back stack, so back never
     * returns to an earlier fragment. commit() must run before the activity saves its state, or
     * the fragment manager throws IllegalStateException.
     */
    fun setFragment(fragment: Fragment) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(R.id.frame, fragment)
        ft.commit()
    }

    /**
     * threadid and userid are ignored: every click opens a fresh chat conversation fragment.
     */
    override fun onClickView(threadid: String, userid: String) {
        setFragment(ChatConversationFragment.newInstance())
    }
}
