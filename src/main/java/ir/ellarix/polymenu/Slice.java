/*
 * One triangular wedge of the menu, holding its vertices, a fill paint, optional normal and
 * pressed icons, and a pressed flag. The owner must call setVertexes before drawing or hit
 * testing, and setCanvas before each drawTriangle, because both read those fields directly.
 * doSelectSlide and doReleaseSlide switch the paint between the two colors from setBackground and
 * choose which icon drawIconBitmap paints.
 */
package ir.ellarix.polymenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.Random;

public class Slice {

    private Paint paint;
    private Canvas canvas;
    private Path path;

    private PointF vertexCenter;
    private PointF vertex2;
    private PointF vertex3;

    private Context mContext;
    private Bitmap iconBitmap;
    private Bitmap iconBitmapOnPress;
    private PointF triangleCenterPoint;

    private int sliceNumber;
    private int sliceDegree;

    private int backgroundColor;
    private int backgroundColorPress;

    private boolean isSlideInPressMode = false;

    public Slice(Context context, int sliceNumber, int sliceCount) {
        mContext = context;
        this.sliceNumber = sliceNumber;
        // Integer division: 6 slices give 60, 7 give 51, so icon angles drift when 360 does not
        // divide evenly.
        this.sliceDegree = 360 / sliceCount;
        path = new Path();
        paint = getRandomPaint();
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void drawTriangle() {
        reDrawTriangle(paint);
    }

    public void reDrawTriangle(Paint paint) {
        // The path object is reused across draws, so it is reset before the triangle is traced
        // again; the FILL style closes the last edge.
        path.reset();
        updatePathCenter();
        path.lineTo(vertex2.x, vertex2.y);
        path.lineTo(vertex3.x, vertex3.y);
        canvas.drawPath(path, paint);
        drawIconBitmap(isSlideInPressMode);
    }

    private void drawIconBitmap(boolean selectedSate) {
        int save = canvas.save();

        float x = 0;
        float y = 0;

        if (iconBitmap != null) {
            // Top-left corner chosen so the icon is centered on the triangle's centroid.
            x = triangleCenterPoint.x - iconBitmap.getWidth() / 2;
            y = triangleCenterPoint.y - iconBitmap.getHeight() / 2;
        } else if (iconBitmapOnPress != null) {
            x = triangleCenterPoint.x - iconBitmapOnPress.getWidth() / 2;
            y = triangleCenterPoint.y - iconBitmapOnPress.getHeight() / 2;
        } else {
            return;
        }

        // Rotates the icon about the centroid by 180 - sliceNumber * sliceDegree, e.g. 180 for
        // slice 0 and 120 for slice 1 of 6.
        canvas.rotate(180 - sliceNumber * sliceDegree, triangleCenterPoint.x, triangleCenterPoint.y);
        canvas.translate(x, y);
        canvas.save();

        if (selectedSate) {
            if (iconBitmapOnPress != null)
                canvas.drawBitmap(iconBitmapOnPress, 0, 0, new Paint());
        } else {
            if (iconBitmap != null)
                canvas.drawBitmap(iconBitmap, 0, 0, new Paint());
        }

        // Restoring to the first save count undoes the rotate, the translate and the inner save
        // together.
        canvas.restoreToCount(save);
    }

    private Paint getRandomPaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Slices start transparent until setBackground or a select or release applies a color.
        p.setColor(Color.TRANSPARENT);
        p.setStyle(Paint.Style.FILL);
        return p;
    }

    private int genereteRandomColor() {
        Random rnd = new Random();
        int r = rnd.nextInt(255);
        int g = rnd.nextInt(255);
        int b = rnd.nextInt(255);
        return Color.argb(255, r, g, b);
    }


    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * Stores the given PointF objects themselves, and the centroid is computed from them once
     * here.
     */
    public void setVertexes(PointF verCenter, PointF ver2, PointF ver3) {
        vertexCenter = verCenter;
        vertex2 = ver2;
        vertex3 = ver3;
        updatePathCenter();

        setTriangleCenterPoint();

    }

    private void setTriangleCenterPoint() {
        float x = (vertexCenter.x + vertex2.x + vertex3.x) / 3;
        float y = (vertexCenter.y + vertex2.y + vertex3.y) / 3;
        triangleCenterPoint = new PointF(x, y);
    }


    private void updatePathCenter() {
        path.moveTo(vertexCenter.x, vertexCenter.y);
    }

    public boolean isTouched(MotionEvent event) {
        PointF p = new PointF(event.getX(), event.getY());
        return Helper.isPointInTriangle(p, vertexCenter, vertex2, vertex3);
    }

    public void doReleaseSlide() {
        updatePaint(backgroundColor);
        isSlideInPressMode = false;
    }

    public void doSelectSlide() {
        updatePaint(backgroundColorPress);
        isSlideInPressMode = true;
    }

    /**
     * Both arguments are resource ids decoded into bitmaps at call time.
     */
    public void setIconResource(int res, int resOnPress) {
        iconBitmap = BitmapFactory.decodeResource(mContext.getResources(), res);
        iconBitmapOnPress = BitmapFactory.decodeResource(mContext.getResources(), resOnPress);
    }

    public void setIconResource(int drawableResource) {
        setIconResource(drawableResource, 0);
        // With the pressed bitmap null, nothing is drawn while the slice is pressed.
        iconBitmapOnPress = null;
    }

    /**
     * Both values are color resource ids resolved through getColor, so they must be set before any
     * touch reaches the slice.
     */
    public void setBackground(int res, int resOnPress) {
        this.backgroundColor = res;
        this.backgroundColorPress = resOnPress;
        updatePaint(res);
    }

    public void updatePaint(int res) {
        // Changes the current Paint in place, so a Paint shared through setPaint changes for every
        // holder.
        paint.setColor(mContext.getResources().getColor(res));
    }

}
