/*
 * Shows the signed-in user's profile, parsed from the JSON cached in SPStaticUtils under
 * "userInfo", and lets the user edit it. Each row click opens a picker, an action sheet or
 * ModifyInfoActivity. Each edit fills requestMap with one field and sends it through
 * UserInfoPresenter.updateInfo. A picked image goes through upLoadImage and uploadImage first, and
 * the resulting string comes back in onSuccess. updateSuccess merges the pending values into the
 * cached user, writes it back and posts on "BUS_ME_USER".
 */
package com.quanebex.mainlib.mvp.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.TextUtils

import com.rensatra.baselib.ext.setHeadImage
import com.rensatra.baselib.utils.pickView.PickViewDateCallBack
import com.rensatra.baselib.utils.pickView.PickViewUtils
import com.quanebex.baselib.data.domain.User
import com.quanebex.baselib.network.JsonUtils
import com.quanebex.baselib.ui.base.BaseMVPActivity
import com.quanebex.baselib.utils.AppUtils
import com.quanebex.baselib.utils.BitmapTools
import com.quanebex.baselib.utils.GsonUtils
import com.quanebex.baselib.utils.ImageUtils
import com.quanebex.baselib.utils.SPStaticUtils
import com.quanebex.baselib.utils.TimeUtils
import com.quanebex.baselib.widget.alertView.AlertView
import com.quanebex.baselib.widget.alertView.OnItemClickListener
import com.quanebex.clpc.MVP.main.view.UserInfoView
import com.quanebex.mainlib.R
import com.quanebex.mainlib.mvp.presenter.UserInfoPresenter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.main_activity_user_info.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UserInfoActivity : BaseMVPActivity<UserInfoPresenter>(),UserInfoView {

    /**
     * These hold the values of the last edit; updateSuccess copies each one that is set into the
     * cached user.
     */
    private var headImg: String? = null
    private var sex: String? = null
    private var birthday: String? = null

    /**
     * This is assigned only by setData; Delegates.notNull throws if it is read before that.
     */
    private var user: User by Delegates.notNull()
    /**
     * setData creates a new Calendar each time, and it is passed to PickViewUtils.getDate; outside
     * code can read it but not set it.
     */
    var currentCalendar: Calendar by Delegates.notNull()
        private set

    /**
     * One map is reused for every update, and it is cleared before each fill so only the changed
     * field is sent.
     */
    private val requestMap = HashMap<String, Any>()

    override fun updateSuccess() {
        // The changed head image, sex and birthday are copied into the cached user before it is
        // written back to "userInfo".
        if(!TextUtils.isEmpty(headImg)) {
            user.account?.headimg = headImg
        }
        sex?.let { user.account?.sex = it }
        birthday?.let { user.account?.birthday = it }
        // Storing the merged user means the next setData, run again in onResume, shows the new
        // values.
        SPStaticUtils.put("userInfo", JsonUtils.object2Json(user))
        // Posts 1 to observers of "BUS_ME_USER" so other screens can refresh.
        LiveEventBus.get<Int>("BUS_ME_USER").post(1)
    }

    override fun initView() {
        mTitleBar.setTitle("个人信息")
        mTitleBar.addLeftBackImageButton().setOnClickListener { onBackPressed() }
        setData()
    }

    override fun onBackPressed() {
        // supportFinishAfterTransition lets a shared-element exit transition run before the
        // activity closes.
        supportFinishAfterTransition()
    }

    private fun setData() {
        // If nothing is stored, the method returns early and user and currentCalendar stay
        // unassigned.
        val userData = SPStaticUtils.getString("userInfo") ?: return
        if(userData.isEmpty()) return
        user = GsonUtils.fromJson(userData, User::class.java)

        if (!TextUtils.isEmpty(user.account?.headimg))
            setHeadImage(mContext, mIvUserHead, user.account?.headimg!!)
        mMVUserName.setRightText(user.account?.nickname ?: "暂无昵称")
        // A sex of "0" shows the first label; every other value, including null, shows the second.
        if (TextUtils.equals(user.account?.sex, "0")) {
            mMVUserSex.setRightText("男")
        } else {
            mMVUserSex.setRightText("女")
        }

        mMVUserBirthday.setRightText(user.account?.birthday ?: "暂无")
        mMVUserPhone.setRightText(user.account?.phone ?: "暂无")
        currentCalendar = Calendar.getInstance()
    }

    override fun onResume() {
        super.onResume()
        // Reloading here makes changes saved by ModifyInfoActivity show when the user comes back.
        setData()
    }

    override fun initListener() {
        mConstraintHead.setOnClickListener {
            // Allows a single image or a camera capture, saved through the FileProvider authority
            // built from the package name; the result reaches onActivityResult with request code
            // 1620.
            Matisse.from(mContext)
                .choose(MimeType.ofImage())
                .countable(true).maxSelectable(1)
                .capture(true)
                .captureStrategy(CaptureStrategy(true,
                    AppUtils.getAppPackageName() + ".fileprovider")).restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .forResult(1620)
        }

        mMVUserSex.setOnClickListener {
            AlertView(null, null, "取消", arrayOf("男", "女"), null,
                mContext, AlertView.Style.ActionSheet, OnItemClickListener { _, i ->
                    when (i) {
                        0 -> {
                            this.sex = "0"
                            mMVUserSex.setRightText("男")
                        }
                        1 -> {
                            this.sex = "1"
                            mMVUserSex.setRightText("女")
                        }
                    }
                    requestMap.clear()
                    requestMap["sex"] = i
                    mPresenter.updateInfo(requestMap)

                }).show()
        }

        mMVUserBirthday.setOnClickListener {
            PickViewUtils.getDate(mContext, currentCalendar,
                object : PickViewDateCallBack {
                    override fun onCallBack(selectDate: Date) {
                        // A date later than now is refused with a toast and no request is sent.
                        if (selectDate.after(Date()) || selectDate == Date()) {
                            toast("请选择正确的日期")
                        } else {
                            // The same DEFAULT_SDF3 string is used for the field, the row label
                            // and the request.
                            birthday = TimeUtils.milliseconds2String(selectDate.time, TimeUtils.DEFAULT_SDF3)
                            mMVUserBirthday.setRightText(TimeUtils.milliseconds2String(selectDate.time, TimeUtils.DEFAULT_SDF3))
                            requestMap.clear()
                            requestMap["birthday"] = TimeUtils.milliseconds2String(selectDate.time,
                                TimeUtils.DEFAULT_SDF3)
                            mPresenter.updateInfo(requestMap)
                        }
                    }
                }, booleanArrayOf(true, true, true, false, false, false))
        }

        mMVUserName.setOnClickListener {
            // The name row sends type "3" and the ID row sends "2", each with the whole cached
            // user as an extra.
            startActivity(
                Intent(mContext, ModifyInfoActivity::class.java).putExtra("type",
                    "3").putExtra("user", user)
            )
        }

        // The phone number cannot be edited from this screen
        mMVUserPhone.setOnClickListener {
        }

        mMVUserIDNum.setOnClickListener {
            startActivity(
                Intent(mContext, ModifyInfoActivity::class.java).putExtra("type",
                    "2").putExtra("user", user)
            )
        }
    }

    override fun initLayout(): Int = R.layout.main_activity_user_info

    override fun initPresenterAndView() {
        // The presenter must be created and attached here, before any listener calls updateInfo or
        // uploadImage.
        mPresenter = UserInfoPresenter()
        mPresenter.attachView(this)
    }

    override fun onSuccess(any: Any) {
        // The upload result is cast to String and shown at once, then saved as "headimg";
        // updateSuccess later stores it in the cache.
        this.headImg = any as String
        setHeadImage(mContext, mIvUserHead, headImg!!)
        requestMap.clear()
        requestMap["headimg"] = headImg!!
        mPresenter.updateInfo(requestMap)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick delivers null data and is ignored.
        if (data == null) return
        when (requestCode) {
            // Every returned path is uploaded, and maxSelectable(1) keeps this to one.
            1620 -> Matisse.obtainPathResult(data).forEach {
                upLoadImage(it)
            }
        }
    }
    private fun upLoadImage(fileString: String) {
        // Upload goes on only when rotateFileString returns true; otherwise a toast is shown.
        val flag = ImageUtils.rotateFileString(fileString)
        if (!flag) {
            toast("上传失败，请重试")
            return
        }
        // The extension is the text after the last dot, for example "/x/a.gif" gives "gif"; with
        // no dot, lastIndexOf gives -1 and the whole path is used. The check is case-sensitive, so
        // "GIF" is compressed.
        val extension = fileString.substring(fileString.lastIndexOf(".") + 1)
        if (extension == "gif") {
            // A GIF skips reducePhotos and is sent as the file itself.
            val file = File(fileString)

            val requestBody = RequestBody.create(
                MediaType.parse("multipart/form-data"), file
            )
            // The form field is "file", and the full local path is given as its file name.
            val part = MultipartBody.Part.createFormData("file", fileString, requestBody)

            mPresenter.uploadImage(arrayListOf(part))
        } else {
            // Non-GIF images are compressed before upload
            val requestBody = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                BitmapTools.reducePhotos(mContext, fileString, extension)
            )
            val part = MultipartBody.Part.createFormData("file", fileString, requestBody)
            mPresenter.uploadImage(arrayListOf(part))
        }
    }
}
