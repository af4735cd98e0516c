package com.quanebex.entrancelib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The filter drop-down of the room screens (mDropView). It lies over the lists below the filter
 * row and stays hidden until {@link #show()}: then it shows the view given to
 * {@link #setDropDown(View)} at its top over a dimmed mask; a tap on the mask closes it.
 */
public class DropDownView extends FrameLayout {

    public interface OnDismissListener {
        void onDismiss();
    }

    private View dropDown;
    private OnDismissListener onDismissListener;

    public DropDownView(Context context) {
        this(context, null);
    }

    public DropDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DropDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View mask = new View(context);
        mask.setBackgroundColor(0x88000000);
        mask.setOnClickListener(v -> closeMenu());
        addView(mask, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    /** The content shown when the menu opens; it replaces any earlier one. */
    public void setDropDown(View view) {
        if (dropDown != null) removeView(dropDown);
        dropDown = view;
        if (view == null) return;
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        // Taps on the content must not fall through to the mask and close the menu.
        view.setClickable(true);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /** Hides the menu and tells the dismiss listener; does nothing when it is not showing. */
    public void closeMenu() {
        if (!isShowing()) return;
        setVisibility(GONE);
        if (onDismissListener != null) onDismissListener.onDismiss();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
    }
}
