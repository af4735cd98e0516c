/*
 * Drives RegisterActivity through real taps, opening it from LoginActivity's register or
 * forgot-password link and using AppTest's backend. open builds the sign-in screen, clicks the
 * link and builds the register screen from the intent that click started. getCode and tap feed the
 * screen its input, and outcomes are read from toasts, from startedActivity() and from the codes
 * backend issued. loginAnswer calls the login service directly, so a test can check what the
 * server now accepts apart from the UI.
 */
package com.quanebex.usercenter

import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.quanebex.iot.AppTest
import com.rensatra.usercenter.data.impl.UserServiceImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

class RegisterTest : AppTest() {
    private val main = "com.quanebex.mainlib.mvp.activity.MainActivity"
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the register (or, with [forgot], the reset) screen from the sign-in screen's link. */
    private fun open(forgot: Boolean = false): RegisterActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(if (forgot) R.id.mTvForgetPassword else R.id.mTvRegister)!!.performClick()
        // The intent the link started is handed to the new screen, and that intent is the only
        // input that differs between the register and reset cases below.
        return Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun RegisterActivity.edit(id: Int) = findViewById<EditText>(id)!!
    private fun RegisterActivity.button(id: Int) = findViewById<Button>(id)!!

    /** clickWithTrigger drops a second tap on the same view within 500 ms. */
    private fun tap(view: View) {
        // 510 ms is 10 ms past that window, so back-to-back taps on the same view all count, at
        // the cost of half a second per tap.
        Thread.sleep(510)
        view.performClick()
    }

    /** Asks for a code for [phone] and waits for the stand-in's answer; returns the code it issued. */
    private fun RegisterActivity.getCode(phone: String): String {
        edit(R.id.mEtUsername).setText(phone)
        tap(button(R.id.mBtnCode))
        // This toast marks a successful code request. The code is then read from backend, and the
        // !! fails the test if none was issued for this phone.
        waitUntil("code sent") { ShadowToast.getTextOfLatestToast() == "发送成功" }
        return backend.lastCode(phone)!!
    }

    /**
     * Returns the raw response body as text. Callers look for the exact substring "success":true,
     * so it must appear without spaces around the colon.
     */
    private fun loginAnswer(phone: String, password: String) =
        UserServiceImpl().login(hashMapOf("userName" to phone, "password" to password, "type" to "mobile")).blockingFirst().string()

    @Test
    fun registerWithCodeSignsInAndOpensMain() {
        val screen = open()
        val code = screen.getCode("13700040001")
        val codeButton = screen.button(R.id.mBtnCode)
        assertFalse(codeButton.isEnabled)
        assertEquals("60s", codeButton.text.toString())
        // The countdown reads 60s right after sending and 30s after 30 s of main-looper time.
        // Another 31 s makes 61 s in all, past the 60, so the button reads 重新发送 and works again.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
        assertEquals("30s", codeButton.text.toString())
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS)
        assertEquals("重新发送", codeButton.text.toString())
        assertTrue(codeButton.isEnabled)

        screen.edit(R.id.mEtVerificationCode).setText(code)
        screen.edit(R.id.mEtPassword).setText("new12345")
        // The agreement box starts unticked, as registerChecksAnswer shows, so one click ticks it.
        screen.findViewById<View>(R.id.mFLCheckbox)!!.performClick()
        tap(screen.button(R.id.mBtnRegister))
        var started: String? = null
        waitUntil("main screen") { started = startedActivity(); started != null }
        assertEquals(main, started)
        assertTrue(screen.isFinishing)
        // Signing in with the new password shows that the account really exists on the server, not
        // only that the UI moved on.
        assertTrue(loginAnswer("13700040001", "new12345").contains("\"success\":true"))
    }

    @Test
    fun registerChecksAnswer() {
        // The checks come in this order: empty phone, malformed phone, server refusal for a
        // registered phone, password rule, agreement box, then the server's code check. Each step
        // fixes only what the step before complained about.
        val screen = open()
        val codeButton = screen.button(R.id.mBtnCode)
        tap(codeButton)
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast())
        screen.edit(R.id.mEtUsername).setText("1380013")
        tap(codeButton)
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        assertTrue(codeButton.isEnabled)

        // a phone already registered: the stand-in's message, and the button works again
        screen.edit(R.id.mEtUsername).setText(PHONE)
        tap(codeButton)
        waitUntil("server's message") { ShadowToast.getTextOfLatestToast() == "该手机号已注册" }
        assertTrue(codeButton.isEnabled)

        // No code was ever requested for this fresh phone, so 123456 is refused once the local
        // checks pass.
        screen.edit(R.id.mEtUsername).setText("13700040002")
        screen.edit(R.id.mEtVerificationCode).setText("123456")
        val register = screen.button(R.id.mBtnRegister)
        // abc123 has six characters and abcdefgh is eight letters with no digit. Both get the
        // password_regular message, while abc12345 below passes it, and the assertion message
        // names the failing value.
        for (bad in listOf("abc123", "abcdefgh")) {
            screen.edit(R.id.mEtPassword).setText(bad)
            tap(register)
            assertEquals(bad, screen.getString(R.string.password_regular), ShadowToast.getTextOfLatestToast())
        }
        screen.edit(R.id.mEtPassword).setText("abc12345")
        tap(register)
        assertEquals("请同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast())

        // a wrong code: the stand-in refuses, nothing opens, the button works again
        screen.findViewById<View>(R.id.mFLCheckbox)!!.performClick()
        tap(register)
        waitUntil("server's message") { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertTrue(register.isEnabled)
        assertNull(startedActivity())
    }

    @Test
    fun forgottenPasswordIsResetAndSignsIn() {
        // The account is made through the service rather than the UI: a code is requested, then
        // the code backend issued is sent with register and the password old12345.
        val users = UserServiceImpl()
        users.getVerificationCode("13700040003").blockingFirst()
        users.register(hashMapOf("phone" to "13700040003", "password" to "old12345",
            "captcha" to backend.lastCode("13700040003")!!)).blockingFirst()

        val screen = open(forgot = true)
        assertEquals(screen.getString(R.string.login_activity_forget_password),
            screen.findViewById<TextView>(R.id.mTvTitle)!!.text.toString())
        // Reset mode hides the agreement text, and the reset below is sent without ticking the
        // box.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.mTvAgreement)!!.visibility)
        val code = screen.getCode("13700040003")
        screen.edit(R.id.mEtVerificationCode).setText(code)
        screen.edit(R.id.mEtPassword).setText("new67890")
        tap(screen.button(R.id.mBtnRegister))
        var started: String? = null
        waitUntil("main screen") { started = startedActivity(); started != null }
        assertEquals(main, started)
        assertTrue(loginAnswer("13700040003", "new67890").contains("\"success\":true"))
        assertFalse(loginAnswer("13700040003", "old12345").contains("\"success\":true"))
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        val screen = open()
        val text = screen.findViewById<TextView>(R.id.mTvAgreement)!!
        val spanned = text.text as Spanned
        // getSpans gives no guaranteed order, so the links are sorted by where they start in the
        // text.
        val links = spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
            .sortedBy { spanned.getSpanStart(it) }
        assertEquals(listOf("用户协议书", "隐私政策"),
            links.map { spanned.subSequence(spanned.getSpanStart(it), spanned.getSpanEnd(it)).toString() })
        val pages = links.map { link ->
            link.onClick(text)
            // Each click is followed at once by nextStartedActivity, which removes that intent, so
            // the pages line up with the links in order.
            val page: Intent = shadowOf(app).nextStartedActivity!!
            assertEquals("com.quanebex.mainlib.mvp.activity.AgreementActivity", page.component!!.className)
            page.getStringExtra("title") to page.getStringExtra("url")!!
        }
        assertEquals("用户协议", pages[0].first)
        assertTrue(pages[0].second.endsWith("agreement.html"))
        assertEquals("隐私政策", pages[1].first)
        assertTrue(pages[1].second.endsWith("secret.html"))
    }
}
