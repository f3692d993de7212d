// Stand-in for jfeinstein10's JazzyViewPager: a plain support ViewPager that stores the transition effect
// (pages slide as usual, no extra transition is drawn) and the page objects the adapters hand it.
package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp,
        RotateDown, Accordion
    }

    private TransitionEffect mEffect = TransitionEffect.Standard;
    private final Map<Integer, Object> mObjects = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context) {
        super(context);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
    }

    public void setObjectForPosition(Object object, int position) {
        mObjects.put(position, object);
    }
}
