package com.quanebex.rules

import com.quanebex.clpc.MVP.main.presenter.MainPresenter
import com.quanebex.clpc.MVP.main.presenter.MeFragmentPresenter
import com.quanebex.iot.AppTest
import com.quanebex.mainlib.mvp.presenter.AboutUsPresenter
import org.junit.Assert.assertEquals
import org.junit.Test

/** isUpdate as MainActivity (MainPresenter), MeFragment (MeFragmentPresenter) and AboutUsActivity (AboutUsPresenter) use it. */
class UpdateVersionTest : AppTest() {

    @Test
    fun onlyANewerWebVersionOfTheSameShapeIsAnUpdate() {
        val cases = listOf(
            Triple("1.2.3", "1.3.0", true),    // first differing part decides
            Triple("1.2.9", "1.2.10", true),   // numerically, not as text
            Triple("1.9.9", "2.0.0", true),
            Triple("2.0.0", "1.9.9", false),   // web older
            Triple("1.3.0", "1.2.9", false),
            Triple("1.2.3", "1.2.3", false),   // equal
            Triple("1.2", "1.2.3", false),     // different part counts
            Triple("1", "2", false)            // web version without a dot
        )
        val checks = listOf<Pair<String, (String, String) -> Boolean>>(
            "MainPresenter" to MainPresenter()::isUpdate,
            "MeFragmentPresenter" to MeFragmentPresenter()::isUpdate,
            "AboutUsPresenter" to AboutUsPresenter()::isUpdate
        )
        for ((name, isUpdate) in checks) for ((local, web, expected) in cases) {
            assertEquals("$name local $local web $web", expected, isUpdate(local, web))
        }
    }
}
