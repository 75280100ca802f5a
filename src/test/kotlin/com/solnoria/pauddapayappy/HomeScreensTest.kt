/*
 * Drives the screens a registered farmer reaches from HomeActivity under Robolectric. Each test
 * stores a language, registers through AppRule, starts home and swaps fragments into it with
 * setFragment. A list screen is read only after its RecyclerView holds the expected number of
 * rows, both in the adapter and as laid-out children, so rows can be read by position. Requests go
 * to AppRule's stub server, whose recorded messages the tests assert on. The last two tests make
 * the answers arrive late or as an error page, to check that each screen copes.
 */
package com.solnoria.pauddapayappy

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solnoria.pauddapayappy.adapters.ChatConversationAdapter
import com.solnoria.pauddapayappy.db.DbHelper
import com.solnoria.pauddapayappy.db.dom.UserModel
import com.solnoria.pauddapayappy.general.KeyPreferences
import com.solnoria.pauddapayappy.general.PreferenceManager
import com.zopim.android.sdk.prechat.ZopimChatActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

/** The screens home shows for a registered user: chat, FAQ, language, live chat, about, inbox and users. */
@RunWith(RobolectricTestRunner::class)
class HomeScreensTest {
    /**
     * JUnit reads rules from the getter, so the annotation targets it; each test instance builds
     * its own AppRule.
     */
    @get:Rule
    val app = AppRule()

    /**
     * The language is stored before registering and starting home, so the first screens read it;
     * with "1" the FAQ shows English text and with "0" Arabic, as the FAQ test checks.
     */
    private fun home(language: String = "1"): HomeActivity {
        PreferenceManager(app.context).saveStringPreference(KeyPreferences.KEY_LANGUAGE, language)
        app.registerFarmer()
        return app.startHome()
    }

    /**
     * Waits until the adapter reports rows items and that many children are laid out, because
     * row(i) needs a bound view holder; passing 0 waits for an empty list, as the error-page test
     * does.
     */
    private fun HomeActivity.show(fragment: Fragment, list: Int, rows: Int): RecyclerView {
        setFragment(fragment)
        app.waitUntil { findViewById<RecyclerView>(list)?.let { it.adapter!!.itemCount == rows && it.childCount == rows } == true }
        return findViewById(list)
    }

    /**
     * The !! fails the test when position i has no bound holder, which is why show waits on
     * childCount as well as itemCount.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * Converts to String so assertEquals compares the text rather than the CharSequence object.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun chatShowsBothSidesAndSendsMessagesOfMoreThanOneCharacter() {
        val home = home()
        val chat = home.show(ChatConversationFragment.newInstance(), R.id.rvChatText, 1)
        // Masks off the vertical bits of the row's gravity, so START or END compares equal
        // whatever the vertical part; the incoming greeting sits at START and a sent message at
        // END.
        fun side(i: Int) = (chat.row(i) as LinearLayout).gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK
        assertEquals(Gravity.START, side(0))
        assertEquals("Hello, how can we help?", chat.row(0).text(R.id.txtChatMessage))

        val edit = home.findViewById<EditText>(R.id.txtMessageEdit)
        // A one-character message is not sent: the text stays in the box and the list keeps one
        // row.
        edit.setText("k")
        home.findViewById<View>(R.id.btnSendMessage).performClick()
        assertEquals("k", edit.text.toString())

        edit.setText("Need seeds")
        home.findViewById<View>(R.id.btnSendMessage).performClick()
        // The sent message becomes the second row; the wait covers both adapter and layout.
        app.waitUntil { chat.adapter!!.itemCount == 2 && chat.childCount == 2 }
        // drop(1) skips the first recorded message, leaving only what this test sent as "sender
        // receiver text"; a single entry shows the "k" attempt never reached the server.
        assertEquals(listOf("1 0 Need seeds"), app.server.messages().drop(1).map { "${it.senderId} ${it.receiverId} ${it.text}" })
        assertEquals("", edit.text.toString())
        assertEquals(Gravity.END, side(1))
        assertEquals("Need seeds", chat.row(1).text(R.id.txtChatMessage))
    }

    @Test
    fun faqShowsTheStoredLanguagesQuestionsAndOneOpenAnswer() {
        val home = home("1")
        val faq = home.show(FaqFragment.newInstance(), R.id.rv_faq, 2)
        assertEquals("1.How do I add a farm?", faq.row(0).text(R.id.txt_question))
        assertEquals("2.When are photos uploaded?", faq.row(1).text(R.id.txt_question))
        // Visibility of the answer view in rows 0 and 1, so each check covers both rows at once.
        fun open() = (0..1).map { faq.row(it).findViewById<View>(R.id.txtanswer).visibility == View.VISIBLE }
        assertEquals(listOf(false, false), open())
        // Tapping row 0 opens its answer; tapping row 1 afterwards closes row 0's, so only one
        // answer is open at a time.
        faq.row(0).performClick()
        app.waitUntil { open() == listOf(true, false) }
        assertEquals("Open the menu and choose Add farm.", faq.row(0).text(R.id.txtanswer))
        faq.row(1).performClick()
        app.waitUntil { open() == listOf(false, true) }

        // After the stored language changes, a new FaqFragment loads that language's questions,
        // one in this case.
        PreferenceManager(app.context).saveStringPreference(KeyPreferences.KEY_LANGUAGE, "0")
        val arabic = home.show(FaqFragment.newInstance(), R.id.rv_faq, 1)
        assertEquals("1.كيف أضيف مزرعة؟", arabic.row(0).text(R.id.txt_question))
    }

    @Test
    fun languageMarksTheStoredChoiceStoresTheNewOneAndRestarts() {
        fun marked(v: View) = listOf(R.id.english_iv, R.id.urdu_iv).map {
            // A row counts as marked when its ImageView's drawable was created from on_button; the
            // list is ordered English, then Urdu.
            shadowOf(v.findViewById<ImageView>(it).drawable).createdFromResId == R.drawable.on_button
        }
        val prefs = PreferenceManager(app.context)
        val home = home("0")
        home.setFragment(LanguageFragment.newInstance())
        // LanguageFragment has no list, so the wait is only for its English row to be attached.
        app.waitUntil { home.findViewById<View>(R.id.english_ll) != null }
        // With "0" stored, the second image, urdu_iv, is the marked one.
        assertEquals(listOf(false, true), marked(home.window.decorView))
        // Choosing English stores "1" at once and restarts the app through SplashActivity.
        home.findViewById<View>(R.id.english_ll).performClick()
        assertEquals("1", prefs.getStringPreference(KeyPreferences.KEY_LANGUAGE))
        assertEquals(SplashActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // The setup screens' settings menu opens the same choice in ChangeLanguageActivity
        val step2 = Robolectric.buildActivity(Step2Activity::class.java).setup().get()
        shadowOf(step2).clickMenuItem(R.id.action_settings)
        // The intent Step2Activity started is replayed into a built ChangeLanguageActivity so its
        // views can be inspected.
        val change = Robolectric.buildActivity(ChangeLanguageActivity::class.java, shadowOf(step2).nextStartedActivity).setup().get()
        // "1" is stored now, so English is marked.
        assertEquals(listOf(true, false), marked(change.window.decorView))
        change.findViewById<View>(R.id.urdu_ll).performClick()
        assertEquals("0", prefs.getStringPreference(KeyPreferences.KEY_LANGUAGE))
        assertEquals(SplashActivity::class.java.name, shadowOf(change).nextStartedActivity.component!!.className)
    }

    @Test
    fun liveChatOpensFromTheFabWithTheStoredUser() {
        val home = home()
        home.findViewById<View>(R.id.fab).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(ZopimChatActivity::class.java.name, intent.component!!.className)
        val chat = Robolectric.buildActivity(ZopimChatActivity::class.java, intent).setup().get()
        val lines = texts(chat.window.decorView)
        // Only the first three texts are compared: the stored user's name, email and phone.
        assertEquals(listOf("Name: Sample Farmer", "Email: farmer@example.com", "Phone: 0500000001"), lines.take(3))
    }

    @Test
    fun aboutInboxAndUsersShowTheServersDataAndRowsOpenTheChat() {
        val home = home("0")
        home.setFragment(AboutUs.newInstance())
        // AboutUs puts its HTML into a WebView, so the wait reads the shadow's last loadData call
        // instead of a list.
        app.waitUntil { home.findViewById<WebView>(R.id.web_view)?.let { shadowOf(it).lastLoadData } != null }
        assertEquals("<h3>حول</h3><p>تابع مزارعك ومدفوعاتك ورسائلك.</p>",
                shadowOf(home.findViewById<WebView>(R.id.web_view)).lastLoadData.data)

        // Inbox and users reuse the rvChatText id, so show waits on the same list id for each
        // screen.
        val inbox = home.show(GetInboxFrag.newInstance(), R.id.rvChatText, 1)
        assertEquals(listOf("Support", "Hello, how can we help?"), texts(inbox.row(0)))
        inbox.row(0).performClick()
        // A row tap swaps in the conversation screen; because its list shares the id rvChatText,
        // the adapter type tells the screens apart, and one item means the conversation loaded.
        app.waitUntil { home.findViewById<RecyclerView>(R.id.rvChatText)?.adapter.let { it is ChatConversationAdapter && it.itemCount == 1 } }

        val users = home.show(GetUsersFragment.newInstance(), R.id.rvChatText, 1)
        assertEquals(listOf("Support", "Riyadh"), texts(users.row(0)))
        users.row(0).performClick()
        app.waitUntil { home.findViewById<RecyclerView>(R.id.rvChatText)?.adapter.let { it is ChatConversationAdapter && it.itemCount == 1 } }
    }

    @Test
    fun screensLeftBeforeTheirAnswersArriveTakeThemQuietly() {
        app.registerFarmer()
        // answerAll gets the latch, which is counted down only after all seven screens have been
        // shown and replaced.
        val gate = CountDownLatch(1)
        app.answerAll("""{"status":"success","data":[{"text":"About"}]}""", gate)
        // Built directly rather than with startHome, so nothing waits for home's own first
        // answers.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        for (screen in listOf(Notification.newInstance(0), AboutUs.newInstance(), ChatConversationFragment.newInstance(),
                GetInboxFrag.newInstance(), GetUsersFragment.newInstance(), FaqFragment.newInstance(), LanguageFragment.newInstance())) {
            home.setFragment(screen)
            // Runs each transaction at once, so every screen is created and replaced by the next
            // before any answer arrives.
            home.supportFragmentManager.executePendingTransactions()
        }
        // Releasing the latch lets the held answers reach fragments no longer shown; settle lets
        // them finish, and the test passes if none of them throws.
        gate.countDown()
        app.settle(home)
    }

    @Test
    fun anErrorPageForAnAnswerLeavesEachScreenEmpty() {
        app.registerFarmer()
        // Every request gets an HTML error page instead of JSON.
        app.answerAll("<html><body>Service unavailable</body></html>")
        val home = app.startHome()
        // The information screen falls back to its empty texts for payments and messages.
        app.waitUntil { texts(home.findViewById(R.id.frame), true).containsAll(listOf("No payments yet", "No messages yet")) }
        home.setFragment(Notification.newInstance(0))
        app.waitUntil { texts(home.findViewById(R.id.frame), true) == listOf("No notifications yet") }
        val conversation = ChatConversationFragment.newInstance()
        // Zero rows: the conversation list stays empty.
        val chat = home.show(conversation, R.id.rvChatText, 0)
        home.findViewById<EditText>(R.id.txtMessageEdit).setText("Need seeds")
        home.findViewById<View>(R.id.btnSendMessage).performClick()
        app.settle(conversation)
        // The failed send adds no row.
        assertEquals(0, chat.adapter!!.itemCount)
        for (screen in listOf(GetInboxFrag.newInstance(), GetUsersFragment.newInstance(), FaqFragment.newInstance(), AboutUs.newInstance())) {
            home.setFragment(screen)
            // Waits until the fragment manager has committed this screen before settling it.
            app.waitUntil { home.supportFragmentManager.findFragmentById(R.id.frame) === screen }
            app.settle(home)
        }
    }
}
