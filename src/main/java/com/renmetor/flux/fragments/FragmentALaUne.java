/*
 * Shows a colored tab bar over a ViewPager of sections for one page, building the pager adapter
 * from the page uid, section uids and color that newInstance packs into the arguments. It also
 * wires a rating popup's buttons to this fragment. Pager items map to sections by position modulo
 * the section count, so the pager starts at the middle of the adapter's items. onPageSelected and
 * onTabSelected keep the tabs and pages in step. Each page change records a tracking name and
 * posts an ad-loading event, and the selected item survives recreation through the saved
 * "current_page" value.
 */
package com.renmetor.flux.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;

import com.renmetor.flux.activities.ActivityLive;
import com.renmetor.flux.activities.ActivitySelfies;
import com.renmetor.flux.adapter.AdapterViewPagerALaUne;
import com.renmetor.flux.rest.events.EventLoadPub;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.utils.PreferencesUtils;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.sportsauvergne.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentALaUne extends AbstractFragmentCFFlux implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    private final static String TAG = FragmentALaUne.class.getSimpleName();

    protected TabLayout tabLayout;
    protected ViewPager viewPager;

    /**
     * Last selected pager item, set only by onPageSelected or by restored state; it stays 0 on a
     * fresh start until the user changes page.
     */
    private int currentPage;

    protected long pageUid;
    protected String sectionsUids;
    private String pageTitle;

    /**
     * Section titles read from the adapter in loadTabs; its size is the modulus that maps pager
     * items to tabs.
     */
    protected List<String> sections = new ArrayList<>();
    protected int color;

    /**
     * These argument keys are read back in onViewCreated and again in loadPublicity, so they must
     * stay in step. The color is a string for Color.parseColor, which throws on malformed text.
     */
    public static FragmentALaUne newInstance(long pageUid, String sectionsUids, String color, String title) {

        FragmentALaUne f = new FragmentALaUne();

        Bundle b = new Bundle();

        b.putLong("page_uid", pageUid);
        b.putString("sections_uids", sectionsUids);
        b.putString("color", color);
        b.putString("page_title", title);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_a_la_une, container, false);

        // Each rating popup button sends its clicks to this fragment's onClick.
        textSwitcher = (TextSwitcher) v.findViewById(R.id.popup_evaluation_textswitcher);
        noButton = (Button) v.findViewById(R.id.popup_evaluation_button_non);
        yesButton = (Button) v.findViewById(R.id.popup_evaluation_button_oui);
        neverButton = (Button) v.findViewById(R.id.popup_evaluation_button_jamais);
        laterButton = (Button) v.findViewById(R.id.popup_evaluation_button_plus_tard);
        rateButton = (Button) v.findViewById(R.id.popup_evaluation_button_noter);
        popupLayout = (LinearLayout) v.findViewById(R.id.popup_evaluation_linearlayout);
        tabLayout = (TabLayout) v.findViewById(R.id.fragment_a_la_une_tablayout);
        viewPager = (ViewPager) v.findViewById(R.id.fragment_a_la_une_viewpager);

        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        neverButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Defaults used when the arguments are missing: no page, no sections and the app's primary
        // color.
        pageUid = 0;
        sectionsUids = "";
        color = ContextCompat.getColor(context, R.color.colorPrimary);

        if (getArguments() != null) {

            pageTitle = getArguments().getString("page_title");

            pageUid = getArguments().getLong("page_uid");
            sectionsUids = getArguments().getString("sections_uids");
            final String colorFrame = getArguments().getString("color");

            // An empty color keeps the primary color and leaves the popup buttons untinted.
            if (!TextUtils.isEmpty(colorFrame)) {
                color = Color.parseColor(colorFrame);
                noButton.setBackgroundColor(color);
                yesButton.setBackgroundColor(color);
                neverButton.setBackgroundColor(color);
                this.laterButton.setBackgroundColor(color);
                rateButton.setBackgroundColor(color);
            }
        }

        tabLayout.setBackgroundColor(color);

        // The adapter must be set before loadTabs, whose setCurrentItem call needs it.
        final FragmentStatePagerAdapter pagerAdapter = createAdapter(pageUid, sectionsUids);

        viewPager.setAdapter(pagerAdapter);

        // ajout des tabs
        loadTabs();

        // Restored state reopens the saved item. A fresh start instead loads ads half a second
        // later, because no page change fires before the listeners below are added.
        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("current_page");
            viewPager.setCurrentItem(currentPage);
        } else {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPublicity();
                }
            }, 500);
        }

        // suivi
        if (!sections.isEmpty()) {
            // On a fresh start currentPage is still 0 here, so the first section is tracked. With
            // title T, sections [A, B, C] and a restored page 7, 7 % 3 = 1 gives the name T-B.
            TagHelper.trackPage(String.format("%s-%s", this.pageTitle, sections.get(currentPage % sections.size())));
        }

        // The listeners are added last, so adding the tabs and the setCurrentItem calls above
        // trigger neither tab nor page callbacks.
        tabLayout.setOnTabSelectedListener(this);
        viewPager.addOnPageChangeListener(this);
    }

    protected void loadTabs() {

        // A second adapter is built here only to read its titles and item count; the pager keeps
        // the one set in onViewCreated.
        final AdapterViewPagerALaUne adapter = (AdapterViewPagerALaUne) createAdapter(pageUid, sectionsUids);
        sections = adapter.titles;

        //ajout des tabs
        for (String title : sections) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(title);
            tabLayout.addTab(tab);
        }

        // Opens on the middle item, e.g. item 150 of 300, so there are pages on both sides.
        viewPager.setCurrentItem(adapter.getCount() / 2);
    }

    @Override
    public void onStart() {
        super.onStart();

        schedulePopup();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the key that onViewCreated reads to restore the pager position.
        outState.putInt("current_page", currentPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_live_selfies, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        // Each menu choice is tracked before its activity starts; a null intent only skips the
        // start.
        if (item.getItemId() == R.id.menu_live) {
            TagHelper.trackLivePage();
            final Intent intent = ActivityLive.newIntent(getActivity());
            if (intent != null) {
                startActivity(intent);
            }
        } else if (item.getItemId() == R.id.menu_selfies) {
            TagHelper.trackSelfiesPage();
            final Intent intent = ActivitySelfies.createIntent(getActivity());
            if (intent != null) {
                startActivity(intent);
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // ignore
    }

    @Override
    public void onPageSelected(int position) {

        // Kept for onSaveInstanceState and for the ad flag in loadPublicity.
        currentPage = position;

        if (!sections.isEmpty()) {

            final int currentSectionIndex = position % sections.size();

            TagHelper.trackPage(String.format("%s-%s", this.pageTitle, sections.get(currentSectionIndex)));

            // Selecting the matching tab fires onTabSelected, which computes this same item, so
            // the pager does not move again.
            tabLayout.getTabAt(currentSectionIndex).select();
        }

        loadPublicity();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // ignore
    }

    protected FragmentStatePagerAdapter createAdapter(long pageId, String sectionsUids) {

        return new AdapterViewPagerALaUne(getChildFragmentManager(), getActivity(), pageId, sectionsUids, this.color);
    }

    /**
     * Reads the page and section uids from the arguments rather than from the fields, and looks up
     * the stored ad section for those section uids. It then posts a load event whose last flag is
     * true for any item but 0.
     */
    private void loadPublicity() {

        if (getArguments() != null) {
            final long pageUid = getArguments().getLong("page_uid");
            final String sectionsUids = getArguments().getString("sections_uids");

            final String oas = PreferencesUtils.loadSection(context, sectionsUids);

            EventsManager.post(new EventLoadPub(oas,
                    pageUid,
                    sectionsUids, (currentPage != 0)));
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab is a section index; the pager item is taken in the current run of sections.
        final int item = viewPager.getCurrentItem();
        // E.g. with 3 sections, current item 10 and tab 2, this gives 10 - 1 + 2 = 11. Tabs exist
        // only after loadTabs has filled sections, so the size is nonzero here.
        viewPager.setCurrentItem(item - item % sections.size() + tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // ignored
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // ignored
    }
}
