/*
 * Shows push-notification settings as an expandable list of pages and their sections, and sends
 * the user's pending subscribe and unsubscribe tags to the OKPPSLib push library. After the
 * activity is created, the fragment reads the registered groups into enabledPushTags and restarts
 * the page loader. onPagesLoaded fills pages and pagesSections, then starts the section loader;
 * onSectionsLoaded places each section, marks parent sections and calls showPages, which creates
 * or refreshes the AdapterReglages. The adapter keeps enabled and disabled tag sets as the user
 * toggles entries, onPushesChanged compares them with enabledPushTags to drive the action mode,
 * and savePushChanges sends them. An unregister callback, or leaving an opened action mode without
 * validating, re-reads state and reloads the list.
 */
package com.renmetor.flux.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmetor.flux.adapter.AdapterReglages;
import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.listener.CheckChangedPushsListener;
import com.renmetor.flux.model.Page;
import com.renmetor.flux.model.Section;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.utils.GroupUtils;
import com.renmetor.flux.utils.NetworkUtils;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.flux.utils.TextViewFontsUtils;
import com.renmetor.sportsauvergne.R;

import fr.velnerel.pps.lib.OKPPSLib;
import fr.velnerel.pps.lib.OKPPSListener;
import fr.velnerel.pps.lib.OKPPSRegistrar;
import fr.velnerel.pps.lib.OKPPSRegistrationResult;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Acts as callback target for both cursor loaders, for the adapter's change notifications and for
 * the push library's events; onCreate also installs it as the inherited achatListener.
 */
public class FragmentNotification extends AbstractFragmentAchatInApp implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, CheckChangedPushsListener, OKPPSListener {

    private static final String TAG = FragmentNotification.class.getSimpleName();
    private ExpandableListView expandableListView;
    private LinearLayout subscriptionContainer;
    private LinearLayout progressContainer;
    private TextView headerText;
    /**
     * Built in onActivityCreated; savePushChanges uses it, so it is null before then.
     */
    private OKPPSLib ppsLib;
    /**
     * Set in onAttach and used by onCreateView and onCreateLoader, so onAttach must run before
     * both.
     */
    private Context appContext;

    /**
     * Stays null below API 11 and until the adapter is first created, and while it is null
     * onPushesChanged starts no action mode.
     */
    private ActionMode.Callback actionModeCallback;
    private ActionMode actionMode;
    /**
     * True once the action mode menu is created, cleared when the user validates;
     * onDestroyActionMode reloads the list only while it is true.
     */
    private boolean actionModeActive;

    /**
     * Filled in cursor order, which the page loader sorts by indexPage; onSectionsLoaded scans it
     * to match sections to pages.
     */
    protected List<Page> pages= new ArrayList<>();
    /**
     * A TreeMap, so Page must be comparable and the key order is whatever Page's ordering gives.
     */
    protected Map<Page, List<Section>> pagesSections = new TreeMap<>();
    /**
     * Built from pages whose index is 20, and later placed under the page whose uid is 2.
     */
    private List<Section> standaloneSections = new ArrayList<>();

    /**
     * Snapshot of the groups currently registered; push flags are derived from it and pending
     * changes are compared against it.
     */
    private Set<String> enabledPushTags = new HashSet<>();
    /**
     * Null until the first showPages; setAllPushEnabled and savePushChanges check for that.
     */
    private AdapterReglages adapter;


    public static FragmentNotification newInstance() {
        return new FragmentNotification();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        appContext = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        achatListener = this;

        TagHelper.trackNotificationsPage();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        dialogContainer = (FrameLayout) rootView.findViewById(R.id.framelayout_pub_bottom);
        contentContainer = (FrameLayout) rootView.findViewById(R.id.framelayout_pub_top);

        progressContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer);
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.reglages_expandablelistview);
        subscriptionContainer = (LinearLayout) rootView.findViewById(R.id.reglages_linearlayout_abonnement);
        // The subscription block starts hidden.
        subscriptionContainer.setVisibility(View.GONE);

        headerText = (TextView) rootView.findViewById(R.id.textview_header_reglages_notifs);
        headerText.setTypeface(TextViewFontsUtils.getOpenSansRegular(appContext));

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ASYNC mode with this fragment as listener, so results come back through onRegistered,
        // onUnregistered and the other library callbacks.
        ppsLib = new OKPPSLib.Builder(getActivity(), false, getString(R.string.ppsappidprod), getString(R.string.ppsappiddev), "YOUR_GCM_SENDER_ID", OKPPSLib.Builder.MODE.ASYNC, this).setLogLevel(OKPPSLib.Builder.LOGLEVEL.NONE).build();

        // Read before the loader starts, because every push flag set during loading is derived
        // from this set.
        enabledPushTags = OKPPSRegistrar.getGroupRegistered(getActivity());

        // Chargement des pages et sections
        getLoaderManager().restartLoader(R.id.load_pages, null, this);

        showAd();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_reglages_default, menu);

        // Below Honeycomb no action mode is created, so the validate item is shown in the options
        // menu as the way to save.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            menu.findItem(R.id.menu_reglages_valider).setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the three settings items and otherwise whatever the superclass returns.
        boolean isConsumed = true;
        if (item.getItemId() == R.id.menu_reglages_valider) {
            savePushChanges();
        } else if (item.getItemId() == R.id.menu_reglages_select_all) {
            setAllPushEnabled(true);
        } else if (item.getItemId() == R.id.menu_reglages_deselect_all) {
            setAllPushEnabled(false);
        } else {
            isConsumed = super.onOptionsItemSelected(item);
        }

        return isConsumed;
    }


    private void setAllPushEnabled(boolean isPushEnable) {
        // Until pages and sections have loaded there is no adapter and nothing to select.
        if (adapter == null) {
            return;
        }
        // The copy shares the same Page and Section objects, so the flags set below are also seen
        // through pagesSections.
        TreeMap<Page, List<Section>> adapterList = new TreeMap<>(pagesSections);
        for (Page p : adapterList.keySet()) {
            p.isPushEnable = isPushEnable;
            for (Section s : adapterList.get(p)) {
                if (s != null) {
                    s.isPushEnable = isPushEnable;
                }
            }
        }

        // Select-all moves every selected group into the pending enabled set and empties the
        // disabled set; deselect-all does the reverse.
        if (isPushEnable) {
            adapter.setEnabledTags(new HashSet<>(GroupUtils.getSelectedGroups()));
            adapter.setDisabledTags(new HashSet<String>());
        } else {
            adapter.setEnabledTags(new HashSet<String>());
            adapter.setDisabledTags(new HashSet<>(GroupUtils.getSelectedGroups()));
        }

        adapter.updatePages(adapterList);

        // Refreshes the action mode and its count after the bulk change.
        onPushesChanged();
    }


    @Override
    public void onLibReady(OKPPSLib okppsLib) {
    }


    @Override
    public void onRegistered(OKPPSRegistrationResult okppsRegistrationResult) {
        // The callback can arrive after the fragment has left its activity, so the UI is touched
        // only while one is attached.
        if (getActivity() != null) {
            showSnackbar(getString(R.string.erreur_enregistrement_push));
            setProgressVisible(false);
        }
    }


    @Override
    public void onGroupChanged(OKPPSRegistrationResult okppsRegistrationResult) {
    }


    @Override
    public void onUnregistered(OKPPSRegistrationResult okppsRegistrationResult) {
        // After unregistering, the registered groups are read again and the list is rebuilt so its
        // flags match the library.
        if (getActivity() != null) {
            setProgressVisible(false);
            enabledPushTags = OKPPSRegistrar.getGroupRegistered(getActivity());
            getLoaderManager().restartLoader(R.id.load_pages, null, this);
        }
    }


    @TargetApi(11)
    @Override
    public void onPushesChanged() {
        // Opens the action mode on the first change once a callback exists.
        if (actionModeCallback != null && actionMode == null) {
            actionMode = getActivity().startActionMode(actionModeCallback);
        }

        // A difference exists when a pending enabled tag is not yet registered or a pending
        // disabled tag still is; for example, registered {a} with pending enabled {a} gives none
        // and closes the mode, while pending enabled {b} gives one.
        boolean pushDifference = false;
        for (String s : adapter.getEnabledTags()) {
            if (!enabledPushTags.contains(s)) {
                pushDifference = true;
            }
        }
        for (String s : adapter.getDisabledTags()) {
            if (enabledPushTags.contains(s)) {
                pushDifference = true;
            }
        }

        if (actionMode != null) {
            if (!pushDifference) {
                actionMode.finish();
            } else {
                // Counts enabled pages plus enabled sections; one enabled page with two enabled
                // sections gives 3, used both to pick the plural form and as its argument.
                int count = 0;
                for (Page p : pagesSections.keySet()) {
                    if (p.isPushEnable)
                        count++;
                    for (Section s : pagesSections.get(p)) {
                        if (s.isPushEnable) {
                            count++;
                        }
                    }
                }
                actionMode.setTitle(getResources().getQuantityString(R.plurals.update_reglages, count, count));
            }
        }
    }


    /**
     * Progress is shown only when a pending set is sent, and stays visible until a registration
     * callback hides it. Empty pending sets are not sent.
     */
    private void savePushChanges() {
        setProgressVisible(adapter != null && !(adapter.getEnabledTags().isEmpty() && adapter.getDisabledTags().isEmpty()));

        if (adapter != null) {
            // Enabled tags are registered first, then disabled tags unregistered; each tag is
            // tracked individually.
            if (!adapter.getEnabledTags().isEmpty()) {
                for (String tag : adapter.getEnabledTags()) {
                    TagHelper.trackPushSwitch(true, tag);
                }
                ppsLib.register(adapter.getEnabledTags());
            }
            if (!adapter.getDisabledTags().isEmpty()) {
                ppsLib.unregister(adapter.getDisabledTags());
                for (String tag : adapter.getDisabledTags()) {
                    TagHelper.trackPushSwitch(false, tag);
                }
            }
        }
    }


    private void setProgressVisible(boolean visible) {
        // progressContainer exists only after onCreateView, so this must not run earlier.
        progressContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    protected void showAd() {
        // The ad is requested only when a network is available.
        if (NetworkUtils.isNetworkAvailable(CFApplication.getInstance().getApplicationContext())) {
            showPopup(getActivity().getString(R.string.oas_page_divers));
        }
    }


    @TargetApi(11)
    protected void createActionModeCallback() {
        actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate a menu resource providing context menu items
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_reglages, menu);
                // Marks the mode as opened; if it is dismissed without validating, the flag stays
                // true and the reload discards unsaved toggles.
                actionModeActive = true;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false; // Return false if nothing is done
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean isConsumed = false;
                if (item.getItemId() == R.id.menu_reglages_valider) {
                    savePushChanges();
                    // Cleared before finishing so onDestroyActionMode does not reload over the
                    // changes just sent.
                    actionModeActive = false;
                    mode.finish();
                    isConsumed = true;
                }
                return isConsumed;
            }

            // Called when the user exits the action mode
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Nothing is reset or reloaded unless isCreated returns true.
                if (isCreated()) {
                    actionMode = null;
                    if (actionModeActive && getActivity() != null) {
                        getLoaderManager().restartLoader(R.id.load_pages, null, FragmentNotification.this);
                    }
                }
            }
        };
    }

    protected void showPages() {
        // The first call creates and attaches the adapter; later calls hand it a fresh copy of the
        // map.
        TreeMap<Page, List<Section>> adapterList = new TreeMap(pagesSections);
        if(adapter == null) {
            adapter = createAdapter(adapterList);
            expandableListView.setAdapter(adapter);
        } else {
            adapter.updatePages(adapterList);
        }
        setProgressVisible(false);
    }

    protected AdapterReglages createAdapter(TreeMap<Page, List<Section>> adapterList) {

        AdapterReglages adapter;
        // On API 11 and up the fragment is passed as change listener and the action mode callback
        // is built; below that the adapter gets a null listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            createActionModeCallback();
            adapter = new AdapterReglages(getActivity(), adapterList, this);
        } else {
            adapter = new AdapterReglages(getActivity(), adapterList, null);
        }

        return adapter;
    }


    /**
     * Rebuilds all three collections from scratch; the loop starts at position 0 because
     * onLoadFinished has already moved the cursor.
     */
    protected void onPagesLoaded(Cursor cursor) {
        if (getActivity() != null) {
            pages.clear();
            pagesSections.clear();
            standaloneSections.clear();

            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                Page page = Page.getFromCursor(cursor);
                // Page flags can only be turned on here, from the page's own tag.
                updatePagePush(page);

                // Pages with index 20 become sections attached to page uid 2 with no parent; pages
                // with uid 7 or 6 are left out; every other page gets an empty section list.
                if (page.index == 20) {
                    Section section = new Section();
                    section.uidPage = 2;
                    section.uid = page.uid;
                    section.uidSectionParent = -1;
                    section.index = page.index;
                    section.isPushEnable = page.isPushEnable;
                    section.ppsTag = page.ppsTag;
                    section.titre = page.titre;

                    standaloneSections.add(section);

                    // The section first copies the page's flag, then may be turned on by its
                    // commune tag.
                    updateStandalonePush(section);
                } else if (page.uid != 7 && page.uid != 6) {
                    pages.add(page);
                    pagesSections.put(page, new ArrayList<Section>());
                }
            }

            // initLoader creates a fresh section loader each time because onLoadFinished destroys
            // it after delivery.
            getLoaderManager().initLoader(R.id.load_sections, null, this);
        }
    }


    protected void onSectionsLoaded(Cursor cursor) {
        if (getActivity() != null) {
            // Lists of pages other than uid 2 are emptied before sections are placed again.
            for (Page p : pagesSections.keySet()) {
                if (p.uid != 2) {
                    pagesSections.get(p).clear();
                }
            }

            // Found only while scanning pages for a section, so it stays null if the cursor has no
            // sections.
            Page pagePop = null;
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                Section section = Section.getFromCursor(cursor);

                for (Page page : pages) {
                    if (page.uid == 2 && pagePop == null) {
                        pagePop = page;
                    }

                    // The push state is computed for every matching page, but sections of page uid
                    // 1 and pages without a list entry are not added; the scan stops after the
                    // first add.
                    if (page.uid == section.uidPage) {
                        updateSectionPushState(section, page);

                        if (pagesSections.keySet().contains(page) && section.uidPage != 1) {
                            pagesSections.get(page).add(section);
                            break;
                        }
                    }
                }
            }

            // The uid 2 page is dropped when no standalone sections exist, otherwise its list is
            // replaced by them.
            if (pagePop != null) {
                if (standaloneSections.isEmpty()) {
                    pagesSections.remove(pagePop);
                } else {
                    pagesSections.put(pagePop, standaloneSections);
                }
            }

            // Must run after every section is placed and before showPages builds or updates the
            // adapter.
            enableParentSections();

            showPages();
        }
    }


    /**
     * Collects parent uids of enabled child sections, from pages holding more than one section,
     * then enables any section in any page whose uid is among them; for example, an enabled
     * section with parent 5 turns on section 5.
     */
    protected void enableParentSections() {

        List<Long> parentSections = new ArrayList<>();
        // Permet de gérer les uidSectionParent des sections à enfant activés
        for (Page page : pagesSections.keySet()) {
            if (pagesSections.get(page).size() > 1) {
                for (Section section : pagesSections.get(page)) {
                    if (section.uidSectionParent != -1 && section.isPushEnable) {
                        parentSections.add(section.uidSectionParent);
                    }
                }
            }
        }

        if (!parentSections.isEmpty()) {
            for (List<Section> SectionsList : pagesSections.values()) {
                for (Section section : SectionsList) {
                    if (parentSections.contains(section.uid)) {
                        section.isPushEnable = true;
                    }
                }
            }
        }
    }

    /**
     * The parent is looked up only among sections already placed in this page's list, so a parent
     * must precede its child in the cursor to be found.
     */
    protected void updateSectionPushState(Section section, Page page) {
        if (section != null && enabledPushTags != null) {
            Section parentSection = null;
            if (section.uidSectionParent != -1) {
                List<Section> parentSections = pagesSections.get(page);
                if (parentSections != null) {
                    for (Section parent : parentSections) {
                        if (parent.uid == section.uidSectionParent) {
                            parentSection = parent;
                            break;
                        }
                    }
                }
            }

            // Tag built from page, parent (possibly null) and section; unlike pages and standalone
            // sections, the flag is set both ways: on only when the tag is registered, off
            // otherwise or when no tag is built.
            String ppsTag = GroupUtils.buildPpsTag(page, parentSection, section);

            if (ppsTag != null) {
                if (enabledPushTags.contains(ppsTag)) {
                    section.isPushEnable = true;
                } else {
                    section.isPushEnable = false;
                }
            } else {
                section.isPushEnable = false;
            }
        }
    }

    private void updateStandalonePush(Section section) {
        if (section != null && enabledPushTags != null) {
            // The tag comes from the section uid; this only turns the flag on, never off.
            String ppsTag = GroupUtils.formatCommuneTag(section.uid);
            if (enabledPushTags.contains(ppsTag)) {
                section.isPushEnable = true;
            }
        }
    }

    protected void updatePagePush(Page page) {
        // Pages with an empty or null tag keep their current flag.
        if (page != null && enabledPushTags != null && !TextUtils.isEmpty(page.ppsTag)) {
            if (enabledPushTags.contains(page.ppsTag)) {
                page.isPushEnable = true;
            }
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sections are queried in provider order and pages sorted by indexPage; any other id gets
        // null.
        if (id == R.id.load_sections) {
            return new CursorLoader(appContext, CFContract.Section.contentUri, null, null, null, null);
        } else if (id == R.id.load_pages) {
            return new CursorLoader(appContext, CFContract.Page.contentUri, null, null, null, "indexPage");
        }
        return null;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == R.id.load_sections) {
            // A null or empty cursor only hides the progress and leaves the list as it was, and
            // without sections showPages is not reached.
            if (cursor != null && cursor.moveToFirst()) {
                onSectionsLoaded(cursor);
            } else {
                setProgressVisible(false);
            }
            // Destroy Loader
            getLoaderManager().destroyLoader(R.id.load_sections);
        } else if (loader.getId() == R.id.load_pages) {
            if (cursor != null && cursor.moveToFirst()) {
                onPagesLoaded(cursor);
            } else {
                setProgressVisible(false);
            }
            // Destroy Loader
            getLoaderManager().destroyLoader(R.id.load_pages);
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    @Override
    public void onClick(View v) {
    }
}
