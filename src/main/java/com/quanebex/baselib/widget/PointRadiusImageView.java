/*
 * Draws a marker drawable on top of what the parent AlphaRadiusImageView draws, at a position
 * given as fractions of the view's width and height. The marker's source and size are read from
 * the PointRadiusImageView attributes. setLocationPercent stores the fractions and requests a
 * redraw, and onDraw turns them into pixel bounds on each pass.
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
import com.quanebex.baselib.widget.alpha.AlphaRadiusImageView;

public class PointRadiusImageView extends AlphaRadiusImageView {


    private Drawable pointBitmap;
    private float pointX;
    private float pointY;
    private float pointWidth;
    private float pointHeight;
    private float pointPercentX;
    private float pointPercentY;

    //构造方法
    public PointRadiusImageView(Context context) {
        // Attributes are skipped here, so the marker drawable stays null and nothing extra is
        // drawn.
        super(context);
    }

    public PointRadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs);

    }

    public PointRadiusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // When the attributes are missing, the default sizes of 80 tall by 50 wide pass through
        // dp2px.
        pointHeight = typedArray.getDimension(R.styleable.PointRadiusImageView_point_height, DensityUtils.dp2px(context, 80));
        pointWidth = typedArray.getDimension(R.styleable.PointRadiusImageView_point_width, DensityUtils.dp2px(context, 50));
        typedArray.recycle();

    }

    public void setLocation(float x, float y) {
        // These values are replaced from the percentages in onDraw, and this method requests no
        // redraw.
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
        // The marker is drawn after the parent's drawing, so it sits above the image.
        super.onDraw(canvas);


        // A zero on either axis skips the marker, so it can never sit on the left or top edge. A
        // view without a marker source (point_src) draws none.
        if (pointBitmap == null || pointPercentX == 0 || pointPercentY == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();

        // The fractions multiply the view's width and height, so 0.25 on a 400 px wide view gives
        // a pointX of 100.
        pointX = pointPercentX * width;
        pointY = pointPercentY * height;

        // The anchor is centred across the marker and three quarters of the way down it. With an
        // 80 px tall marker and a pointY of 300, the bounds run from top 220 to bottom 326, since
        // 80 / 3 is truncated to 26.
        Rect mRect = new Rect((int) (pointX - pointWidth / 2), (int) (pointY - pointHeight), (int) (pointX + pointWidth / 2), (int) (pointY + pointHeight / 3));
        pointBitmap.setBounds(mRect);
        pointBitmap.draw(canvas);

    }
}
