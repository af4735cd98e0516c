/*
 * Signs in through the login screen's own fields and button with the seeded phone and password. It
 * polls until the app has started some activity, then checks that this activity is the main
 * screen.
 */
package com.quanebex.iot

import android.widget.EditText
import com.quanebex.usercenter.LoginActivity
import com.quanebex.baselib.utils.SPStaticUtils
import com.quanebex.usercenter.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class LaunchTest : AppTest() {
    @Test
    fun signInWithRightPasswordOpensMain() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.mEtUsername)!!.setText(PHONE)
        login.findViewById<EditText>(R.id.mEtPassword)!!.setText(PASSWORD)
        login.findViewById<android.view.View>(R.id.mBtnLogin)!!.performClick()
        var started: String? = null
        waitUntil("main screen") { started = startedActivity(); started != null }
        assertEquals("com.quanebex.mainlib.mvp.activity.MainActivity", started)
    }
}
