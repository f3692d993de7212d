/*
 * Page indicator that follows a ViewPager by installing itself as the pager's page listener. That
 * replaces any listener already on the pager, so callers who need page events register through
 * setOnPageChangeListener, and every event is forwarded to them. Nothing is drawn until
 * setViewPager has been given a pager with an adapter.
 */
package ir.ellarix.ghasedak.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import ir.ellarix.ghasedak.util.SizeUtil;

/**
 * page indicator: one circle per page of the pager, the current one filled
 */
public class CirclePagerSlidingTabStrip extends View implements ViewPager.OnPageChangeListener {

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private int mCurrentPosition = 0;
    private float mRadius;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        SizeUtil sizeUtil = new SizeUtil(context);
        // The circle radius is 4dp, and unselected circles are outlined with a 1dp stroke.
        mRadius = sizeUtil.getRootPxFromDp(4);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(sizeUtil.getRootPxFromDp(1));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        mCurrentPosition = pager.getCurrentItem();
        pager.setOnPageChangeListener(this);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height requested is four radii, which is 16dp and fits an 8dp circle with margin;
        // the width takes what the parent spec allows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mRadius * 4), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPager == null || mPager.getAdapter() == null)
            return;

        int count = mPager.getAdapter().getCount();
        // Circle centres are four radii apart and the row is centred. For example, 3 pages on a
        // 300px view with an 8px radius give a 32px gap and a first centre at (300 - 64) / 2 =
        // 118px. With zero pages nothing is drawn.
        float gap = mRadius * 4;
        float x = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++, x += gap) {
            // The style is reset for each circle because a single Paint is shared by all of them.
            mPaint.setStyle(i == mCurrentPosition ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, y, mRadius, mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mDelegatePageListener != null)
            mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Redraws only when a page is selected; scroll offsets are not used, so the filled circle
        // jumps from page to page rather than sliding.
        mCurrentPosition = position;
        invalidate();
        if (mDelegatePageListener != null)
            mDelegatePageListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mDelegatePageListener != null)
            mDelegatePageListener.onPageScrollStateChanged(state);
    }
}
