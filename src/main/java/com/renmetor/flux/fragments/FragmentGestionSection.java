/*
 * Shows the sections of one page as a list of checkboxes, lets the user change which ones are
 * selected, and writes that choice back through the content provider. onActivityCreated starts a
 * cursor loader for the page uid given in the arguments, and onLoadFinished rebuilds the rows
 * through populateSections. Each checkbox change goes through onCheckedChanged, which cascades the
 * new state between a main section and its children and keeps at least one box checked. It then
 * refreshes the action mode on API 11+; older versions use the options menu instead. Confirming
 * calls saveSections, which copies every shown Section into ContentValues and hands them to
 * AsyncTaskUpdateSections for the background writes. The Section objects shared by the maps below
 * carry the selected flags that end up saved.
 */
package com.renmetor.flux.fragments;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmetor.flux.application.CFApplication;
import com.renmetor.flux.model.Section;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.utils.NetworkUtils;
import com.renmetor.flux.utils.PreferencesUtils;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.sportsauvergne.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own loader callback and checkbox listener: it passes itself to restartLoader
 * and attaches itself to every row checkbox.
 */
public class FragmentGestionSection extends AbstractFragmentCFFlux implements
        LoaderManager.LoaderCallbacks<Cursor>,
        CheckBox.OnCheckedChangeListener {

    private static final String TAG = FragmentGestionSection.class.getSimpleName();

    // view
    private LinearLayout progressContainer;
    /**
     * Holds one inflated item_section row per displayed section; emptyView replaces it when
     * nothing was loaded or no arguments were given.
     */
    private LinearLayout containerLayout;
    private TextView emptyView;

    // action mode (API 11+)
    private ActionMode.Callback actionModeCallback;
    /**
     * Non-null while the contextual bar is shown; the callback stays null below Honeycomb, so no
     * action mode is ever started there.
     */
    private ActionMode actionMode;

    // data
    private Map<Long, List<Section>> childSectionsByParent = new HashMap<>();
    /**
     * Keyed by the Section instance itself; these same instances are mutated by the checkbox logic
     * and later serialized by saveSections.
     */
    private Map<Section, CheckBox> checkBoxBySection = new HashMap<>();
    /**
     * Both selection maps are filled with the stored flag of each displayed section uid, and
     * updateActionModeTitle counts the uids on which they differ.
     */
    private Map<Long, Boolean> initialSelection = new HashMap<>();
    private Map<Long, Boolean> currentSelection = new HashMap<>();
    /**
     * Tells onDestroyActionMode whether the bar closed because of a save (keep rows) or for
     * another reason (reload stored state).
     */
    private boolean saveSucceeded = false;

    /**
     * The two argument keys written here are read back by onCreateLoader, saveSections and the
     * background task.
     */
    public static FragmentGestionSection newInstance(long uidPage, String nomPage) {
        FragmentGestionSection fragment = new FragmentGestionSection();

        Bundle arguments = new Bundle();
        arguments.putLong("arg_uid_page", uidPage);
        arguments.putString("arg_titre_page", nomPage);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ActionMode exists from Honeycomb on; earlier versions get the confirm item in the
        // options menu, and newer ones get it in an action mode started on the first checkbox
        // change.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            // before HC -> options menu
            setHasOptionsMenu(true);
        } else {

            // only for HC and newer -> actionmode
            actionModeCallback = new ActionMode.Callback() {
                @TargetApi(11)
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.menu_reglages, menu);
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returns false because the menu inflated in onCreateActionMode never needs
                    // updating.
                    return false;
                }

                @TargetApi(11)
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    boolean result = false;
                    switch (item.getItemId()) {
                        case R.id.menu_reglages_valider:
                            saveSections();
                            // Set before mode.finish() because onDestroyActionMode reads this flag
                            // to decide whether to reload the rows.
                            saveSucceeded = true;
                            mode.finish();

                            result = true;
                            break;

                        default:
                            break;
                    }
                    return result;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    actionMode = null;

                    // Closing the bar without saving restarts the loader, so the rows are redrawn
                    // from the provider and unsaved checkbox changes are dropped.
                    if (!saveSucceeded) {
                        getLoaderManager().restartLoader(R.id.load_sections, null, FragmentGestionSection.this);
                    }
                    saveSucceeded = false;
                }
            };
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.gestion_sections, container, false);

        containerLayout = (LinearLayout) rootView.findViewById(R.id.linearlayout_gestion_sections);
        emptyView = (TextView) rootView.findViewById(R.id.textview_empty);
        progressContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments there is no page uid to query, so only the empty view is shown.
        if (getArguments() != null) {
            getLoaderManager().restartLoader(R.id.load_sections, null, this);
        } else {
            containerLayout.setVisibility(View.GONE);
            progressContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the progress shown by saveSections if the fragment pauses before the background
        // task finishes.
        dismissProgress();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only called below Honeycomb, the sole case where onCreate enabled the options menu.
        inflater.inflate(R.menu.menu_reglages, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menu_reglages_valider:
                // Pre-Honeycomb save path: there is no action mode to finish, so no reload follows
                // the save.
                saveSections();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        // Stays null for any loader id other than load_sections.
        CursorLoader cursorLoader = null;

        if (loaderId == R.id.load_sections) {

            long uid_page = getArguments().getLong("arg_uid_page");

            Uri sectionsUri = CFContract.Section.contentUri;
            String where = "uid_page=?";
            String[] whereArg = new String[1];
            whereArg[0] = Long.toString(uid_page);

            // Ordering matters: populateSections attaches a child only if its parent's row was
            // read earlier, so a child sorted before its parent is shown but not linked to it.
            String order = "indexSection";

            cursorLoader = new CursorLoader(getActivity(), sectionsUri, null, where, whereArg, order);
        }

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == R.id.load_sections) {
            // moveToFirst returns false on an empty cursor, which leads to the empty view.
            if (cursor != null && cursor.moveToFirst()) {
                populateSections(cursor);
                containerLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                containerLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            // The progress container is hidden whether or not rows were found.
            progressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // nothing
    }

    /**
     * Clears every map and view first because the loader can deliver again, for instance after the
     * restart in onDestroyActionMode, and the rows are rebuilt from scratch each time.
     */
    private void populateSections(Cursor cursor) {

        // reset
        childSectionsByParent.clear();
        checkBoxBySection.clear();
        containerLayout.removeAllViews();
        initialSelection.clear();
        currentSelection.clear();

        // Left padding applied to child rows so they appear indented under their main section.
        int paddingLeft = getActivity().getResources().getDimensionPixelSize(R.dimen.padding_left_sections);

        View sectionItem;
        TextView sectionTitleTV;
        CheckBox sectionCB;

        Section section;
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            // readSection returns null when any expected column is missing; such rows produce no
            // view.
            section = readSection(cursor);

            if (section != null) {
                sectionItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_section,
                        containerLayout, false);

                sectionTitleTV = (TextView) sectionItem.findViewById(R.id.textview_titre_section);
                sectionCB = (CheckBox) sectionItem.findViewById(R.id.checkbox_selected_section);

                String titre = section.titre;

                // A section whose title is null or blank gets no row and no map entries, so
                // saveSections never writes it.
                if (titre != null && titre.trim().length() > 0) {
                    sectionTitleTV.setText(titre);

                    long sectionUid = section.uid;

                    if (!section.selected) {
                        sectionCB.setChecked(false);
                    } else {
                        sectionCB.setChecked(true);
                    }
                    // Save initial state of selection
                    initialSelection.put(sectionUid, section.selected);
                    currentSelection.put(sectionUid, section.selected);

                    // uid represent the section.
                    sectionCB.setTag(sectionUid);
                    // The listener is attached after setChecked, so setting the loaded state does
                    // not trigger the cascade in onCheckedChanged.
                    sectionCB.setOnCheckedChangeListener(this);

                    long uidParent = section.uidSectionParent;
                    // A parent uid of -1 marks a main section: it is shown in bold and gets an
                    // empty child list that later children are added to.
                    if (uidParent == -1) {
                        sectionTitleTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        childSectionsByParent.put(sectionUid, new ArrayList<Section>());
                    } else {
                        sectionTitleTV.setPadding(paddingLeft, 0, 0, 0);
                        List<Section> existingSections = childSectionsByParent.get(uidParent);
                        if (existingSections != null) {
                            existingSections.add(section);
                        }
                    }
                    containerLayout.addView(sectionItem);
                    checkBoxBySection.put(section, sectionCB);
                }
            }
        }

        // a main section with a selected sub-section is checked too
        long mainSectionUid;
        // Second pass: a main section with at least one selected child is checked even if its
        // stored flag was 0. For example, parent 10 stored 0 with child 11 stored 1 leaves parent
        // 10 checked and its selected flag true. The listener is detached so no cascade runs, and
        // initialSelection keeps the stored value.
        for (Long uid : childSectionsByParent.keySet()) {
            mainSectionUid = uid;
            for (Section listSection : childSectionsByParent.get(mainSectionUid)) {
                if (listSection.selected) {
                    for (Section s : checkBoxBySection.keySet()) {
                        if (s.uid == mainSectionUid) {
                            CheckBox sectionCheck = checkBoxBySection.get(s);
                            sectionCheck.setOnCheckedChangeListener(null);
                            sectionCheck.setChecked(true);
                            s.selected = true;
                            sectionCheck.setOnCheckedChangeListener(FragmentGestionSection.this);
                        }
                    }
                    // One selected child is enough, so the scan of this parent's children stops
                    // there.
                    break;
                }
            }
        }
    }

    /**
     * Column indexes are looked up for each row, and null is returned if any of the six columns is
     * absent. Only the stored value 1 counts as selected.
     */
    private Section readSection(Cursor cursor) {
        Section result = null;

        int uidCol = cursor.getColumnIndex("uid");
        int selectedCol = cursor.getColumnIndex("selected");
        int titreCol = cursor.getColumnIndex("titre");
        int uidSectionParentCol = cursor.getColumnIndex("uid_section_parent");
        int uidPageCol = cursor.getColumnIndex("uid_page");
        int indexCol = cursor.getColumnIndex("indexSection");

        if (indexCol != -1 && selectedCol != -1 && titreCol != -1 && uidCol != -1 && uidPageCol != -1 && uidSectionParentCol != -1) {

            result = new Section();

            result.uid = cursor.getLong(uidCol);
            result.uidPage = cursor.getLong(uidPageCol);
            result.index = cursor.getInt(indexCol);
            result.titre = cursor.getString(titreCol);
            result.uidSectionParent = cursor.getLong(uidSectionParentCol);

            int isSectionSelected = cursor.getInt(selectedCol);
            if (isSectionSelected == 1) {
                result.selected = true;
            } else {
                result.selected = false;
            }
        }

        return result;
    }

    /**
     * Mirror of readSection using the same column names: the index is widened to long and the flag
     * is written as 1 or 0.
     */
    private ContentValues toContentValues(Section section) {
        ContentValues result = new ContentValues();

        result.put("uid", section.uid);
        result.put("uid_section_parent", section.uidSectionParent);
        result.put("uid_page", section.uidPage);
        result.put("titre", section.titre);
        result.put("indexSection", (long) section.index);
        if (section.selected) {
            result.put("selected", 1);
        } else {
            result.put("selected", 0);
        }

        return result;
    }

    private void saveSections() {
        // The Section flags are copied into ContentValues here on the UI thread, so the background
        // task works on these values rather than on the checkboxes.
        showProgress(getResources().getString(R.string.enregistrement));
        List<ContentValues> sectionsExtraites = new ArrayList<ContentValues>();

        // Falls back to an empty title for tracking when the fragment has no arguments.
        String titrePage = "";
        if (getArguments() != null) {
            titrePage = getArguments().getString("arg_titre_page");
        }

        for (Section s : checkBoxBySection.keySet()) {
            sectionsExtraites.add(toContentValues(s));

            TagHelper.trackFilter(titrePage, s.titre, s.selected);
        }

        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
        // is requested explicitly there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            new AsyncTaskUpdateSections().execute(sectionsExtraites);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new AsyncTaskUpdateSections().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        sectionsExtraites);
            }
        }
    }

    /**
     * Sets the four stored page positions to 0; the background task calls this after building the
     * updates and before applying them.
     */
    private void resetCurrentPages() {
        PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page a la une", 0);
        PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page departements ou pays", 0);
        PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page france monde", 0);
        PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page sports", 0);
    }

    /**
     * Starts the action mode on the first change, then counts the section uids whose current flag
     * differs from the initial one. If none differ, the bar is finished with saveSucceeded false,
     * which reloads the rows through onDestroyActionMode. Otherwise the count picks the plural
     * title, for example 2 gives update_sections for quantity 2.
     */
    @TargetApi(11)
    private void updateActionModeTitle() {
        if (actionModeCallback != null && actionMode == null) {
            actionMode = getActivity().startActionMode(actionModeCallback);
        }

        int selectedCount = 0;
        boolean same = true;
        for (long key : initialSelection.keySet()) {
            if (currentSelection.get(key).booleanValue() != initialSelection.get(key).booleanValue()) {
                same = false;
                selectedCount++;
            }
        }

        if (same && actionModeCallback != null) {
            saveSucceeded = false;
            actionMode.finish();
            actionMode = null;
        }

        if (actionMode != null) {
            actionMode.setTitle(getResources().getQuantityString(R.plurals.update_sections,
                    selectedCount, selectedCount));
        }
    }

    // CheckBox.OnCheckedChangeListener
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Reacts only to checkboxes tagged with a section uid in populateSections.
        if (buttonView.getTag() != null) {
            long uisTag = (Long) buttonView.getTag();
            long masterSection = -1;

            // The toggled section and each of its direct children take the new state, with
            // listeners detached so these calls do not recurse. Unchecking main section 10 thus
            // also unchecks children 11 and 12. When the toggled box is a child, its parent uid is
            // kept in masterSection.
            for (Section s : checkBoxBySection.keySet()) {
                CheckBox sectionCheck = checkBoxBySection.get(s);
                if (s.uidSectionParent == uisTag || s.uid == uisTag) {
                    sectionCheck.setOnCheckedChangeListener(null);
                    sectionCheck.setChecked(isChecked);
                    s.selected = isChecked;
                    sectionCheck.setOnCheckedChangeListener(FragmentGestionSection.this);

                    if (s.uid == uisTag && s.uidSectionParent != -1) {
                        masterSection = s.uidSectionParent;
                    }
                    initialSelection.put(s.uid, isChecked);
                }
            }

            // After a child toggle, the parent is checked if any of its children is still
            // selected, and unchecked otherwise. For example, with children 11 checked and 12
            // unchecked, unchecking 11 leaves no selected child, so parent 10 is unchecked.
            if (masterSection != -1) {
                boolean subsectionFound = false;
                for (Section s : checkBoxBySection.keySet()) {
                    if (s.uid == masterSection) {
                        for (Section s2 : checkBoxBySection.keySet()) {
                            if (s2.uidSectionParent == s.uid && s2.selected) {
                                subsectionFound = true;
                                CheckBox parentCheck = checkBoxBySection.get(s);
                                parentCheck.setOnCheckedChangeListener(null);
                                parentCheck.setChecked(true);
                                s.selected = true;
                                parentCheck.setOnCheckedChangeListener(FragmentGestionSection.this);
                                break;
                            }
                        }
                    }
                }

                if (!subsectionFound) {
                    for (Section s : checkBoxBySection.keySet()) {
                        if (s.uid == masterSection) {
                            CheckBox parentCheck = checkBoxBySection.get(s);
                            parentCheck.setOnCheckedChangeListener(null);
                            parentCheck.setChecked(false);
                            s.selected = isChecked;
                            parentCheck.setOnCheckedChangeListener(FragmentGestionSection.this);
                            break;
                        }
                    }
                }

            }

            // Counts unchecked boxes across every displayed section to detect the all-unchecked
            // case.
            int nbFalse = 0;
            for (Section s : checkBoxBySection.keySet()) {
                CheckBox sectionCheck = checkBoxBySection.get(s);
                if (!sectionCheck.isChecked()) {
                    nbFalse++;
                }
            }

            // at least one section must stay selected
            if (checkBoxBySection.size() - nbFalse <= 0) {
                // When nothing would stay checked, the handler calls itself with the opposite
                // state to restore the toggled box and its cascade. It then shows the error
                // message; the nested call also refreshes the action mode title.
                onCheckedChanged(buttonView, !isChecked);

                showSnackbar(getString(R.string.erreur_select_section));
            }

            // Runs after every change, so the bar appears on the first toggle and shows the
            // current count of changed sections.
            updateActionModeTitle();
        }
    }

    /**
     * Runs on a background thread: a first batch updates each section row by uid, then a second
     * batch writes the oasPage value of the current page row.
     */
    private class AsyncTaskUpdateSections extends AsyncTask<List<ContentValues>, Void, Void> {

        @Override
        protected Void doInBackground(List<ContentValues>... contentValues) {

            // Nothing is written when no list is passed; the task still returns null, so
            // onPostExecute runs and dismisses the progress.
            if (contentValues != null) {
                if (contentValues.length > 0) {
                    if (contentValues[0] != null) {
                        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

                        Uri sectionsUri;
                        String where;
                        String[] whereArg;
                        ContentProviderOperation updateOp;

                        for (ContentValues contentValue : contentValues[0]) {

                            sectionsUri = CFContract.Section.contentUri;
                            where = "uid=?";
                            whereArg = new String[1];
                            whereArg[0] = Long.toString(contentValue.getAsLong("uid"));

                            // This delete runs once per section, and only while a network is
                            // available. The app context stays usable after the screen is left.
                            if (context != null && NetworkUtils.isNetworkAvailable(context)) {
                                context.getContentResolver().delete(CFContract.MiseEnForme.contentUri, "uids_sections NOT LIKE '1'", null);
                            }

                            // Each update overwrites every column of the row matching the uid with
                            // the snapshot values taken in saveSections.
                            updateOp = ContentProviderOperation.newUpdate(sectionsUri).withValues(contentValue)
                                    .withSelection(where, whereArg).build();
                            operations.add(updateOp);
                        }

                        resetCurrentPages();

                        try {
                            context.getContentResolver().applyBatch("com.renmetor.sportsauvergne.provider", operations);
                        } catch (Exception exception) {
                        }

                        operations.clear();

                        String oasPage = "";

                        // For page uid 5, counts the main sections that have at least one selected
                        // child; oasPage gets the string resource only when two or more do.
                        // Children selected under parents 10 and 20 set it, while children
                        // selected only under 10 leave it empty. These lists hold the same Section
                        // instances the checkbox logic updated.
                        long current_uid_page = getArguments().getLong("arg_uid_page");
                        if (current_uid_page == 5) {

                            // sports page: selections in more than one main section
                            boolean selectedSectionFound = false;
                            boolean multiSelectionFound = false;
                            List<Section> listSection;

                            for (int i = 0; i < childSectionsByParent.size(); i++) {
                                listSection = (List<Section>) childSectionsByParent.values().toArray()[i];
                                if (listSection != null) {
                                    for (Section s : listSection) {
                                        if (s.selected) {
                                            if (selectedSectionFound) {
                                                multiSelectionFound = true;
                                            }
                                            selectedSectionFound = true;
                                            // Stops after the first selected child so each main
                                            // section is counted once.
                                            break;
                                        }
                                    }
                                }
                            }

                            if (multiSelectionFound) {
                                oasPage = context.getString(R.string.oas_page_sports_sports);
                            }
                        }

                        // The page row is always updated, so pages other than uid 5, and uid 5
                        // without a multi-section selection, get an empty oasPage.
                        String pageWhere = "uid=?";
                        String[] pageWhereArg = new String[1];
                        pageWhereArg[0] = Long.toString(current_uid_page);

                        ContentValues oasValue = new ContentValues();
                        oasValue.put("oasPage", oasPage);
                        ContentProviderOperation oasWithOp = ContentProviderOperation.newUpdate(CFContract.Page.contentUri).withValues(oasValue)
                                .withSelection(pageWhere, pageWhereArg).build();

                        operations.add(oasWithOp);

                        try {
                            if (context != null) {
                                context.getContentResolver().applyBatch("com.renmetor.sportsauvergne.provider", operations);
                            }
                        } catch (Exception exception) {
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Hides the progress shown by saveSections once both batches have been attempted.
            dismissProgress();

            // Resets only the stored position whose key matches this page uid (1, 3, 4 or 5);
            // other uids change nothing here.
            if(getArguments() != null) {
                String uidPage = Long.toString(getArguments().getLong("arg_uid_page"));

                if (uidPage.equals("1")) {
                    PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page a la une", 0);
                } else if (uidPage.equals("3")) {
                    PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page departements ou pays", 0);
                } else if (uidPage.equals("4")) {
                    PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page france monde", 0);
                } else if (uidPage.equals("5")) {
                    PreferencesUtils.saveIntPref(CFApplication.getInstance(), "current page sports", 0);
                }
            }
        }
    }
}
