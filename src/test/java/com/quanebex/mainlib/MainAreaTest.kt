package com.quanebex.mainlib

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quanebex.baselib.data.domain.User
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.utils.SPStaticUtils
import com.quanebex.iot.AppTest
import com.quanebex.mainlib.data.impl.MainServiceImpl
import com.rensatra.usercenter.data.impl.UserServiceImpl
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicInteger

/** Base of the main-screen tests: a fresh account per test where the test changes what the stand-in holds. */
abstract class MainAreaTest : AppTest() {

    companion object {
        private val serial = AtomicInteger((System.nanoTime() % 100000).toInt())
    }

    /** Registers and signs in a new account (so shared seed accounts stay as they are); returns its phone. */
    fun freshAccount(password: String = "new12345"): String {
        val phone = "137" + (10000000 + serial.incrementAndGet()).toString()
        val users = UserServiceImpl()
        users.getVerificationCode(phone).blockingFirst()
        users.register(hashMapOf("phone" to phone, "password" to password, "captcha" to backend.lastCode(phone)!!)).blockingFirst()
        signIn(phone, password)
        return phone
    }

    /** The signed-in user as the stand-in holds it. */
    fun serverUser(): User =
        JsonUtils.json2NormalObject(MainServiceImpl().getUserInfo().blockingFirst().string(), User::class.java)!!.obj!!

    /** Caches the signed-in user as the main screen does ("userInfo"). */
    fun cacheUser() = SPStaticUtils.put("userInfo", JsonUtils.object2Json(serverUser()))

    fun cachedUser(): User = JsonUtils.json2Any(SPStaticUtils.getString("userInfo"), User::class.java)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun View.text(id: Int): String = findViewById<TextView>(id)!!.text.toString()

    fun View.find(text: String): TextView? {
        if (this is TextView && this.text.toString() == text) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(text)?.let { return it }
        return null
    }

    /** Clicks the item showing [text] in the dialog shown last. */
    fun clickInDialog(text: String) {
        ShadowDialog.getLatestDialog()!!.window!!.decorView.find(text)!!.performClick()
    }
}
