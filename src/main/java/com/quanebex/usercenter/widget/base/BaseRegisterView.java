/*
 * Abstract LinearLayout base for one register step: each constructor inflates the subclass's
 * layout into this view and wires its next-step button. Taps on that button, and calls to
 * onNextStep, go to the single listener stored by setOnClickListener. onReset forwards to an
 * optional OnResetListener. Subclasses supply the step type, its value, the layout id and start,
 * stop and clear behaviour.
 */
package com.quanebex.usercenter.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quanebex.usercenter.R;
import com.quanebex.usercenter.widget.listener.OnResetListener;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class BaseRegisterView extends LinearLayout {

    public abstract
    @RegisterType
    int currentType();

    public abstract String getValue();

    public abstract void start();

    public abstract void stop();

    public abstract void clear();

    public abstract int getLayoutInflate();

    @Retention(RetentionPolicy.RUNTIME)
    public @interface RegisterType {
        int TYPE_NAME = 16;
        int TYPE_PASSWORD = 64;
        int TYPE_PHONE = 32;
        int TYPE_VERIFICATION = 48;
    }

    private View mBtnNextStep;
    private OnResetListener mOnResetListener;
    private OnClickListener mOnClickListener;

    public BaseRegisterView(Context context) {
        super(context);
        initBaseView();
    }

    public BaseRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBaseView();
    }

    public BaseRegisterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBaseView();
    }

    /**
     * Every constructor runs this, so getLayoutInflate is called before subclass fields are
     * assigned and must return a layout id without reading them.
     */
    protected void initBaseView() {
        LayoutInflater.from(getContext()).inflate(getLayoutInflate(), this);
        initListener();
    }

    protected void initListener() {
        // The inflated layout must contain a view with id mBtnLogin, or findViewById returns null
        // and the next line throws.
        mBtnNextStep = findViewById(R.id.mBtnLogin);
        mBtnNextStep.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Lets a subclass fire the same callback as a button tap, always passing mBtnNextStep as the
     * view.
     */
    protected void onNextStep() {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(mBtnNextStep);
        }
    }

    public void setNextStepClickable(boolean clickable) {
        mBtnNextStep.setClickable(clickable);
    }

    /**
     * Only stores the listener rather than attaching it to this layout, so taps elsewhere on the
     * layout reach no listener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.mOnClickListener = l;
    }

    public void setOnResetListener(OnResetListener onResetListener) {
        this.mOnResetListener = onResetListener;
    }

    public void onReset() {
        if (mOnResetListener != null) {
            mOnResetListener.onReset();
        }
    }

}
