/*
 * Custom view that draws a circle split into SLICE_COUNT triangular Slice wedges and maps touches
 * to them. The constructors create the slices; onSizeChanged then sets the center, the radius and
 * each slice's vertices, and onDraw hands the canvas to every slice. Touch down or move highlights
 * the slice under the finger, and up or cancel reports the touched slice to the listener. The
 * loops index slicesList by SLICE_COUNT, so the two must stay in step, which setSliceNumber keeps
 * by rebuilding the list.
 */
package ir.ellarix.polymenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ir.ellarix.ghasedak.util.Logg;

import java.util.ArrayList;
import java.util.List;

public class PolyMenu extends View {
    private int SLICE_COUNT = 6;
    private int CIRCLE_RADIUS = 50;
    /**
     * Degrees added to every vertex angle; the default -30 with six slices centers slice 0 on the
     * bottom of the circle.
     */
    private double CIRCLE_ROTATION = -30.0;

    private int backgroundColor;
    private PointF centerPoint;
    private List<Slice> slicesList = new ArrayList<>();
    private Context mContext;

    public PolyMenu(Context context) {
        super(context);
        constructor(context);
    }

    public PolyMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor(context);
    }

    public PolyMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor(context);
    }

    /**
     * Shared by all three constructors; vertices are not set here, because the center and size are
     * only known from onSizeChanged.
     */
    private void constructor(Context context) {
        mContext = context;
        initSlices();
        setBackgroundColor(Color.GREEN);
    }

    private void initSlices() {
        for (int i = 0; i < SLICE_COUNT; i++) {
            Slice slice = new Slice(mContext, i, SLICE_COUNT);
            slicesList.add(slice);
        }
    }

    private void upldateSlicesVertexes() {
        Logg.i("Touch", "init: " + SLICE_COUNT);
        for (int i = 0; i < SLICE_COUNT; i++) {
            setSliceVertexes(slicesList.get(i), i);
        }
    }

    private void setSliceVertexes(Slice slice, int sliceNumber) {
        PointF ver1 = calculatePoint(sliceNumber);
        PointF ver2;
        // The last slice wraps to vertex 0 so the wedges close the full circle.
        if (sliceNumber < SLICE_COUNT - 1) {
            ver2 = calculatePoint(sliceNumber + 1);
        } else {
            ver2 = calculatePoint(0);
        }
        slice.setVertexes(centerPoint, ver1, ver2);
    }

    /**
     * The angle is i * 360 / SLICE_COUNT plus the rotation, with x from sine and y from cosine.
     * Example: 6 slices, rotation -30, radius 100, slice 0 at -30 degrees gives the offset (-50,
     * 86.6) from the center, and slice 1 at 30 degrees gives (50, 86.6).
     */
    private PointF calculatePoint(int sliceNumber) {
        double sliceDegree = 360.0 / SLICE_COUNT;
        double degree = sliceDegree * sliceNumber;
        double rad = Math.toRadians(degree + CIRCLE_ROTATION);

        float x = (float) (Math.sin(rad) * CIRCLE_RADIUS);
        float y = (float) (Math.cos(rad) * CIRCLE_RADIUS);

        x += centerPoint.x;
        y += centerPoint.y;

        return new PointF(x, y);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Logg.i("EMROOZ", "onSizeChange");

        super.onSizeChanged(w, h, oldw, oldh);
        updateVariables();
    }

    public void updateVariables() {
        Logg.i("EMROOZ", "updateVariables: w:" + this.getWidth() + "   h:" + this.getHeight());
        setCenterPoint(this.getWidth(), this.getHeight());
        // The radius follows the width only, so on a view taller than it is wide the circle fits
        // the width.
        setCircleRadius(this.getWidth());
        upldateSlicesVertexes();
    }

    private void setCircleRadius(int width) {
        CIRCLE_RADIUS = width / 2;
        Logg.i("EMROOZ", "setCircleRadius: " + width / 2);
    }

    private void setCenterPoint(int w, int h) {

        float cntrX = w / 2;
        float cntrY = h / 2;

        PointF p = new PointF(cntrX, cntrY);
        setCenterPoint(p);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Logg.i("EMROOZ", "onDraw");

        super.onDraw(canvas);
        Logg.i("Touch", "OnDraw: " + SLICE_COUNT);
        for (int i = 0; i < SLICE_COUNT; i++) {
            slicesList.get(i).setCanvas(canvas);
            slicesList.get(i).drawTriangle();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning true below consumes the DOWN event, which is what lets MOVE and UP reach this
        // view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < SLICE_COUNT; i++) {
                    if (slicesList.get(i).isTouched(event)) {
                        slicesList.get(i).doSelectSlide();
                    } else {
                        slicesList.get(i).doReleaseSlide();
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // Only the first slice containing the lift point is reported; the view then
                // releases every slice whatever was touched.
                for (int i = 0; i < SLICE_COUNT; i++) {
                    if (slicesList.get(i).isTouched(event)) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(slicesList.get(i), i);
                        }
                        break;
                    }
                }
                doReleaseAllSlides();
                break;
        }
        // Every handled event redraws, so highlight changes show at once.
        invalidate();
        return true;
    }

    private void doReleaseAllSlides() {
        for (Slice slice : slicesList) {
            slice.doReleaseSlide();
        }
    }

    public List<Slice> getSlicesList() {
        return slicesList;
    }

    public void setCenterPoint(PointF point) {
        Logg.i("EMROOZ", "setCenterPoint: x:" + point.x + "  y: " + point.y);

        this.centerPoint = new PointF(point.x, point.y);
    }

    /**
     * The new radius is used at the next vertex computation, and updateVariables replaces it with
     * width / 2.
     */
    public void setSliceLenght(int lenght) {
        this.CIRCLE_RADIUS = lenght;
    }

    /**
     * New Slice objects replace the old ones, so icons, backgrounds and paints set on earlier
     * slices are lost and must be set again.
     */
    public void setSliceNumber(int sliceNumber) {
        this.SLICE_COUNT = sliceNumber;
        slicesList.clear();
        initSlices();
        if (centerPoint != null)
            upldateSlicesVertexes();
    }

    /**
     * Only records the color in backgroundColor; since super is not called, the View's own
     * background is left as it is.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /**
     * Applied only when vertices are next computed, on a size change or setSliceNumber.
     */
    public void setCircleRotation(double circleRotation) {
        this.CIRCLE_ROTATION = circleRotation;
    }

    public void setOnItemcClickListener(onItemClickListener onItemcClickListener) {
        this.onItemClickListener = onItemcClickListener;
    }

    private onItemClickListener onItemClickListener;

    public interface onItemClickListener {
        public void onItemClick(Slice slice, int sliceNumber);
    }
}
