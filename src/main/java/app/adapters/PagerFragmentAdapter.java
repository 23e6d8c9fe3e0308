package app.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.adapter.FragmentViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Pager fragment adapter.
 */
public class PagerFragmentAdapter extends FragmentStateAdapter {

    /**
     * Pages in order, so position n shows fragments.get(n).
     */
    private final List<Fragment> fragments = new ArrayList<>();

    private FragmentManager fragmentManager;

    /**
     * Instantiates a new Pager fragment adapter.
     *
     * @param fm        the fragment manager
     * @param lifecycle the lifecycle
     */
    public PagerFragmentAdapter(FragmentManager fm, Lifecycle lifecycle) {
        super(fm, lifecycle);
        fragmentManager = fm;
    }

    @Override
    public boolean containsItem(long itemId) {
        for (Fragment fragment : fragments) {
            if (fragment.hashCode() == itemId) return true;
        }
        return false;
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance rather than building a new one.
        return fragments.get(position);
    }

    /**
     * Add fragment.
     *
     * @param fragment the fragment
     * @param s        not used
     */
    public void addFragment(Fragment fragment, String s) {
        fragments.add(fragment);
    }

    @Override
    public void onBindViewHolder(FragmentViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Remove fragment.
     *
     * @param index the index
     */
    public void removeFragment(int index) {
        // Sends no change notification, so the caller must notify the adapter after removing.
        fragments.remove(index);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        // Each page keeps its own id, so a page added where a removed one stood is not taken
        // for it.
        return fragments.get(position).hashCode();
    }


}
