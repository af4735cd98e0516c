/*
 * A pull-to-refresh header for SmartRefreshLayout that plays a Lottie animation above a status
 * text. The layout drives it: onMoving starts the animation and shows the release text while the
 * header is pulled, onStateChanged sets the text and visibility for each refresh state, and
 * onReleased, onFinish and the RefreshFinish state stop the animation. The views come from
 * main_refresh_lottie, inflated into this view by the constructor; the setters change the
 * animation source and the text colour afterwards.
 */
package com.quanebex.baselib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.quanebex.baselib.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class MyRefreshLottieHeader extends LinearLayout implements RefreshHeader {

    LottieAnimationView mAnimationView;

    TextView mTvState;

    /**
     * The refreshing text is shown in the Refreshing state; the release text shows while dragging
     * and in ReleaseToRefresh.
     */
    String mTextRefreshing = "正在刷新...";

    private String mTextRelease = "释放立即刷新";

    public MyRefreshLottieHeader(Context context) {
        super(context);
        initView(context);
    }


    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate moves the header together with the content as it is pulled.
        return SpinnerStyle.Translate;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        // Runs on every drag step, so the release text appears from the first pixel of the pull,
        // before the release threshold is reached. playAnimation is called only when the animation
        // is not already running, so it is not restarted on each step.
        if (mTvState != null) {
            mTvState.setVisibility(VISIBLE);
            mTvState.setText(mTextRelease);
        }
        if (mAnimationView != null) {
            if (!mAnimationView.isAnimating()) {
                mAnimationView.playAnimation();
            }
        }
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        mAnimationView.cancelAnimation();
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {

        if (mAnimationView != null) {
            mAnimationView.cancelAnimation();
            mAnimationView.clearAnimation();
        }
        if (mTvState != null) {
            mTvState.setVisibility(GONE);
        }
        // The return value is the delay in milliseconds that the layout waits before closing the
        // header; 0 asks for no delay.
        return 0;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case None:
                // Once back at rest, rewinds the animation to its first frame so the next pull
                // plays from the start.
                mAnimationView.setFrame(0);
                mAnimationView.setProgress(0);
                break;
            case ReleaseToRefresh:
                mAnimationView.setVisibility(View.VISIBLE);
                mTvState.setText(mTextRelease);
                mTvState.setVisibility(VISIBLE);
                break;
            case Refreshing:
                mAnimationView.setVisibility(View.VISIBLE);
                mTvState.setText(mTextRefreshing);
                mTvState.setVisibility(VISIBLE);
                break;
            case RefreshFinish:
                // Hides both views; a later ReleaseToRefresh or Refreshing state shows them again.
                mAnimationView.setVisibility(View.GONE);
                mAnimationView.cancelAnimation();
                mAnimationView.clearAnimation();
                mTvState.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    private void initView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with this view as parent, so the children attach here and the ids are found
        // through the returned view.
        View mView = mInflater.inflate(R.layout.main_refresh_lottie, this);
        mAnimationView = mView.findViewById(R.id.mLottie);
        mTvState = mView.findViewById(R.id.mTvState);

    }


    /**
     * The first argument names the animation file and the second names the folder its images load
     * from; Lottie looks for both in the app assets.
     */
    public void setAnimationViewJson(String animationSourcesPath, String imagePath) {
        if (mAnimationView != null) {

            mAnimationView.setAnimation(animationSourcesPath);
            mAnimationView.setImageAssetsFolder(imagePath);
        }
    }

    public void setTextColor(int color) {
        if (mTvState != null) {
            mTvState.setTextColor(color);
        }
    }

    public void setAnimationViewJson(Animation animation) {

        // Resolves to View.setAnimation, which sets a view animation on the Lottie view instead of
        // changing its Lottie content.
        mAnimationView.setAnimation(animation);
    }

    @Override
    public View getView() {
        return this;
    }


}
