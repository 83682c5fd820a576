/*
 * Hosts two tabs, photos and videos, and places a FragmentPhotos or FragmentVideos in a child
 * container when a tab is selected; the selected position survives recreation through the saved
 * state. It stays on the event bus from onCreate to onDestroy and shows the bottom ad popup for a
 * matching EventLoadPub when online. On a fresh start the tab listener is attached before the tabs
 * are added. After recreation it is attached only in onActivityCreated, so adding the tabs in
 * onCreateView does not reach onTabSelected then.
 */
package com.renmetor.flux.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.rest.events.EventLoadPub;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.utils.NetworkUtils;
import com.renmetor.sportsauvergne.R;

public class FragmentEnImages extends AbstractFragmentCFFlux implements TabLayout.OnTabSelectedListener, EventsManager.EventSubscriberMainThread {

    /* ****************************************************************************** */
    /* CONSTANTES *****************************************************************************************/
    /* ****************************************************************************** */

    private static final String TAG = FragmentEnImages.class.getSimpleName();

    /* ****************************************************************************** */
    /* CONSTRUCTEURS ******************************************************************************/
    /* ****************************************************************************** */

    public static FragmentEnImages newInstance() {
        return new FragmentEnImages();
    }

    /* ****************************************************************************** */
    /* ATTRIBUTS **********************************************************************************/
    /* ****************************************************************************** */

    private TabLayout tabLayout;

    /* ****************************************************************************** */
    /* METHODES SURCHARGEES ***********************************************************************/
    /* ****************************************************************************** */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subscribe to the EventBus
        EventsManager.subscribeMainThread(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_en_image, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.fragment_en_image_tablayout);
        // Only the bottom ad container is assigned here, in the inherited dialogContainer field.
        dialogContainer = (FrameLayout) view.findViewById(R.id.framelayout_pub_bottom);

        if (savedInstanceState == null) {
            // On a fresh start the listener is in place before the tabs below are added and the
            // first tab is selected.
            tabLayout.setOnTabSelectedListener(this);
        }

        // Positions 0 and 1 are what onTabSelected maps to photos and videos, so this order must
        // stay in step with it.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.photos), true);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.videos), false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {

            tabLayout.setOnTabSelectedListener(this);
            // Restores the saved position; a missing key gives 0, which is the photos tab.
            int pos = savedInstanceState.getInt("pos_selected");

            // A position with no tab is skipped.
            if (tabLayout != null && tabLayout.getTabAt(pos) != null) {
                // onTabSelected keeps a restored child of the matching type instead of building a
                // new one.
                tabLayout.getTabAt(pos).select();
            }
        } else {
            if (tabLayout != null && tabLayout.getTabAt(0) != null) {
                tabLayout.getTabAt(0).select();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unsubscribe to the EventBus
        EventsManager.unsubscribe(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back as "pos_selected" in onActivityCreated.
        outState.putInt("pos_selected", tabLayout.getSelectedTabPosition());
    }

    /* ****************************************************************************** */
    /* EVENTBUS ***********************************************************************************/
    /* ****************************************************************************** */

    @Override
    public void onEventMainThread(EventsManager.Event event) {

        // Only an EventLoadPub whose pageUid is 7 shows this screen's ad; other events are
        // ignored.
        if (event instanceof EventLoadPub && ((EventLoadPub) event).pageUid == 7L) {

            // Show and load the bottom pub
            if (NetworkUtils.isConnected(CFApplication.getInstance().getApplicationContext())) {
                // The ad label comes from the oas_page_en_images string resource; offline, nothing
                // is shown.
                showPopup(getString(R.string.oas_page_en_images));
            }
        }
    }

    /* ****************************************************************************** */
    /* CALLBACKS **********************************************************************************/
    /* ****************************************************************************** */

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // Search to know the fragment type
        FragmentManager fragmentManager = getChildFragmentManager();
        // The child already in the container decides whether a new one is needed.
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_enimage_container);

        if (tab.getPosition() == 0) {
            // Check the type of the fragment before replace it
            if (fragment == null || !(fragment instanceof FragmentPhotos)) {
                fragment = FragmentPhotos.newInstance();
            }

        } else if (tab.getPosition() == 1) {

            if (fragment == null || !(fragment instanceof FragmentVideos)) {
                fragment = FragmentVideos.newInstance();
            }
        }

        // commit schedules the swap, so it takes effect after this callback returns, not
        // immediately.
        fragmentManager.beginTransaction().replace(R.id.fragment_enimage_container, fragment).commit();
    }

    /**
     * Leaving or reselecting a tab changes nothing; only onTabSelected swaps the child.
     */
    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
