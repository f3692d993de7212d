package ir.ellarix.ghasedak.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import ir.ellarix.ghasedak.fragment.BaseFragment;

import java.util.List;

/**
 * pages of the tutorial, in list order
 */
public class HintPagerAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> mFragments;
    private JazzyViewPager mViewPager;

    public HintPagerAdapter(FragmentManager fm, List<BaseFragment> fragments, JazzyViewPager viewPager) {
        super(fm);
        mFragments = fragments;
        mViewPager = viewPager;
    }

    @Override
    public Fragment getItem(int position) {
        return position >= 0 && position < mFragments.size() ? mFragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        mViewPager.setObjectForPosition(object, position);
        return object;
    }
}
