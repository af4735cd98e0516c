/*
 * Loads the home screen's data and hands it to HomeFragmentView. Each fetch method sends one
 * request through MainServiceImpl, parses the raw body with JsonUtils and calls a view success
 * method or onError depending on the parsed success flag. Weather depends on location: getLocation
 * registers locationListener, and each fix goes through showLocation to updateCity. updateCity
 * reverse-geocodes the coordinates, stores the name in the shared city field and then calls
 * getWeather. Most failures along that chain still call getWeather with whatever city already
 * holds.
 */
package com.quanebex.mainlib.mvp.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

import com.rensatra.baselib.data.domain.NormalObject
import com.rensatra.baselib.ext.execute
import com.rensatra.baselib.rx.BaseObserver
import com.quanebex.baselib.data.domain.Entrance
import com.quanebex.baselib.data.domain.LightDevice
import com.quanebex.baselib.network.BaseService
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.network.RetrofitFactory
import com.quanebex.baselib.network.domain.ListObject
import com.quanebex.baselib.network.domain.PageListObject
import com.quanebex.baselib.network.domain.RequestData
import com.quanebex.baselib.ui.base.BasePresenter
import com.quanebex.mainlib.R
import com.quanebex.mainlib.data.domain.CityBean
import com.quanebex.mainlib.data.domain.HomeOperate
import com.quanebex.mainlib.data.domain.Weather
import com.quanebex.mainlib.data.impl.MainServiceImpl
import com.quanebex.mainlib.mvp.view.HomeFragmentView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

class HomeFragmentPresenter : BasePresenter<HomeFragmentView>() {
    private val service: MainServiceImpl = MainServiceImpl()
    /**
     * City sent by getWeather. It starts at a fixed default and is overwritten only by updateCity
     * when a lookup yields a city name, so it keeps the last resolved value.
     */
    private var city: String = "杭州"

    fun getOpenCode() {

        service.getOpenCode().execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                // The body is read once into a string. A body JsonUtils cannot parse gives a null
                // result and no view call at all.
                val result: NormalObject<Entrance>? = JsonUtils.json2NormalObject(t.string(), Entrance::class.java)
                if (result != null) {
                    // onSuccess is reached only when both success and a non-null obj hold. A
                    // success with a null obj goes to onError with the response message.
                    if (result.success && result.obj != null) {
                        mView.onSuccess(result.obj)
                    } else {
                        mView.onError(result.message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }

        }, mProvider)

    }

    fun getWeather() {

        service.getWeather(city).execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                val result: NormalObject<Weather>? = JsonUtils.json2NormalObject(t.string(), Weather::class.java)
                if (result != null) {
                    // Unlike getOpenCode, a success with a null obj is still passed on, so
                    // showWeather must accept null.
                    if (result.success) {
                        mView.showWeather(result.obj)
                    } else {
                        mView.onError(result.message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }

        }, mProvider)

    }

    fun getHomeOperate() {

        service.getHomeOperate().execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                val result: ListObject<HomeOperate>? = JsonUtils.json2List(t.string(), HomeOperate::class.java)
                if (result != null) {
                    if (result.success) {
                        // A successful but null or empty list makes no view call. Only a failed
                        // response triggers getOperateFailure, followed by onError.
                        if (!result.obj.isNullOrEmpty()) {
                            mView.onSuccess(result.obj)
                        }
                    } else {
                        mView.getOperateFailure()
                        mView.onError(result.message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }

        }, mProvider)

    }

    fun getHomeVideo() {
        val headMap = HashMap<String, Any>()
        val bodyMap = HashMap<String, Any>()
        // The page header "1-4" matches currentPage 1 and pageSize 4 in the body, so the request
        // asks for the first four devices.
        headMap["page"] = "1-4"
        bodyMap["systemCode"] = "VSCS"
        bodyMap["currentPage"] = 1
        bodyMap["pageSize"] = 4
        val request: RequestData = RequestData(bodyMap, headMap)
        service.getHomeVideo(request).execute(object : BaseObserver<ResponseBody>(mView) {
            override fun onNext(t: ResponseBody) {
                super.onNext(t)
                val result: PageListObject<LightDevice>? = JsonUtils.json2PageList(t.string(), LightDevice::class.java)
                if (result != null) {
                    if (result.success) {
                        // The view gets the page's list, or null when the page object is missing.
                        // A failure also sends null before the error, so the view is updated on
                        // both paths.
                        mView.showVideo(if (result.obj != null) result.obj.list else null)
                    } else {
                        mView.showVideo(null)
                        mView.onError(result.message.message)
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
            }

        }, mProvider)

    }

    /**
     * wd is the latitude and jd the longitude, in the order showLocation passes them, and they go
     * into the location parameter in that order.
     */
    fun updateCity(wd: String, jd: String) {

        RetrofitFactory.getInstance().create(BaseService::class.java)
            .get("http://api.map.baidu.com/geocoder?output=json&location=$wd,$jd&key=\"YOUR_BAIDU_MAP_KEY")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .unsubscribeOn(AndroidSchedulers.mainThread())
            .compose((mContext as RxAppCompatActivity).bindToLifecycle())
            .subscribe(object : Observer<ResponseBody> {
                override fun onNext(result: ResponseBody) {
                    val json: String = result.string()
                    // A body containing "html" returns early, so neither city nor the weather is
                    // updated.
                    if (json.contains("html")) {
                        return
                    }
                    val cityBean: CityBean? = JsonUtils.json2Any(json, CityBean::class.java)
                    // With status "OK" but no city in the result, let does not run and no weather
                    // fetch happens. Any other status fetches the weather for the current city.
                    if (cityBean?.status == "OK") {
                        cityBean.result?.addressComponent?.city?.let {
                            city = it
                            // The check is contains but removeSuffix strips only the end. For
                            // example, a name ending in 市 is stored without it, while a 市
                            // elsewhere in the name stays.
                            if (city.contains("市")) {
                                city = city.removeSuffix("市")
                            }

                            // Weather is fetched here after a city is resolved. A failed or
                            // non-OK lookup leaves city unchanged and fetches the weather for it.
                            getWeather()
                        }
                    } else {
                        getWeather()
                    }
                }

                override fun onComplete() {

                }

                // A failed lookup still fetches the weather for the last stored city.
                override fun onError(e: Throwable) {
                    getWeather()
                }

                override fun onSubscribe(d: Disposable) {
                }
            })

    }



    /**
     * The lint check is suppressed, so the caller must already hold location permission, or the
     * platform throws SecurityException when updates are requested. getProviders(true) returns
     * only enabled providers.
     */
    @SuppressLint("MissingPermission")
    fun getLocation(activity: Activity) : LocationManager {
        //获取地理位置管理器
        val locationManager: LocationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        //获取所有可用的位置提供器
        val providers: List<String> = locationManager.getProviders(true)

        // GPS or the network provider must be enabled. Otherwise weather is fetched for the
        // current city. If neither has a last known fix, updates are requested from an enabled one
        // and the first fix fetches the weather.
        if (providers.contains(LocationManager.GPS_PROVIDER) || providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果可有GPS提供器可用，则使用
            if (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) != null) {
                // GPS is used when it has a cached fix. Updates with a 3000 ms minimum interval
                // and a 1 m minimum distance feed locationListener, and the cached fix is handled
                // at once so the weather does not wait for the first update.
                locationManager
                    .requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 1F, locationListener)
                val location: Location? = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                location?.run { showLocation(this) }

            } else if (locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                // Same as the GPS branch, but with the network provider, reached only when GPS has
                // no cached fix.
                locationManager
                    .requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 1F, locationListener)
                val location: Location? = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                location?.run { showLocation(this) }
            } else {
                // With no cached fix anywhere, GPS is preferred if enabled. Otherwise the outer
                // check guarantees the network provider is enabled.
                val provider = if (providers.contains(LocationManager.GPS_PROVIDER)) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
                locationManager.requestLocationUpdates(provider, 3000, 1F, locationListener)
            }
        } else {
            getWeather()
        }

        return locationManager

    }


    //创建位置监听器
    var locationListener: LocationListener = object : LocationListener {

        //位置发生改变后调用
        override fun onLocationChanged(location: Location) {
            // Every fix, the first and each later one, goes to showLocation, so each update starts
            // a new reverse-geocode request and weather fetch.
            showLocation(location)

        }

        //provider的在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }

        //provider被enable时触发此函数，比如GPS被打开
        override fun onProviderEnabled(provider: String) {
        }

        //provider被disable时触发此函数，比如GPS被关闭
        override fun onProviderDisabled(provider: String) {
        }

    }



    private fun showLocation(location: Location) {
        val locationStr: String = """
            纬度：${location.latitude}
            经度：${location.longitude}
            """.trimIndent()
        // Passes latitude first and longitude second, matching updateCity's wd and jd.
        updateCity(location.latitude.toString() + "", "" + location.longitude)

    }


    /**
     * Builds a fresh list of three fixed entries on each call, pairing messageType "1" to "3" with
     * operateId entrance, light and video in that order.
     */
    fun getLocalData(): MutableList<HomeOperate> {
        val homeOperates = ArrayList<HomeOperate>()
        homeOperates.add(HomeOperate("门禁系统", R.drawable.menjin_icon, messageType = "1", operateId = "entrance"))

        homeOperates.add(HomeOperate("照明系统", R.drawable.zhaoming_icon, messageType = "2", operateId = "light"))
        homeOperates.add(HomeOperate("监控系统", R.drawable.jiankong_icon, messageType = "3", operateId = "video"))


        return homeOperates
    }
}
