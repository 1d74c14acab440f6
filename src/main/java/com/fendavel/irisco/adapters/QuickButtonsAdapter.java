/*
 * Pager adapter that creates one QuickButtonsFragment per page of quick buttons for a camera id.
 * It keeps a position-to-weak-reference map so that callers can reach live pages. The page count
 * is worked out lazily from the filtered quick-button list and cached until setupCount is called
 * again. updateFragments refills the map from the FragmentManager with fragments it holds, which
 * getItem never created.
 */
package com.fendavel.irisco.adapters;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fendavel.irisco.fregments.QuickButtonsFragment;
import com.fendavel.irisco.utils.QuickButtonUtils;
import com.fendavel.iriscomodulelib.module.RGUser;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class QuickButtonsAdapter extends FragmentPagerAdapter {

    private static final String TAG = "QuickButtonsAdapter";

    /**
     * -1 means the count has not been computed; getCount computes it on first use.
     */
    private int mCount = -1;

    /**
     * Weak references let removed fragments be collected; lookups then return null.
     */
    private HashMap<Integer, WeakReference<QuickButtonsFragment>> mMapFragments;

    private int mCameraId;


    public QuickButtonsAdapter(FragmentManager fragmentManager, int cameraId) {
        super(fragmentManager);

        mCameraId = cameraId;
        mMapFragments = new HashMap<>();
    }


    @Override
    public Fragment getItem(int position) {

        QuickButtonsFragment quickButtonsFragment = new QuickButtonsFragment(position, mCameraId);
        // The edit mode is copied only into newly created fragments; pages that already exist keep
        // their old mode.
        quickButtonsFragment.setEditMode(mIsEditModeOn);
        mMapFragments.put(position, new WeakReference<QuickButtonsFragment>(quickButtonsFragment));
        return quickButtonsFragment;
    }

    @Override
    public int getCount() {

        if (mCount < 0)
            setupCount();
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return String.valueOf(position);
    }

    private boolean mIsEditModeOn;

    public void setQuickButtonsEditMode(boolean isOn) {
        mIsEditModeOn = isOn;
    }

    /**
     * Ceiling of the filtered item count divided by BUTTONS_PER_PAGE. If that constant were 6, 13
     * items would give ceil(2.17) = 3 pages, and 0 items would give 0.
     */
    public void setupCount() {

        mCount = (int) Math.ceil((float) QuickButtonUtils.filterHA(RGUser.getInstance().getQuickButtonItems(mCameraId)).size() / (float) QuickButtonsFragment.BUTTONS_PER_PAGE);

    }

    /**
     * Returns null if the position was never mapped, the fragment was collected, or it has no view
     * yet.
     */
    public View getViewForPosition(int position) {

        WeakReference<QuickButtonsFragment> quickButtonsFragmentWeakReference = mMapFragments.get(position);
        if (quickButtonsFragmentWeakReference == null)
            return null;


        QuickButtonsFragment quickButtonsFragment = quickButtonsFragmentWeakReference.get();
        if (quickButtonsFragment == null)
            return null;

        return quickButtonsFragment.getView();

    }

    public QuickButtonsFragment getFragmentForPosition(int position) {

        WeakReference<QuickButtonsFragment> quickButtonsFragmentWeakReference = mMapFragments.get(position);
        if (quickButtonsFragmentWeakReference == null)
            return null;


        QuickButtonsFragment quickButtonsFragment = quickButtonsFragmentWeakReference.get();
        if (quickButtonsFragment == null)
            return null;

        // A fragment that is not attached to its host is treated as absent.
        if (!quickButtonsFragment.isAdded())
            return null;

        return quickButtonsFragment;

    }

    /**
     * Rebuilds map entries from the fragments the FragmentManager holds, keyed by each fragment's
     * own position, replacing any older reference at that position.
     */
    public void updateFragments(FragmentManager fragmentManager) {

        // Get active fragments
        List<Fragment> fragments = fragmentManager.getFragments();

        if (fragments == null)
            return;


        int length = fragments.size();
        for (int i = 0; i < length; i++) {
            Fragment fragment = fragments.get(i);

            if (fragment instanceof QuickButtonsFragment) {
                mMapFragments.put(((QuickButtonsFragment) fragment).getPosition(), new WeakReference<>((QuickButtonsFragment) fragment));

            }

        }

    }
}
