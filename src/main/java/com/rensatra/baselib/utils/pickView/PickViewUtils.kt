package com.rensatra.baselib.utils.pickView

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import java.util.Calendar

/**
 * Date and time picking with the platform's pickers.
 */
object PickViewUtils {

    /**
     * Shows a date picker starting at [calendar], then a time picker when hour or minute is
     * wanted, and gives the picked moment to [callBack].
     * @param type which fields are picked: year, month, day, hour, minute, second. Fields that
     * are not picked are taken as 0 (the time) or from [calendar] (the date).
     */
    fun getDate(activity: Activity, calendar: Calendar, callBack: PickViewDateCallBack, type: BooleanArray) {
        val pickHour = type.getOrElse(3) { false }
        val pickMinute = type.getOrElse(4) { false }
        val picked = calendar.clone() as Calendar
        if (!pickHour) picked.set(Calendar.HOUR_OF_DAY, 0)
        if (!pickMinute) picked.set(Calendar.MINUTE, 0)
        if (!type.getOrElse(5) { false }) picked.set(Calendar.SECOND, 0)
        picked.set(Calendar.MILLISECOND, 0)
        val pickTime = pickHour || pickMinute
        DatePickerDialog(activity, { _, year, month, day ->
            picked.set(year, month, day)
            if (pickTime) {
                TimePickerDialog(activity, { _, hour, minute ->
                    picked.set(Calendar.HOUR_OF_DAY, hour)
                    picked.set(Calendar.MINUTE, minute)
                    callBack.onCallBack(picked.time)
                }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), true).show()
            } else {
                callBack.onCallBack(picked.time)
            }
        }, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH)).show()
    }
}
