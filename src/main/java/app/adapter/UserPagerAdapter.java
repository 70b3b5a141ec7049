/*
 * Serves a fixed list of fragments to a pager by position. The list is held as given rather than
 * copied, so its order decides every page's index. userFragment is assigned by the activity after
 * construction, and onLogin casts it back to the user page.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class UserPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;
    // the user page, in the activity's pager
    public Fragment userFragment;

    public UserPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The pager asks only for positions from 0 to getCount()-1.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
