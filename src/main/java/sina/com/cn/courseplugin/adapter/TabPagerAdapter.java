/*
 * Gives a ViewPager a fixed set of fragments, with optional tab titles taken from a parallel list.
 * The page count comes from the fragment list, so any title list must be at least as long.
 */
package sina.com.cn.courseplugin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    public List<Fragment> fragments;
    public List<String> titles;

    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;

    }

    /**
     * Leaves titles null, so every page title comes from the superclass.
     */
    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // A null object never matches; otherwise the page matches when the fragment's root view is
        // the given view.
        return (o != null) && (((Fragment) o).getView() == view);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        if (titles == null) {
            return super.getPageTitle(position);
        }

        return titles.get(position);

    }
}
