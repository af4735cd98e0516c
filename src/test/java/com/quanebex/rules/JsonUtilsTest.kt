/*
 * Feeds JsonUtils answers shaped like the server wrapper (message with code, success, data) and
 * checks that each parse call fills its wrapper using the element class it is given. Code "100004"
 * marks an expired session: the parse returns null, shows a toast and opens LoginActivity, and
 * ExceptionHelper's static lastReLogin keeps requests that fail together from opening more than
 * one sign-in screen. Input whose top level is not a JSON object gives null.
 */
package com.quanebex.rules

import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.entrancelib.data.domain.Area
import com.quanebex.iot.AppTest
import com.rensatra.baselib.rx.ExceptionHelper
import com.rensatra.usercenter.data.protocol.AppUpdateInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

class JsonUtilsTest : AppTest() {

    /**
     * success is true only for code "0", matching how a successful answer looks.
     */
    private fun answer(code: String, data: String) =
        """{"message":{"code":"$code","message":"m"},"success":${code == "0"},"data":$data}"""

    @Test
    fun parsesTheWrappersWithTheirElementClass() {
        // json2NormalObject places the data object in obj.
        val update = JsonUtils.json2NormalObject(answer("0", """{"version":"1.2.3","forceUpdate":"1"}"""), AppUpdateInfo::class.java)!!
        assertTrue(update.success)
        assertEquals("1.2.3", update.obj!!.version)
        assertEquals("1", update.obj!!.forceUpdate)

        // json2PageList reads the paging numbers and turns each list element, including the nested
        // params, into a LightDevice.
        val page = JsonUtils.json2PageList(answer("0",
            """{"total":11,"pages":2,"pageNum":1,"pageSize":10,"list":[{"pointDeviceId":"l1","isCollect":true,"params":[{"name":"开","code":"1"}]}]}"""),
            LightDevice::class.java)!!
        assertEquals(listOf(11, 2, 1), listOf(page.obj!!.total, page.obj!!.pages, page.obj!!.pageNum))
        val light = page.obj!!.list[0]
        assertEquals("l1", light.pointDeviceId)
        assertTrue(light.isCollect)
        assertEquals("开", light.params!![0].name)

        // json2List reads a data array of Area elements, nested nodes included.
        val areas = JsonUtils.json2List(answer("0", """[{"id":"a1","nodes":[{"id":"n1","name":"大厅"}]}]"""), Area::class.java)!!
        assertEquals("大厅", areas.obj!![0].nodes!![0].name)
    }

    /**
     * The field is private and static, so reflection sets it to 0 on the class to clear the last
     * sign-in time.
     */
    private fun forgetLastSignInScreen() =
        ExceptionHelper::class.java.getDeclaredField("lastReLogin").apply { isAccessible = true }.setLong(null, 0L)

    @Test
    fun expiredSessionIsDroppedAndLeadsToOneSignInScreen() {
        // Starting from 0 makes the first expired answer open the sign-in screen rather than being
        // held back by an earlier test.
        forgetLastSignInScreen()
        // The data is well formed, yet the expired code alone makes the parse return null.
        val expired = answer("100004", """{"version":"9.9.9"}""")
        assertNull(JsonUtils.json2NormalObject(expired, AppUpdateInfo::class.java))
        // Idling the main looper lets the toast and the activity start run.
        ShadowLooper.idleMainLooper()
        assertEquals("com.quanebex.usercenter.LoginActivity", startedActivity())
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
        // Several requests failing together lead to a single sign-in screen.
        assertNull(JsonUtils.json2PageList(answer("100004", "null"), LightDevice::class.java))
        assertNull(JsonUtils.json2List(answer("100004", "[]"), Area::class.java))
        ShadowLooper.idleMainLooper()
        // Neither later failure opened another screen, because one was opened moments before.
        assertNull(startedActivity())
        // The field is cleared again so later tests are not throttled by this one.
        forgetLastSignInScreen()
    }

    @Test
    fun inputThatIsNotAnObjectGivesNull() {
        // A bare array without the wrapper object is rejected.
        assertNull(JsonUtils.json2List("""[{"id":"a1"}]""", Area::class.java))
        assertNull(JsonUtils.json2PageList("<html>502</html>", LightDevice::class.java))
        // json2StringArray also needs the wrapper object, so a bare array of strings gives null.
        assertNull(JsonUtils.json2StringArray("[\"a\"]"))
        assertNull(JsonUtils.json2List("{not json}", Area::class.java))
        assertNull(JsonUtils.json2NormalObject("", AppUpdateInfo::class.java))
        assertNull(JsonUtils.json2NormalObject("[1,2]", AppUpdateInfo::class.java))
    }
}
