/*
 * A zoomable PhotoView that draws a marker drawable over the image, at a position given as
 * fractions of the view's width and height. The marker's source and size come from the
 * PointRadiusImageView attributes. setLocationPercent stores the fractions and requests a redraw,
 * and onDraw converts them to pixels on every frame.
 */
package com.quanebex.baselib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.quanebex.baselib.R;
import com.quanebex.baselib.utils.DensityUtils;
import com.github.chrisbanes.photoview.PhotoView;

public class PointPhotoImageView extends PhotoView {

    private Drawable pointBitmap;
    private float pointX;
    private float pointY;
    private float pointWidth;
    private float pointHeight;
    private float pointPercentX;
    private float pointPercentY;

    //构造方法
    public PointPhotoImageView(Context context) {
        // No attributes are read here, so the marker drawable stays null and onDraw never draws
        // it.
        super(context);
    }

    public PointPhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs);

    }

    public PointPhotoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttr(context, attrs);
    }


    /**
     * 初始化自定义属性
     */
    private void initAttr(Context context, AttributeSet attrs) {

        //自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PointRadiusImageView);

        pointBitmap = typedArray.getDrawable(R.styleable.PointRadiusImageView_point_src);
        // When the attributes are absent, the default sizes of 80 tall by 50 wide pass through
        // dp2px.
        pointHeight = typedArray.getDimension(R.styleable.PointRadiusImageView_point_height, DensityUtils.dp2px(context, 80));
        pointWidth = typedArray.getDimension(R.styleable.PointRadiusImageView_point_width, DensityUtils.dp2px(context, 50));
        typedArray.recycle();

    }

    public void setLocation(float x, float y) {
        // onDraw overwrites these values from the percentages whenever it draws the marker, and no
        // redraw is requested here.
        this.pointX = x;
        this.pointY = y;
    }

    /**
     * 传入宽高百分比，做位置动态变化
     */
    public void setLocationPercent(float x, float y) {

        this.pointPercentX = x;
        this.pointPercentY = y;
        this.invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // A zero on either axis skips the marker, so it can never sit on the left or top edge. A
        // view without a marker source (point_src) draws none.
        if (pointBitmap == null || pointPercentX == 0 || pointPercentY == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        // The fractions scale the view's size, not the image's.
        pointX = pointPercentX * width;
        pointY = pointPercentY * height;

        // The anchor point is centred horizontally and sits three quarters of the way down the
        // marker. For example, with a view width of 1000, a fraction of 0.5 and a marker 50 px
        // wide and 80 px tall, the bounds run from left 475 to right 525, and from top pointY - 80
        // to bottom pointY + 26, since 80 / 3 is truncated to 26.
        Rect mRect = new Rect((int) (pointX - pointWidth / 2), (int) (pointY - pointHeight), (int) (pointX + pointWidth / 2), (int) (pointY + pointHeight / 3));
        pointBitmap.setBounds(mRect);
        pointBitmap.draw(canvas);

    }
}
