/*
 * Serves the ViewPager one fragment per FragmentCommonTab and gives the tab strip each position's
 * title and icon. Every method reads the same list, so positions line up; the list is kept as
 * passed, not copied.
 */
package p6;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dalterex.app.core.modules.base.model.FragmentCommonTab;
import com.dalterex.app.ui.widget.buttomTab.PagerSlidingTabStrip;

import java.util.List;

/** The main screen's pages, one per tab, with the titles and icons the tab strip shows. */
public class TabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

    private final List<FragmentCommonTab> tabs;
    private final Context context;

    public TabPagerAdapter(List<FragmentCommonTab> tabs, FragmentManager fm, Context context) {
        super(fm);
        this.tabs = tabs;
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position.
        return tabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(tabs.get(position).titleRes);
    }

    @Override
    public int getPageIconResId(int position, boolean selected) {
        // Returns selIcon for the selected tab and preIcon for the others.
        return selected ? tabs.get(position).selIcon : tabs.get(position).preIcon;
    }
}
