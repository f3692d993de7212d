/*
 * Tests whether a point lies inside a triangle by checking that it sits on the same side of all
 * three edges.
 */
package ir.ellarix.polymenu;

import android.graphics.PointF;

public class Helper {
    public static boolean isPointInTriangle(PointF pt, PointF v1, PointF v2, PointF v3) {
        boolean b1, b2, b3;

        // Each sign is the cross product of an edge with the point; a point exactly on an edge
        // gives zero, which counts with the positive side.
        b1 = getPointSign(pt, v1, v2) < 0.0f;
        b2 = getPointSign(pt, v2, v3) < 0.0f;
        b3 = getPointSign(pt, v3, v1) < 0.0f;

        return ((b1 == b2) && (b2 == b3));
    }

    private static float getPointSign(PointF p1, PointF p2, PointF p3) {
        return (p1.x - p3.x) * (p2.y - p3.y) - (p2.x - p3.x) * (p1.y - p3.y);
    }
}
