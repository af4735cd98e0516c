package com.quanebex.iot

import android.app.Activity
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.quanebex.baselib.network.BaseUrls
import com.quanebex.baselib.network.RetrofitFactory
import com.quanebex.baselib.network.RetrofitFactoryFile
import com.quanebex.baselib.utils.SPStaticUtils
import com.quanebex.baselib.utils.SPUtils
import com.rensatra.usercenter.data.impl.UserServiceImpl
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import standin.Backend
import java.util.concurrent.TimeUnit

/**
 * Base of the tests that run the app against the stand-in backend, started in-process on a free port:
 * the "baseUrl" setting points at it, as the server-address screen does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        val backend: Backend by lazy { Backend.start("127.0.0.1", 0) }
        const val PHONE = "13800138000"
        const val PASSWORD = "abc12345"
    }

    @Before
    fun pointAtBackend() {
        SPStaticUtils.clear()
        SPUtils.getInstance().put("baseUrl", backend.url())
        BaseUrls().changeBaseUrl()
        RetrofitFactory.getInstance().restoreRetrofit()
        RetrofitFactoryFile.getInstance().restoreRetrofit()
    }

    @After
    fun resetRouter() {
        ARouter.getInstance().destroy()
    }

    /** Signs in through the app's own service, which stores the session cookie. */
    fun signIn(phone: String = PHONE, password: String = PASSWORD) {
        UserServiceImpl().login(hashMapOf("userName" to phone, "password" to password, "type" to "mobile")).blockingFirst()
    }

    /** Runs the main looper until [done] holds: requests run on Rx's io threads and post back to it. */
    fun waitUntil(what: String = "condition", timeoutMs: Long = 8000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Like waitUntil, but lets the fake clock run too (refresh animations, delayed posts). */
    fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** The activity the app started last, as Robolectric saw it. */
    fun startedActivity(): String? =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    fun <T : Activity> T.idle(): T = also { ShadowLooper.idleMainLooper() }
}
