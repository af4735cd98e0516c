package com.quanebex.mainlib.data.domain

/**
 * Reverse-geocoder answer: status "OK" and result.addressComponent.city.
 */
data class CityBean(val status: String?, val result: Result?) {
    data class Result(val addressComponent: AddressComponent?)
    data class AddressComponent(val city: String?)
}
