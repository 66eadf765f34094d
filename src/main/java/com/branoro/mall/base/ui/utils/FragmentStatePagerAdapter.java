/*
 * Two lists indexed by page position carry pages between passes: fragments holds the live fragment
 * or null, and savedState holds the state captured when a page was removed. instantiateItem reuses
 * a live fragment, or asks getItem for a new one and seeds it from savedState. destroyItem
 * captures the state, clears the live slot and removes the fragment. Adds and removes of one pass
 * share a transaction committed in finishUpdate, and saveState and restoreState carry both lists
 * through a Bundle so positions survive the activity being recreated.
 */
package com.branoro.mall.base.ui.utils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over platform fragments that removes a page's fragment when it is scrolled away and
 * keeps only its saved state, from which the fragment is rebuilt when the page comes back. Suits
 * pagers whose pages hold much data.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction curTransaction = null;
    /**
     * Padded with nulls so that index equals position; a null slot means there is no state to
     * restore.
     */
    private ArrayList<Fragment.SavedState> savedState = new ArrayList<Fragment.SavedState>();
    /**
     * The live fragment per position, or null when it was removed or never created.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private Fragment currentPrimaryItem = null;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment already live at this position is returned without a transaction, for example
        // one put back by restoreState.
        if (fragments.size() > position) {
            Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // A new instance each time, since nothing is kept for a removed page except its state.
        Fragment fragment = getItem(position);
        // setInitialSavedState only takes effect before the fragment is added, so it must come
        // ahead of the add below.
        if (savedState.size() > position) {
            Fragment.SavedState fss = savedState.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        // Example: position 3 with an empty list appends four nulls, so set(3) is in range.
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // Each new page starts hidden until setPrimaryItem selects it.
        FragmentMenuHelper.setMenuVisibility(fragment, false);
        FragmentVisibilityHelper.setUserVisibleHint(fragment, false);
        fragments.set(position, fragment);
        // Added without a tag, so these fragments are reached only through the fragments list.
        curTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Pads the list so set(position) works for a page never saved before.
        while (savedState.size() <= position) {
            savedState.add(null);
        }
        // Only an added fragment has state to save; otherwise the slot becomes null and the page
        // will start fresh.
        savedState.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        // Expects instantiateItem to have filled this position first, since set on an index past
        // the list size throws IndexOutOfBoundsException.
        fragments.set(position, null);
        curTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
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
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Returns null when neither list holds anything, so ViewPager stores no state for the
        // adapter.
        Bundle state = null;
        if (savedState.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedState.size()];
            savedState.toArray(fss);
            // Null slots stay in the array, so on restore the index still equals the position.
            state.putParcelableArray("states", fss);
        }
        // Example: fragments [null, A, B] with A and B added gives keys f1 and f2, through which
        // the manager finds those fragments again on restore.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                fragmentManager.putFragment(state, "f" + i, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            // Set before reading, so the SavedState parcelables unpack with the app's classes.
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            // Both lists are rebuilt from the bundle alone, and anything held before is dropped.
            savedState.clear();
            fragments.clear();
            if (fss != null) {
                for (Parcelable p : fss) {
                    savedState.add((Fragment.SavedState) p);
                }
            }
            for (String key : bundle.keySet()) {
                // The key states does not start with f, so only page keys pass. For example, f3
                // gives index 3 and pads the list to four entries.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    // When null comes back the slot stays empty, and instantiateItem builds that
                    // page again from savedState.
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        // Restored pages start with their menu hidden until setPrimaryItem selects
                        // one.
                        FragmentMenuHelper.setMenuVisibility(f, false);
                        fragments.set(index, f);
                    }
                }
            }
        }
    }
}
