/*
 * Builds and drives the navigation drawer of the main article list screen as an expandable list of
 * pages with their sections, and swaps the matching fragment into the content frame. initFragment
 * starts the pages loader. When it finishes, the sections loader runs, and buildDrawerPages then
 * fills sectionsByPage and calls updateSlidingMenu. The first call of updateSlidingMenu creates
 * the adapter and opens the page or section named by the launch intent, or else the first loaded
 * page. selectPage and selectChild share groupPosition, childPosition, currentPosition and color;
 * the toolbar title, tint and checked drawer row follow these fields.
 */
package com.renmetor.flux.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.renmetor.flux.adapter.AdapterSASlidingMenu;
import com.renmetor.flux.fragments.FragmentALaUne;
import com.renmetor.flux.fragments.FragmentArticleDetailItemSA;
import com.renmetor.flux.fragments.FragmentListesAutres;
import com.renmetor.flux.fragments.FragmentLive;
import com.renmetor.flux.fragments.FragmentReglages;
import com.renmetor.flux.fragments.FragmentResultats;
import com.renmetor.flux.fragments.FragmentSAEnImages;
import com.renmetor.flux.fragments.FragmentSASearch;
import com.renmetor.flux.fragments.FragmentSelfies;
import com.renmetor.flux.fragments.FragmentWebView;
import com.renmetor.flux.listener.ExpandCollapseGroupListener;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.model.Page;
import com.renmetor.flux.model.Section;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.utils.PreferencesUtils;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.sportsauvergne.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivitySAArticleList extends ActivityArticleList  implements LoaderManager.LoaderCallbacks<Cursor>,
    ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
    ExpandCollapseGroupListener {

    /**
     * Also returned by getDrawerList, so the parent class handles it as a plain ListView. Its row
     * indexes are flat positions, which change as groups expand and collapse.
     */
    private ExpandableListView expandableDrawerList;
    /**
     * Stays null until the first updateSlidingMenu after both loaders finish. Methods that use it
     * without a null check need the drawer to be built first.
     */
    private AdapterSASlidingMenu saSlidingMenuAdapter;
    private ImageView saImageView;

    /**
     * Toolbar tint colour, set by the last createFragment or createSectionFragment call and kept
     * across recreation.
     */
    private int color;

    /**
     * Insertion order is group order: the search page first, then the sorted loaded pages, then
     * the fixed pages from addDefaultPages.
     */
    private Map<Page, List<Section>> sectionsByPage = new LinkedHashMap<>();

    /**
     * A value of -1 means a whole page is selected, not one of its sections.
     */
    private int childPosition = -1;
    private int groupPosition = -1;

    /**
     * Filled from the pages cursor and the sections cursor. buildDrawerPages reads both lists.
     */
    private ArrayList<Page> loadedPages = new ArrayList<>();
    private ArrayList<Section> sections = new ArrayList<>();

    public static void startSA(Activity activity) {
        Intent intent = new Intent(activity, ActivitySAArticleList.class);

        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so it already holds 1 during it. Group 1 is the
        // first loaded page, because the search page is group 0.
        defaultPosition = 1;
        // A recreated activity has already handed its shared image (ACTION_SEND) on.
        if (savedInstanceState != null) {
            getIntent().setAction(null);
        }

        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }

        saImageView = (ImageView) findViewById(R.id.activity_article_liste_imageview_sa);

        // Restores the values written in onSaveInstanceState. updateSlidingMenu uses the group and
        // child positions to put the title back once the adapter exists.
        if (savedInstanceState != null) {
            color = savedInstanceState.getInt("color");
            childPosition = savedInstanceState.getInt("pos_child");
            groupPosition = savedInstanceState.getInt("pos_group");
        } else {
            color = getResources().getColor(R.color.colorPrimary);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first moves back in the web view's history. The activity handles back only when
        // goBack returns false.
        if (fragment instanceof FragmentWebView) {
            if(!((FragmentWebView)fragment).goBack()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("pos_page", currentPosition);
        outState.putInt("color", color);
        outState.putInt("pos_child", childPosition);
        outState.putInt("pos_group", groupPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Re-tints with the colour of the last opened page, so menu icons match it after the menu
        // is rebuilt.
        tintToolbarButtons(color);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected ListView getDrawerList() {
        return expandableDrawerList;
    }

    @Override
    protected void findDrawerList() {
        expandableDrawerList = (ExpandableListView) findViewById(R.id.left_drawer);
    }

    /**
     * Returns true when uidPage is a group and no section matches the "uid_page_section" extra;
     * currentPosition is then that group index. Returns false with currentPosition 0 when the
     * adapter is null or the page is absent, and with the matching child index when a section matches.
     */
    private boolean findPagePosition(long uidPage) {
        String uidSectionString = getIntent()
            .getStringExtra("uid_page_section");

        // Reset first so that each false return leaves a defined value. Example: the page is group
        // 2 and its sections have uids 10 and 11. With the extra "11", currentPosition becomes 1
        // and the method returns false.
        currentPosition = 0;

        if (saSlidingMenuAdapter != null) {
            for (int i = 0; i < saSlidingMenuAdapter.getGroupCount(); i++) {
                if (((Page) saSlidingMenuAdapter.getGroup(i)).uid == uidPage) {
                    currentPosition = i;

                    // checks each section of this group
                    for (int j = 0; j < saSlidingMenuAdapter.getChildrenCount(i); j++) {
                        Section section = (Section) saSlidingMenuAdapter.getChild(i, j);

                        if (uidSectionString != null) {
                            if (Long.toString(section.uid)
                                .equals(uidSectionString)) {
                                // This becomes the child index that updateSlidingMenu passes to
                                // selectChild.
                                currentPosition = j;

                                return false;
                            }
                        }
                    }

                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_liste_sa;
    }

    @Override
    protected void openNotificationSettings() {

        // Requires the drawer to be built. When no group has uid -2131755053 (the page
        // createFragment turns into FragmentReglages), currentPosition keeps its previous value
        // and that page is opened.
        for (int i = 0; i < saSlidingMenuAdapter.getGroupCount(); i++) {
            Object group = saSlidingMenuAdapter.getGroup(i);
            if (group instanceof Page) {
                if (((Page) group).uid == -2131755053L) {
                    currentPosition = i;
                }
            }
        }
        selectPage(currentPosition);
        // Sets the preference after the page has been selected.
        PreferencesUtils.setShowConfigurePushs(context, true);
    }

    @Override
    protected void onDrawerChanged() {
        if (getSupportActionBar() != null) {
            if (saSlidingMenuAdapter != null) {
                // Only the default group swaps between the header image and a text title. Other
                // pages keep the title set by setActionBarTitle.
                if (groupPosition == defaultPosition && saSlidingMenuAdapter.getGroupCount() > 0) {
                    Object pageClicked = saSlidingMenuAdapter.getGroup(groupPosition);

                    String title = "";
                    if (pageClicked instanceof Page) {
                        title = ((Page) pageClicked).titre;
                    }

                    if (drawerOpen) {
                        if (saImageView != null) {
                            saImageView.setVisibility(View.GONE);

                        }

                        getSupportActionBar().setTitle(title);
                    } else {
                        getSupportActionBar().setTitle("");

                        if (saImageView != null) {
                            saImageView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void initFragment() {
        // Only the pages load starts here. The sections load is chained from onLoadFinished.
        getSupportLoaderManager().initLoader(R.id.load_pages, null, this);
    }

    @Override
    public void selectDrawerItem(int position) {
        // Calls that arrive before the adapter exists are ignored. position must be a flat list
        // position, not a group index.
        if (saSlidingMenuAdapter != null) {
            expandableDrawerList.setItemChecked(position, true);
        }
    }

    @Override
    protected void addDefaultPages() {
        // Each fixed page goes through addPage, so it is placed after the loaded pages and has no
        // sections. createFragment maps each uid to its own fragment.
        addPage(new Page(-2131755054L, getString(R.string.resultats), -1, "", "", true, R.string.matchs));
        addPage(new Page(-2131755051L, getString(R.string.live), -1, "", ""));
        addPage(new Page(-2131755055L, getString(R.string.selfies), -1, "", ""));

        addPage(new Page(-2131755045L, getString(R.string.page_agenda_course), -1, "", "", true, R.string.page_agendas));
        addPage(new Page(-2131755047L, getString(R.string.page_agenda_velo), -1, "", ""));
        addPage(new Page(-2131755046L, getString(R.string.page_agenda_tennis), -1, "", ""));

        addPage(new Page(-2131755049L, getString(R.string.en_images), -1, "", "", true, R.string.autres));
        addPage(new Page(-2131755053L, getString(R.string.reglages), -1, "", ""));
    }

    @Override
    protected void addPage(Page page) {
        // Every page starts with no sections. Only loaded pages get sections, in buildDrawerPages.
        sectionsByPage.put(page, new ArrayList<Section>());
    }


    /**
     * Any text title replaces the header image. Only onDrawerChanged shows the image again.
     */
    private void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);

            if (saImageView != null) {
                saImageView.setVisibility(View.GONE);
            }
        }
    }

    private Fragment createFragment(Page clicked, int position) {
        Fragment fr = null;

        // Reset to the primary colour first, so a page with no colour of its own does not keep the
        // previous page's tint.
        color = ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary);

        if (clicked.uid == -2131755054L) {
            TagHelper.trackResultsPage();
            fr = new FragmentResultats();
        } else if (clicked.uid == -2131755051L) {
            TagHelper.trackLivePage();
            fr = new FragmentLive();
        } else if (clicked.uid == -2131755055L) {
            TagHelper.trackSelfiesPage();
            fr = FragmentSelfies.newInstance();
        } else if (clicked.uid == -2131755053L) {
            TagHelper.trackSettingsPage();
            fr = FragmentReglages.newInstance();
        } else if (clicked.uid == -2131755052L) {
            TagHelper.trackSearchPage();
            fr = FragmentSASearch.newInstance("","");
        } else if (clicked.uid == -2131755049L) {
            TagHelper.trackPhotosPage();
            fr = FragmentSAEnImages.newInstance();
        } else if (clicked.uid == -2131755045L) {
            TagHelper.trackRunningAgendaPage();
            // Agenda pages open a single article whose uid is read from a string resource. That
            // string must parse as a long, or Long.parseLong throws NumberFormatException.
            fr = createArticleFragment(Long.parseLong(getString(R.string.uid_article_course)));
        } else if (clicked.uid == -2131755047L) {
            TagHelper.trackBikeAgendaPage();
            fr = createArticleFragment(Long.parseLong(getString(R.string.uid_article_velo)));
        } else if (clicked.uid == -2131755046L) {
            TagHelper.trackTennisAgendaPage();
            fr = createArticleFragment(Long.parseLong(getString(R.string.uid_article_tennis)));
        } else if (sectionsByPage.containsKey(clicked)) {
            // Joins the page's section uids with "-". For example, sections 12, 34 and 56 give
            // "12-34-56", and a page with no sections gives "".
            StringBuilder uidsSections = new StringBuilder();

            List<Section> sections = sectionsByPage.get(clicked);

            if (!sections.isEmpty()) {
                for (int i = 0; i < sections.size() - 1; i++) {
                    uidsSections.append(Long.toString(sections.get(i).uid))
                        .append("-");
                }

                uidsSections.append(Long.toString(sections.get(sections.size() - 1).uid));
            }

            // The page at the default group position opens as the front-page fragment. Every other
            // loaded page opens as a plain list.
            if (position == defaultPosition) {
                fr = FragmentALaUne.newInstance(clicked.uid, uidsSections.toString(), clicked.color, clicked.titre);
            } else {
                fr = FragmentListesAutres.newInstance(clicked.uid, uidsSections.toString(), clicked.color, clicked.titre);
            }

            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            if (!TextUtils.isEmpty(clicked.color)) {
                color = Color.parseColor(clicked.color);
            }
        }

        // Stays null for a page that matches no uid and is not a map key. selectPage then skips
        // the fragment transaction but still sets the title.
        return fr;
    }

    private Fragment createArticleFragment(long uid) {
        Article article = new Article();
        article.uid = uid;

        // Only the uid is set on the Article passed to the detail fragment.
        return FragmentArticleDetailItemSA.newInstanceWithConnexeComments(article, null, "", false);
    }

    private Fragment createSectionFragment(Section section) {
        Fragment fr = null;

        color = ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary);

        // Finds the section's owning page by uid. The fragment then lists only this one section,
        // uses the section's title, and takes the page's colour.
        for (Iterator<Page> iterator = sectionsByPage.keySet()
            .iterator(); iterator.hasNext(); ) {
            Page page = iterator.next();

            if (page.uid == section.uidPage) {
                fr = FragmentListesAutres.newInstance(page.uid, Long.toString(section.uid), page.color, section.titre);

                if (!TextUtils.isEmpty(page.color)) {
                    color = Color.parseColor(page.color);
                }
                break;
            }
        }

        // Null when no page has the section's uidPage.
        return fr;
    }

    @Override
    protected void updateSlidingMenu() {
        // Does nothing until buildDrawerPages has put at least one page in the map, or while
        // active is false.
        if ((active) && (!sectionsByPage.isEmpty())) {


            if (saSlidingMenuAdapter == null) {
                // The adapter receives this activity, which implements
                // ExpandCollapseGroupListener, so expand and collapse requests come back through
                // onGroupExpandedChanged.
                saSlidingMenuAdapter = new AdapterSASlidingMenu(this, sectionsByPage, this);

                expandableDrawerList.setAdapter(saSlidingMenuAdapter);
                expandableDrawerList.setDividerHeight(0);
                expandableDrawerList.setOnChildClickListener(this);
                expandableDrawerList.setOnGroupClickListener(this);

                // A value of -1 means the intent names no page, so the default page opens.
                // Otherwise the intent's page, and possibly one of its sections, is selected.
                long uidPage = getIntent().getLongExtra("uid_page", -1);

                if (uidPage == -1) {
                    if (currentPosition == defaultPosition) {
                        expandableDrawerList.setItemChecked(currentPosition + 1, true);
                    } else {
                        expandableDrawerList.setItemChecked(currentPosition, true);
                    }

                    groupPosition = defaultPosition;
                    onDrawerChanged();


                    // After recreation the fragment manager still holds the previous fragment. In
                    // that case it is reused rather than replaced.
                    fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout_container);

                    if ((fragment == null) && !loadedPages.isEmpty()) {
                        // After sorting in buildDrawerPages, the first loaded page sits at group 1
                        // (the search page is group 0). That is why it is opened as
                        // defaultPosition.
                        fragment = createFragment(loadedPages.get(0), defaultPosition);
                        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_container, fragment).commit();
                    }
                } else {
                    boolean selectsWholePage = findPagePosition(uidPage);

                    // False covers both a matched section and an unknown page. For an unknown page
                    // the loop finds no key and the home page is opened.
                    if (!selectsWholePage) {
                        int pos = 0;
                        // pos counts keys in map order. If no key matches, the loop ends with pos
                        // equal to the map size, which triggers the fallback below.
                        for (Iterator<Page> iterator = sectionsByPage.keySet()
                            .iterator(); iterator.hasNext(); ) {
                            Page page = iterator.next();

                            if (page.uid == uidPage) {
                                // currentPosition here is the child index that findPagePosition
                                // stored.
                                selectChild(pos, currentPosition);
                                break;
                            }

                            pos++;
                        }
                        if (pos == sectionsByPage.size()) {
                            selectPage(defaultPosition);
                        }
                    } else {
                        selectPage(currentPosition);
                    }
                }
            } else {
                // Adapter already exists, for example on a later call. This branch only restores
                // the title for the stored selection and refreshes the rows.
                if (childPosition != -1) {
                    Section section = (Section) saSlidingMenuAdapter.getChild(groupPosition, childPosition);

                    if (section != null) {
                        setActionBarTitle(section.titre);
                    }
                } else if (groupPosition == defaultPosition) {
                    onDrawerChanged();
                } else {
                    Page page = (Page) saSlidingMenuAdapter.getGroup(groupPosition);

                    if (page != null) {
                        setActionBarTitle(page.titre);
                    }
                }

                saSlidingMenuAdapter.notifyDataSetChanged();
            }

            // A shared image in an ACTION_SEND intent is passed on to the selfie sending screen.
            // This check runs on every pass through this method while the action is still set.
            // onCreate clears the action after recreation.
            if (getIntent() != null && getIntent().getAction() != null) {
                if (getIntent().getAction()
                    .equals(Intent.ACTION_SEND)) {
                    Intent intent = ActivityEnvoiSelfie.newIntent(
                        ActivitySAArticleList.this, (Uri) getIntent().getExtras()
                            .getParcelable(Intent.EXTRA_STREAM));
                    // ActivityEnvoiSelfie.newIntent may give null, and then nothing is started.
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
        }
    }

    private void buildDrawerPages() {
        // Added before the loaded pages, so the search page is always group 0.
        addPage(new Page(-2131755052L, getString(R.string.recherche), 0, "ic_search", "ic_search"));

        if (getIntent() != null) {
            if (loadedPages != null) {
                // Sorted with Page's natural order, which sets the order of the groups that
                // follow.
                Collections.sort(loadedPages);
                for (Page page : loadedPages) {
                    // Ajout de la page aux pages
                    sectionsByPage.put(page, new ArrayList<Section>());

                    //Ajout des enfants à la page
                    for (Section section : sections) {
                        // Sections are attached by matching uidPage. A section whose page was not
                        // loaded appears in no group.
                        if (section.uidPage == page.uid) {
                            sectionsByPage.get(page)
                                .add(section);
                        }
                    }
                }
            }
        }

        // Added last, so the fixed pages come after every loaded page.
        addDefaultPages();

        updateSlidingMenu();

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == R.id.load_pages) {
            // Both queries select all columns with no filter. They are ordered by the indexPage
            // and indexSection columns. Any other loader id gives null.
            return new CursorLoader(this, CFContract.Page.contentUri, null, null, null, "indexPage");
        } else if (id == R.id.load_sections) {
            return new CursorLoader(this, CFContract.Section.contentUri, null, null, null, "indexSection");
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Results that arrive while active is false are dropped.
        if (active) {
            // Pages come first. Sections are requested only after all page rows are read, so
            // buildDrawerPages sees both lists.
            if (loader.getId() == R.id.load_pages) {
                // With a null cursor the sections load is never started and the drawer is never
                // built.
                if (cursor != null) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);

                        Page page = Page.getFromCursor(cursor);

                        loadedPages.add(page);
                    }

                    // The pages loader is destroyed once it is read, so a later data change does
                    // not add the same pages to loadedPages again.
                    getSupportLoaderManager().destroyLoader(R.id.load_pages);
                    getSupportLoaderManager().initLoader(R.id.load_sections, null, this);
                }
            } else if (loader.getId() == R.id.load_sections) {
                if (cursor != null) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);

                        Section section = Section.getFromCursor(cursor);

                        sections.add(section);
                    }
                }

                // Runs even for a null cursor. The drawer is then built with pages only.
                getSupportLoaderManager().destroyLoader(R.id.load_sections);
                buildDrawerPages();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {
        selectPage(position);

        // Returning true stops the list's own expand or collapse on a group click. Expansion goes
        // through onGroupExpandedChanged instead.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        selectChild(groupPosition, childPosition);

        return true;
    }

    @Override
    public void onGroupExpandedChanged(boolean expand, int groupPosition) {
        if (active) {
            if (expandableDrawerList != null) {
                if (expand) {
                    expandableDrawerList.expandGroup(groupPosition);

                    if (childPosition != -1) {
                        // Expanding moves the flat positions of later rows, so the selected
                        // child's row is worked out again before it is re-checked.
                        long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);

                        currentPosition = expandableDrawerList.getFlatListPosition(packedPosition);

                        selectDrawerItem(currentPosition);
                    }
                } else {
                    expandableDrawerList.collapseGroup(groupPosition);

                    // After a collapse, the group row itself is checked, because its children no
                    // longer have rows.
                    long packedPosition = ExpandableListView.getPackedPositionForGroup(groupPosition);

                    currentPosition = expandableDrawerList.getFlatListPosition(packedPosition);

                    selectDrawerItem(currentPosition);
                }
            }
        }
    }

    private void selectPage(int groupPosition) {
        // Clears the child selection, so updateSlidingMenu and onGroupExpandedChanged treat the
        // whole page as selected.
        this.groupPosition = groupPosition;
        this.childPosition = -1;

        Page clicked = (Page) saSlidingMenuAdapter.getGroup(groupPosition);
        long packedPosition = ExpandableListView.getPackedPositionForGroup(groupPosition);

        // Converted to a flat position because setItemChecked counts visible rows, not groups.
        currentPosition = expandableDrawerList.getFlatListPosition(packedPosition);

        // createFragment updates color, so the tint applied below follows the new page.
        fragment = createFragment(clicked, groupPosition);

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout_container, fragment)
                .commit();
        }

        setActionBarTitle(clicked.titre);
        tintToolbarButtons(color);
        selectDrawerItem(currentPosition);

        // The drawer is closed only if it was open.
        if ((drawerLayout != null) && drawerOpen) {
            drawerLayout.closeDrawer(expandableDrawerList);
        }
    }

    private void selectChild(int groupPosition, int childPosition) {
        this.groupPosition = groupPosition;
        // Stored so that updateSlidingMenu can restore the section title and
        // onGroupExpandedChanged can re-check the row.
        this.childPosition = childPosition;

        Section clicked = (Section) saSlidingMenuAdapter.getChild(groupPosition, childPosition);
        long packedPosition = ExpandableListView.getPackedPositionForChild(groupPosition, childPosition);

        currentPosition = expandableDrawerList.getFlatListPosition(packedPosition);

        fragment = createSectionFragment(clicked);

        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_layout_container, fragment)
                .commit();
        }

        setActionBarTitle(clicked.titre);
        tintToolbarButtons(color);
        selectDrawerItem(currentPosition);

        if ((drawerLayout != null) && drawerOpen) {
            drawerLayout.closeDrawer(expandableDrawerList);
        }
    }
}
