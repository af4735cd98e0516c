/*
 * Tests the sign-in side of the app: LoginActivity as the launcher screen that shows the saved
 * phone, a refused password, RegisterSuccessActivity signing in, how RetrofitFactory's client
 * stores a session cookie, and DomainChangeActivity moving the app to another server. Screens are
 * built with Robolectric. Started screens are read from the application's queue of started
 * intents, or through AppTest's startedActivity() and waitUntil.
 */
package com.quanebex.usercenter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quanebex.baselib.network.BaseService
import com.quanebex.baselib.network.BaseUrls
import com.quanebex.baselib.network.RetrofitFactory
import com.quanebex.baselib.utils.SPStaticUtils
import com.quanebex.baselib.utils.SPUtils
import com.quanebex.iot.AppTest
import com.sun.net.httpserver.HttpServer
import com.rensatra.usercenter.data.impl.UserServiceImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.Backend
import java.net.InetSocketAddress

class SignInTest : AppTest() {
    private val main = "com.quanebex.mainlib.mvp.activity.MainActivity"
    private val app get() = RuntimeEnvironment.getApplication()

    private fun Activity.edit(id: Int) = findViewById<EditText>(id)!!

    /** The intent the app started last, to open that screen as the system would. */
    private fun startedIntent(): Intent = shadowOf(app).nextStartedActivity!!

    @Test
    fun startsOnSignInWithSavedPhone() {
        // The phone is saved before the screen is built, so LoginActivity finds it while being set
        // up.
        SPStaticUtils.put("phone", "13900139000")
        // This is the package's launcher intent, so the first assertion shows that the manifest
        // starts the app on this screen.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, launch.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, launch).setup().get()
        assertEquals("13900139000", login.edit(R.id.mEtUsername).text.toString())
    }

    @Test
    fun wrongPasswordShowsServerMessageAndEnablesButtonAgain() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.edit(R.id.mEtUsername).setText(PHONE)
        login.edit(R.id.mEtPassword).setText("wrong999")
        val button = login.findViewById<View>(R.id.mBtnLogin)!!
        button.performClick()
        // The button is disabled as soon as the click is handled, before any answer arrives; the
        // server's message enables it again later.
        assertFalse(button.isEnabled)
        waitUntil("server's message") { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertTrue(button.isEnabled)
        assertNull(startedActivity())
    }

    @Test
    fun registerSuccessScreenSignsInAndOpensMain() {
        // A plain activity serves only as the context that launch() starts from; the intent it
        // starts is then taken by startedIntent().
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        RegisterSuccessActivity.launch(from, RegisterSuccessActivity.TYPE_REGISTER, PHONE, PASSWORD)
        val screen = Robolectric.buildActivity(RegisterSuccessActivity::class.java, startedIntent()).setup().get()
        assertEquals("注册成功", screen.findViewById<TextView>(R.id.mTvTitle)!!.text.toString())
        screen.findViewById<View>(R.id.mBtn2MainPage)!!.performClick()
        var started: String? = null
        waitUntil("main screen") { started = startedActivity(); started != null }
        assertEquals(main, started)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun sessionCookieIsKeptWhenOtherCookiesFollowIt() {
        // Port 0 lets the system pick a free port. The handler sends the token cookie first and a
        // second cookie after it, and -1 means no body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            ex.responseHeaders.add("Set-Cookie", "token=t123; Path=/; HttpOnly")
            ex.responseHeaders.add("Set-Cookie", "lang=zh; Path=/")
            ex.sendResponseHeaders(200, -1)
            ex.close()
        }
        server.start()
        try {
            RetrofitFactory.getInstance().create(BaseService::class.java).get("http://127.0.0.1:${server.address.port}/").blockingFirst()
            // The saved Cookie value is the token header in full, so the later lang cookie must
            // not replace it.
            assertEquals("token=t123; Path=/; HttpOnly", SPUtils.getInstance().getString("Cookie"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun addressScreenPointsAppAtAnotherServer() {
        // A second backend runs on a free port, so the requests below show which server the app
        // really calls.
        val other = Backend.start("127.0.0.1", 0)
        try {
            val screen = Robolectric.buildActivity(DomainChangeActivity::class.java).setup().get()
            val field = screen.edit(R.id.mEtBaseUrl)
            // The field starts with the current base URL.
            assertEquals(backend.url(), field.text.toString())
            val save = screen.findViewById<View>(R.id.mBtnSave)!!
            field.setText("not an address")
            save.performClick()
            assertEquals("请输入正确的服务器地址", ShadowToast.getTextOfLatestToast())
            assertFalse(screen.isFinishing)
            // The address is entered without its trailing slash, and the assertion below shows
            // that the saved base_url gains it back.
            field.setText(other.url().removeSuffix("/"))
            Thread.sleep(510) // clickWithTrigger drops a second tap within 500 ms
            save.performClick()
            assertTrue(screen.isFinishing)
            assertEquals(other.url(), BaseUrls.base_url)
            // The next service call reaches only the new server: that server records the code, and
            // backend records none.
            UserServiceImpl().getVerificationCode("13700040009").blockingFirst()
            assertTrue(other.lastCode("13700040009") != null)
            assertNull(backend.lastCode("13700040009"))
        } finally {
            other.stop()
        }
    }
}
