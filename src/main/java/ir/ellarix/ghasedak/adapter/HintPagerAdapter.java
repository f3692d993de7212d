/*
 * Adds no behaviour to MessageListPagerAdapter; the constructor passes the fragment manager,
 * fragments and JazzyViewPager through unchanged.
 */
package ir.ellarix.ghasedak.adapter;

import android.support.v4.app.FragmentManager;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import ir.ellarix.ghasedak.fragment.BaseFragment;

import java.util.List;

/**
 * pages of the tutorial, in list order
 */
public class HintPagerAdapter extends MessageListPagerAdapter {

    public HintPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, JazzyViewPager viewPager) {
        super(fm, fragments, viewPager);
    }
}
