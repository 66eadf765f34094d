/*
 * ViewPager calls the adapter in a fixed order: startUpdate, then instantiateItem and destroyItem
 * for each page entering or leaving, setPrimaryItem for the centred page, and finishUpdate. The
 * add, attach and detach calls of one such pass go into a single transaction opened on first need
 * and committed in finishUpdate, so the pages change together. instantiateItem and setPrimaryItem
 * share currentPrimaryItem, so that only the centred page has its menu and user-visible hint on.
 */
package com.branoro.mall.base.ui.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over platform fragments that keeps every page's fragment in the FragmentManager:
 * a page scrolled away is only detached and is attached again when it comes back. Pages are found
 * again by the tag "android:switcher:" + pager id + ":" + item id.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Open from the first instantiateItem or destroyItem of a pass until finishUpdate, and null
     * otherwise.
     */
    private FragmentTransaction curTransaction = null;
    /**
     * The page whose menu and visible hint are on; null until setPrimaryItem first runs.
     */
    private Fragment currentPrimaryItem = null;

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    /**
     * The item id forms the fragment tag. With the default id equal to position, a page that moves
     * to another position picks up the fragment stored under that position, so an override must
     * return a stable id if pages can move.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        long itemId = getItemId(position);
        // Example: container id 5 and item id 2 give android:switcher:5:2, so the same adapter
        // under another container finds a different set of fragments.
        String name = "android:switcher:" + container.getId() + ":" + itemId;
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        // A fragment still in the manager is reattached; getItem is only asked for a page whose
        // tag is not found.
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            curTransaction.add(container.getId(), fragment, name);
        }
        // New and reattached pages start hidden, and setPrimaryItem turns on the centred one.
        if (fragment != currentPrimaryItem) {
            FragmentMenuHelper.setMenuVisibility(fragment, false);
            FragmentVisibilityHelper.setUserVisibleHint(fragment, false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Detach destroys the view but keeps the fragment and its state in the manager, so memory
        // grows with the number of pages visited.
        curTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Called on each scroll step, but acts only when the centred page changes.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                FragmentMenuHelper.setMenuVisibility(currentPrimaryItem, false);
                FragmentVisibilityHelper.setUserVisibleHint(currentPrimaryItem, false);
            }
            if (fragment != null) {
                FragmentMenuHelper.setMenuVisibility(fragment, true);
                FragmentVisibilityHelper.setUserVisibleHint(fragment, true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Commits even after the activity has saved its state, instead of throwing; the change
            // is then lost if the activity is restored.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            // Runs the transaction now, so fragment views exist by the time ViewPager calls
            // isViewFromObject.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches a page view to its fragment by identity.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved here, because fragments are found again by tag from the manager's own
        // saved state.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
