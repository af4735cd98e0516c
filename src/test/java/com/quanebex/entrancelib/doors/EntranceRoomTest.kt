/*
 * Drives EntranceRoomActivity against the server the tests talk to. The QR is checked by asking
 * that server whether the image address given to Glide still answers 200, and a refresh must
 * produce a new address while the old one stops answering. The visitor row is controlled through
 * the permission table in the local database, and clicks are judged by the next activity started.
 */
package com.quanebex.entrancelib.doors

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.quanebex.baselib.dao.AppDataBase
import com.quanebex.baselib.data.domain.PermissionDTO
import com.quanebex.entrancelib.R
import com.quanebex.entrancelib.mvp.activity.entrance.EntranceRoomActivity
import com.quanebex.entrancelib.mvp.activity.entrance.OpenDoorActivity
import com.quanebex.entrancelib.mvp.activity.entrance.VisitorAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.HttpURLConnection
import java.net.URL

/** EntranceRoomActivity: the open-code QR, the visitor row and the door-list row. */
class EntranceRoomTest : DoorScreens() {

    /** The address of the image the QR view asked Glide for (the request kept in the view's tag). */
    private fun requested(room: EntranceRoomActivity): Any? {
        // A new target over the same ImageView reads the Glide request the screen stored in the
        // view's tag. It is null until the screen has asked for an image.
        val request = DrawableImageViewTarget(room.findViewById<ImageView>(R.id.mIVQr)!!).request ?: return null
        // The request's private model field holds what was passed to load(), here the QR address
        // as a string.
        return request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request)
    }

    /** Whether the stand-in serves [qr], an open-code picture's address: it does while that code is valid. */
    private fun validOnServer(qr: Any?): Boolean =
        (URL(qr as String).openConnection() as HttpURLConnection).run { responseCode.also { disconnect() } } == 200

    @Test
    fun showsTheOpenCodeQrAndFetchesItAgainOnRefresh() {
        val room = open(EntranceRoomActivity::class.java)
        waitUntil("the QR") { requested(room) != null }
        val first = requested(room)
        assertTrue(validOnServer(first))

        room.findViewById<View>(R.id.mTvRefresh)!!.performClick()
        // Waits for a different address, not just any address, so that the checks below see the
        // refreshed code.
        waitUntil("the refreshed QR") { requested(room) != first }
        assertTrue(validOnServer(requested(room)))
        // The old code must stop being served once the new one has been issued.
        assertFalse(validOnServer(first))
    }

    @Test
    fun visitorRowShowsOnlyWithTheVisitorAccessPermissionAndOpensTheVisitorScreen() {
        val dao = AppDataBase.getInstance(app).permissionDao()
        fun visitorRow(room: EntranceRoomActivity) = room.findViewById<View>(R.id.mRLVisitor)!!
        // Starts from an empty permission table. Each step opens a new screen, so the row's
        // visibility reflects the rows inserted so far.
        dao.deleteAll()
        assertEquals(View.GONE, visitorRow(open(EntranceRoomActivity::class.java)).visibility)
        // A permission with another code must not show the row. Only visitorAccess does, as the
        // next step shows.
        dao.insertAll(PermissionDTO("p11", "entrance"))
        assertEquals(View.GONE, visitorRow(open(EntranceRoomActivity::class.java)).visibility)
        dao.insertAll(PermissionDTO("p21", "visitorAccess"))
        val room = open(EntranceRoomActivity::class.java)
        assertEquals(View.VISIBLE, visitorRow(room).visibility)
        visitorRow(room).performClick()
        assertEquals(VisitorAuthActivity::class.java.name, started(room)?.component?.className)
    }

    @Test
    fun doorListRowOpensTheDoorLists() {
        val room = open(EntranceRoomActivity::class.java)
        room.findViewById<View>(R.id.mRLOpenDoor)!!.performClick()
        assertEquals(OpenDoorActivity::class.java.name, started(room)?.component?.className)
    }
}
