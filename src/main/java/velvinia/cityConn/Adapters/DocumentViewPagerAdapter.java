/*
 * Backs a ViewPager with fragments and their tab titles added in order through addFragment, so
 * page i shows fragments.get(i) under fragmentTitles.get(i).
 */
package velvinia.cityConn.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class DocumentViewPagerAdapter extends FragmentPagerAdapter {
    final ArrayList<Fragment> fragments = new ArrayList<>();
    final ArrayList<String> fragmentTitles = new ArrayList<>();

    public DocumentViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return (fragments != null) ? fragments.get(i) : null;
    }

    @Override
    public int getCount() {
        return (fragments != null) ? fragments.size() : 0;
    }

    /**
     * The two lists are only ever appended together, which keeps each title at the same index as
     * its fragment.
     */
    public void addFragment(Fragment fragment, String fragmentTitle){
        fragments.add(fragment);
        fragmentTitles.add(fragmentTitle);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitles.get(position);
    }
}
