/*
 * Boots the app under Robolectric as a device launch would: it stores a server address in the
 * "baseUrl" preference, has the network layer take it up, then starts whichever activity the
 * package's launch intent names. After the main looper drains, show walks the window's view tree
 * and prints each visible text. The decor view is then laid out at a fixed 720x1280 and drawn into
 * a PNG file. The printed "Server" line shows BaseUrls.base_url after the network calls, so it
 * confirms which address took effect.
 */
package com.quanebex.iot

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.quanebex.baselib.network.BaseUrls
import com.quanebex.baselib.network.RetrofitFactory
import com.quanebex.baselib.network.RetrofitFactoryFile
import com.quanebex.baselib.utils.SPUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app in its host, Robolectric: the manifest's launcher screen, with the "baseUrl" setting
 * pointing at a running stand-in backend (-Dapp.baseUrl, default http://127.0.0.1:8099/). Prints what
 * the first screen shows and writes it to target/screenshots/first-screen.png. Run by the README's
 * start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // what the server-address screen does
        SPUtils.getInstance().put("baseUrl", System.getProperty("app.baseUrl", "http://127.0.0.1:8099/"))
        BaseUrls().changeBaseUrl()
        RetrofitFactory.getInstance().restoreRetrofit()
        RetrofitFactoryFile.getInstance().restoreRetrofit()

        // The !! fails at once if the manifest declares no launcher activity. Loading the class by
        // reflection means the first screen is whatever the manifest names, not a fixed class.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(launch.component!!.className) as Class<out Activity>
        // setup runs create, start and resume. Idling the main looper afterwards runs work the
        // screen posted during start-up, so the printout includes it.
        val activity = Robolectric.buildActivity(screen, launch).setup().get()
        ShadowLooper.idleMainLooper()
        println("Server: ${BaseUrls.base_url}")
        println("First screen: ${screen.name}")
        show(activity.window.decorView)

        val root = activity.window.decorView
        // EXACTLY specs force the view tree to the same 720x1280 size as the bitmap it is drawn
        // into.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The "screenshot.dir" system property overrides the output folder, and mkdirs creates it
        // when absent.
        val out = File(System.getProperty("screenshot.dir", "target/screenshots"), "first-screen.png")
        out.parentFile!!.mkdirs()
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
    }

    /**
     * Walks the tree depth first. An invisible view returns before its children are visited, so
     * its whole subtree is skipped. An EditText with empty text prints its hint in parentheses, so
     * an empty field with hint "Password" prints "(Password)". Views without an id are labelled by
     * their class's simple name.
     */
    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            val text = view.text?.toString().orEmpty()
            val hint = if (view is EditText && text.isEmpty()) view.hint?.toString().orEmpty() else ""
            if (text.isNotBlank() || hint.isNotBlank()) {
                val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else view.javaClass.simpleName
                println("  $id: ${text.ifBlank { "($hint)" }}")
            }
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
