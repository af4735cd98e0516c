/*
 * Builds a vertical strip of a top line, a centre image and a bottom line by inflating
 * view_line_and_line and adding it as this layout's only child. XML attributes set the image
 * source, background and size once in init, and the public setters change the same three children
 * at runtime. Each setter checks its child for null first, so on a view built with the
 * context-only constructor, where init never runs, the setters do nothing.
 */
package com.quanebex.baselib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quanebex.baselib.R;
import com.quanebex.baselib.utils.DensityUtils;
import com.quanebex.baselib.utils.ViewUtils;

public class LineAndLineView extends LinearLayout {

    /**
     * Resource ids and pixel sizes read from XML; 0 means unset, and each one is applied only when
     * it is non-zero.
     */
    private int imageSrc;

    private int imageHeight;

    private int imageWidth;

    private int imageBg;

    private View topView;

    private View bottomView;
    private ImageView ivCenter;
    private Context mContext;

    public LineAndLineView(Context context) {
        super(context);
        this.mContext = context;
    }

    public LineAndLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, context);
        // Assigned after init, which uses its own context argument instead; only the setters read
        // this field.
        this.mContext = context;
    }


    private void init(AttributeSet attrs, Context context) {

        this.setOrientation(LinearLayout.VERTICAL);
        //自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LineAndLineView);

        imageSrc = typedArray.getResourceId(R.styleable.LineAndLineView_imageSrc, imageSrc);
        // getDimension returns pixels, and the cast truncates them to int; the field's current 0
        // is the default.
        imageHeight = (int) typedArray.getDimension(R.styleable.LineAndLineView_imageHeight, imageHeight);
        imageWidth = (int) typedArray.getDimension(R.styleable.LineAndLineView_imageWidth, imageWidth);
        imageBg = typedArray.getResourceId(R.styleable.LineAndLineView_imageBg, imageBg);
        typedArray.recycle();

        // Inflated without a parent, so the root's own XML layout params are dropped and addView
        // gives it this layout's defaults.
        View view = LayoutInflater.from(context).inflate(R.layout.view_line_and_line, null);
        topView = view.findViewById(R.id.top_line);
        bottomView = view.findViewById(R.id.bottom_line);
        ivCenter = view.findViewById(R.id.iv_center);

        if (imageSrc != 0) {
            ivCenter.setImageResource(imageSrc);
        }
        if (imageBg != 0) {
            ivCenter.setBackgroundResource(imageBg);
        }
        // Both sizes must be set: a width alone, or a height alone, leaves the image's XML size
        // untouched.
        if (imageWidth != 0 && imageHeight != 0) {
            ivCenter.setLayoutParams(new LayoutParams(imageWidth, imageHeight));
        }

        this.addView(view);
    }


    public void setImageResource(int id) {
        if (ivCenter != null) {
            ivCenter.setImageResource(id);
        }

    }

    public void setImageMarginLeft(int marginLeft) {
        if (ivCenter != null) {
            ViewUtils.setMargins(ivCenter, DensityUtils.dp2px(mContext, marginLeft), 0, 0, 0);
        }
    }

    /**
     * Replaces the image's layout params with new ones that have zero margins, so call this before
     * the margin setters or their margins are lost. Both arguments pass through dp2px.
     */
    public void setImageWidth(int width, int height) {
        if (ivCenter != null) {
            ivCenter.setLayoutParams(new LayoutParams(DensityUtils.dp2px(mContext, width), DensityUtils.dp2px(mContext, height)));
        }
    }

    public void setTopViewVisiable(int visiable) {

        if (topView != null) {
            topView.setVisibility(visiable);
        }
    }

    public void setTopViewBg(int color) {
        if (topView != null) {
            topView.setBackgroundColor(color);
        }
    }

    public void setBottomViewBg(int color) {
        if (bottomView != null) {
            bottomView.setBackgroundColor(color);
        }


    }

    public void setBottomViewVisiable(int visiable) {
        if (bottomView != null) {
            bottomView.setVisibility(visiable);
        }
    }

    /**
     * Same effect as setImageResource.
     */
    public void setImageSrc(int source) {
        if (ivCenter != null) {
            ivCenter.setImageResource(source);
        }
    }

    public void setivMarginTop(int margin) {
        if (ivCenter != null) {
            ViewUtils.setMargins(ivCenter, 0, DensityUtils.dp2px(mContext, margin), 0, 0);
        }
    }


    public void setivMarginBottom(int margin) {
        if (ivCenter != null) {
            // The bottom margin is applied only while the bottom line is GONE; otherwise the call
            // has no effect.
            int visibility = bottomView.getVisibility();
            if (visibility == View.GONE) {
                ViewUtils.setMargins(ivCenter, 0, 0, 0, DensityUtils.dp2px(mContext, margin));
            }

        }
    }

}
