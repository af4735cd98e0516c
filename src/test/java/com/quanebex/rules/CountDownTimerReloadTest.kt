/*
 * Drives a CountDownTimerReload subclass on Robolectric's paused main looper, where each advance
 * runs only the callbacks due within that time, and records a copy of every tick's map of observer
 * id to remaining time plus a count of finishes. The tests check how each observer counts down and
 * drops out, when the finish comes, and what cancel, removeAll and destroy leave usable.
 */
package com.quanebex.rules

import com.quanebex.baselib.utils.TimeDown.CountDownTimerReload
import com.quanebex.iot.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class CountDownTimerReloadTest : AppTest() {

    private class Recorder(total: Long) : CountDownTimerReload(total, 1000) {
        val ticks = mutableListOf<Map<Int, Long>>()
        var finished = 0
        /**
         * The map is copied so a recorded tick keeps its entries even if the timer later changes
         * the map it passed in.
         */
        override fun onTick(time: HashMap<Int, Long>) { ticks += HashMap(time) }
        override fun onFinish() { finished++ }
    }

    private fun advance(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    @Test
    fun eachObserverCountsDownAndTheLastOneGoneFinishes() {
        val timer = Recorder(10_000)
        timer.addObserver(1, 2500)
        timer.addObserver(2, 1200)
        timer.start()
        // Zero time is enough for the first tick, so start posts it without waiting a full
        // interval.
        advance(0)
        // One interval is already taken off: 2500 - 1000 = 1500, and 1200 - 1000 = 200, which is
        // below a second and shows as 0.
        assertEquals(listOf(mapOf(1 to 1500L, 2 to 0L)), timer.ticks)  // first tick at once; under a second shows 0
        advance(1000)
        // Observer 1 drops from 1500 to 500, which also shows as 0, and observer 2, already shown
        // at 0, is gone from the map.
        assertEquals(mapOf(1 to 0L), timer.ticks.last())                // a shown 0 goes on the next tick
        advance(1000)
        assertEquals(emptyMap<Int, Long>(), timer.ticks.last())
        assertEquals(0, timer.finished)
        // The finish comes one interval after the first empty map, not together with it.
        advance(1000)
        assertEquals(1, timer.finished)
        // Once finished, no further ticks arrive, even long past the timer's total.
        advance(5000)
        assertEquals(3, timer.ticks.size)
        assertEquals(1, timer.finished)
    }

    @Test
    fun cancelStopsRemoveAllKeepsItUsableDestroyDoesNot() {
        val timer = Recorder(10_000)
        timer.addObserver(1, 9000)
        timer.start()
        advance(0)
        // After cancel, three more seconds add no tick to the one already recorded.
        timer.cancel()
        advance(3000)
        assertEquals(1, timer.ticks.size)

        // removeAll empties the observers but keeps the timer usable, so the same instance can
        // take a new observer and start again.
        timer.removeAll()
        assertEquals(0, timer.getMapSize())
        timer.addObserver(3, 3000)
        timer.start()
        advance(0)
        assertEquals(mapOf(3 to 2000L), timer.ticks.last())

        timer.destroy()
        advance(3000)
        assertEquals(2, timer.ticks.size)
        // After destroy the timer stops ticking, and adding an observer throws.
        assertThrows(NullPointerException::class.java) { timer.addObserver(4, 1000) }

        // With a total of 0, start finishes at once, before the looper runs, and no tick is ever
        // posted.
        val none = Recorder(0)
        none.addObserver(1, 5000)
        none.start()
        assertEquals(1, none.finished)
        advance(1000)
        assertEquals(0, none.ticks.size)
    }

    @Test
    fun anObserverOutlastingTheTimerKeepsTheIntervalWhateverItsId() {
        val timer = Recorder(2000)
        timer.addObserver(1000, 5000)   // an id outside the cached small integers
        System.gc()
        timer.start()
        advance(0)
        assertEquals(mapOf(1000 to 4000L), timer.ticks.last())
        advance(2000)                   // the timer's own time is up; ticks stay a second apart
        assertEquals(mapOf(1000 to 2000L), timer.ticks.last())
        assertEquals(0, timer.finished)
        // The observer still has time left when the timer's own 2000 ms run out, so the finish
        // waits for that observer.
        advance(3000)
        assertEquals(1, timer.finished)
    }
}
