/*
 * Parcelable weather snapshot for one city, in which every field is a nullable string.
 */
package com.quanebex.mainlib.data.domain

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Weather(
    val cityName: String?,
    val humidity: String?,
    val quality: String?,
    val temperature: String?,
    val info: String?
) : Parcelable
