/*
 * Extension helpers for Android views and RxJava streams. Text-watcher helpers re-evaluate a
 * button or label on every edit of an EditText. Rx helpers run work on the IO scheduler, bind it
 * to a lifecycle, and deliver results on the main thread. Password toggles flip an EditText
 * between hidden and plain text and swap an icon to match. Glide helpers load images from URLs,
 * Base64 data or a video frame. clickWithTrigger throttles clicks by storing the last click time
 * and the delay in view tags.
 */
package com.rensatra.baselib.ext

import android.content.Context
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.rensatra.baselib.rx.BaseObserver
import com.quanebex.baselib.R
import com.quanebex.baselib.network.BaseUrls
import com.quanebex.baselib.network.rx.BaseObserverNoView
import com.quanebex.baselib.ui.CusTextWatcher
import com.quanebex.baselib.utils.ImageUtils
import com.quanebex.baselib.utils.RegexUtils
import com.trello.rxlifecycle2.LifecycleProvider

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * Re-evaluates method on every text change and writes the result to isEnabled. The button's state
 * is not set when this is called, only after the first edit.
 */
fun Button.enable(et: EditText, method: () -> Boolean) {
    et.addTextChangedListener(object : CusTextWatcher() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            isEnabled = method()
        }
    })
}

/**
 * A null CharSequence shows "0/16". The 16 is fixed text and does not limit input.
 */
fun TextView.textLength(et: EditText) {
    et.addTextChangedListener(object : CusTextWatcher() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            text = "${s?.length ?: 0}/16"
        }
    })
}

/**
 * Captures the button's current label once, at call time, so it can be restored later. Each
 * non-empty edit either shows the phone_error string or puts that saved label back.
 */
fun Button.isEnableByPhone(et: EditText) {
    val text = this.text
    et.addTextChangedListener(object : CusTextWatcher() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            super.onTextChanged(s, start, before, count)
            // Clearing the field returns early, so whichever label was last shown stays.
            if (s == null || s.isEmpty()) return
            if (!RegexUtils.isMobileExact(s.toString())) this@isEnableByPhone.text = context.getString(R.string.phone_error)
            else this@isEnableByPhone.text = text
        }
    })
}

/**
 * 绑定生命周期和线程调度
 * 处理结果
 */
fun <T> Observable<T>.execute(baseObserver: BaseObserver<T>,lifecycleProvider: LifecycleProvider<*>){
    // subscribeOn is placed first, so the upstream work runs on the IO pool wherever it appears in
    // the chain. The lifecycle binding ends the stream when the provider reaches its matching end
    // event. Only the delivery to baseObserver is switched to the main thread.
    subscribeOn(Schedulers.io())
        .compose(lifecycleProvider.bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(baseObserver)
}

/**
 * Both functions compile to the same JVM signature, (Observable, BaseObserver, LifecycleProvider).
 * This name keeps them apart, and Java callers reach this one as executeOn.
 */
@JvmName("executeOn")
fun <T> execute(observable: Observable<T>, baseObserver: BaseObserver<T>, lifecycleProvider: LifecycleProvider<*>) =
    observable.execute(baseObserver, lifecycleProvider)

/**
 * 绑定生命周期和线程调度
 * 处理结果
 */
fun <T> Observable<T>.executeNoView(baseObserver: BaseObserverNoView<T>,lifecycleProvider: LifecycleProvider<*>){
    // Uses the same scheduling and lifecycle chain as execute, but for a BaseObserverNoView
    // subscriber.
    subscribeOn(Schedulers.io())
        .compose(lifecycleProvider.bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(baseObserver)
}

/**
 * 点击密码可视化
 * @uses	布局中的FrameLayout和ImageView控制可视化
 * transPasswordVisible(passwordEt,passwordIv)
 * @param et 控制可视化的editText
 * @param iv 可视化的imageview <R.mipmap.password_hide/R.mipmap.password_show>
 */
fun FrameLayout.transPasswordVisible(et: EditText, iv: ImageView) {
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Compares against the shared HideReturns instance. Any other transformation,
            // including the initial password mode or none, counts as hidden, so the first click
            // reveals the text.
            if (et.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                et.transformationMethod = PasswordTransformationMethod.getInstance()
                iv.setImageResource(R.mipmap.password_hide)
            } else {
                et.transformationMethod = HideReturnsTransformationMethod.getInstance()
                iv.setImageResource(R.mipmap.password_show)
            }
        }
    })
}

/**
 * 点击密码可视化
 * @uses	布局中的BTN控制可视化
 * transPasswordVisible(passwordEt)
 * @param et 控制可视化的editText
 */
fun Button.transPasswordVisible(et: EditText) {
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Follows the same toggle rule as the FrameLayout version, but the icon is set as the
            // button's background rather than an image.
            if (et.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                et.transformationMethod = PasswordTransformationMethod.getInstance()
                this@transPasswordVisible.setBackgroundResource(R.mipmap.password_hide)
            } else {
                et.transformationMethod = HideReturnsTransformationMethod.getInstance()
                this@transPasswordVisible.setBackgroundResource(R.mipmap.password_show)
            }
        }
    })
}

/**
 * 点击密码可视化
 * @uses	布局中的BTN控制可视化
 * transBlackPasswordVisible(passwordEt)
 * @param et 控制可视化的editText
 */
fun Button.transBlackPasswordVisible(et: EditText) {
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Uses the same toggle as transPasswordVisible, with drawable resources instead of
            // mipmap ones.
            if (et.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                et.transformationMethod = PasswordTransformationMethod.getInstance()
                this@transBlackPasswordVisible.setBackgroundResource(R.drawable.password_hide)
            } else {
                et.transformationMethod = HideReturnsTransformationMethod.getInstance()
                this@transBlackPasswordVisible.setBackgroundResource(R.drawable.password_show)
            }
        }
    })
}

/**
 * 点击密码可视化
 * @uses	布局中的image控制可视化
 * transPasswordVisible(passwordEt)
 * @param et 控制可视化的editText
 */
fun ImageView.transPasswordVisible(et: EditText) {
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Here the clicked ImageView itself shows the state icon.
            if (et.transformationMethod == HideReturnsTransformationMethod.getInstance()) {
                et.transformationMethod = PasswordTransformationMethod.getInstance()
                this@transPasswordVisible.setImageResource(R.mipmap.password_hide)
            } else {
                et.transformationMethod = HideReturnsTransformationMethod.getInstance()
                this@transPasswordVisible.setImageResource(R.mipmap.password_show)
            }
        }
    })
}

/**
 * glide加载图片
 * @param url 图片路径
 * @param placeholder 未加载时默认图
 * @param error 未加载出来时默认图
 */
fun setImage(context: Context, iv: ImageView, url: String,
                 placeholder: Int = R.drawable.icon_default,
                 error: Int = R.drawable.icon_default) {
    // Any url starting with "http" (which includes "https") is used as is. Otherwise base_url is
    // prepended directly, with no separator added or removed.
    val urls=if (url.startsWith("http")) url else  BaseUrls.base_url+url
    Glide.with(context)
            .load(urls)
            .dontAnimate()
            .placeholder(placeholder).error(error).into(iv)
}

/**
 * glide加载图片
 * @param url 图片路径
 */
fun setHeadImage(context: Context, iv: ImageView, url: String) {

    // Drops the last character of base_url before appending url. The memory cache is skipped, so
    // an image updated at the same path is not served from memory. circleCrop renders it round.
    Glide.with(context)
            .load(BaseUrls.base_url.substring(0,BaseUrls.base_url.length-1)+url)
            .dontAnimate()
            .placeholder(R.drawable.icon_head_default)
            .error(R.drawable.icon_head_default)
            .skipMemoryCache(true)
            .circleCrop()
            .into(iv)
}

/**
 * 加载base64图片
 * @param imgBase64 base64图片数据
 */
fun setImageBase64(imgBase64: String, iv: ImageView) {
    // A blank string returns without clearing the image the view already shows.
    if (imgBase64.isBlank()){
        return
    }
    try {
        //当有逗号分解的时候取后一位，没有逗号时整段解码
        val imgBytes = Base64.decode(imgBase64.substringAfter(","), Base64.DEFAULT)
        // Bad Base64 or undecodable bytes throw, and the catch below swallows them, so the view
        // keeps its previous image.
        iv.setImageBitmap(ImageUtils.bytes2Bitmap(imgBytes))
    } catch (e: Exception) {
        //数据格式不正确时忽略
    }
}

/**
 * glide加载图片（视频第一帧）
 * @param url 视频路径（本地，网络）
 */
fun setVideoImage(context: Context, iv: ImageView, url: String,placeholder: Int = R.drawable.icon_banner_default,
                  error: Int = R.drawable.icon_banner_default){

    // Uses the application context, so the request is not tied to an Activity's lifecycle. The
    // options are set as defaults on the RequestManager, not on this single request. frame takes
    // microseconds, so 1000 picks the frame at 1 ms.
    Glide.with(context.applicationContext)
            .setDefaultRequestOptions(
                    RequestOptions()
                            .frame(1000)
                            .error(error)
                            .placeholder(placeholder)
                            .transform(RoundedCornersTransformation(15, 0))
                            .centerCrop())
            .load(url)
            .into(iv)
}

/**
 * glide加载图片
 * @param url 图片路径 本地，网络
 */
fun setLocalImage(context: Context, iv: ImageView, url: String,
                  placeholder: Int = R.drawable.icon_default,
                  error: Int = R.drawable.icon_default) {

    // Unlike setImage, the url is not prefixed, so local paths and full URLs both load as given.
    Glide.with(context)
            .load(url)
            .dontAnimate()
            .placeholder(placeholder)
            .error(error)
            .into(iv)
}

/**
 * Tags keyed by resource ids keep the throttle state on each view. A view never clicked yet reads
 * 0.
 */
private fun <T : View> T.getTriggerLastTime(): Long {
    return if (getTag(R.id.triggerLastTimeKey) != null) {
        getTag(R.id.triggerLastTimeKey) as Long
    } else 0
}

private fun <T : View> T.setTriggerLastTime(time: Long) {
    setTag(R.id.triggerLastTimeKey, time)
}

/**
 * Reads -1 when no delay was stored. Any elapsed time is then at least -1, so every click passes.
 */
private fun <T : View> T.getTriggerDelay(): Long {
    return if (getTag(R.id.triggerDelayKey) != null) {
        getTag(R.id.triggerDelayKey) as Long
    } else -1
}

private fun <T : View> T.setTriggerDelay(time: Long) {
    setTag(R.id.triggerDelayKey, time)
}

private fun <T : View> T.clickEnable(): Boolean {
    val currentTime = System.currentTimeMillis()
    val lastTime = this.getTriggerLastTime()
    val triggerDelay = this.getTriggerDelay()
    // The first click passes because lastTime is 0 and the current time is far larger.
    val flag = currentTime - lastTime >= triggerDelay
    // Records the time on every click, rejected or not. With delay 500, clicks at 1000, 1300 and
    // 1700 run only the first, since each gap is measured from the previous tap.
    this.setTriggerLastTime(currentTime)
    return flag
}

/**
 * Stores the delay on the view before installing the listener. A later call replaces both the
 * listener and the delay.
 */
fun <T : View> T.clickWithTrigger(delay: Long = 500, block: (T) -> Unit) {
    setTriggerDelay(delay)
    setOnClickListener {
        if (clickEnable()) {
            block(this)
        }
    }
}
