/*
 * Main screen with a navigation drawer of pages. setPages stores the pages it receives, appends
 * the photo/video upload and settings pages, refreshes the drawer, and after a short delay selects
 * the page given by currentPosition or the "uid_page" extra. Selecting swaps the fragment in the
 * frame container, or scrolls an existing FragmentArticleList. Drawer row 0 is a logo header, so
 * row n maps to pages.get(n - 1). The activity also serves locations from the fused provider while
 * resumed, falling back to LocationManager, and answers push library callbacks with a snackbar or
 * a one-time settings dialog.
 */
package com.renmetor.flux.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.renmetor.flux.adapter.AdapterSlidingMenu;
import com.renmetor.flux.fragments.FragmentArticleList;
import com.renmetor.flux.fragments.FragmentEnvoiPhotoVideo;
import com.renmetor.flux.fragments.FragmentReglages;
import com.renmetor.flux.fragments.FragmentSearch;
import com.renmetor.flux.model.Page;
import com.renmetor.flux.utils.ActivityAndFragmentHelper;
import com.renmetor.flux.utils.GroupUtils;
import com.renmetor.flux.utils.PreferencesUtils;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.sportsauvergne.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import fr.velnerel.pps.lib.OKPPSLib;
import fr.velnerel.pps.lib.OKPPSListener;
import fr.velnerel.pps.lib.OKPPSRegistrationResult;

import java.util.ArrayList;
import java.util.List;

public class ActivityArticleList extends AbstractArticleActivity implements ILocationService,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, OKPPSListener {
    private static final String TAG = ActivityArticleList.class.getSimpleName();

    /**
     * Drawer pages in display order; saved in onSaveInstanceState and restored in onCreate.
     */
    private ArrayList<Page> pages = new ArrayList<>();
    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    /**
     * Set by setPages and carried across recreation with the other saved state.
     */
    private boolean pageLoaded;
    private LocationRequest locationRequest; // calcul position gps
    private com.google.android.gms.common.api.GoogleApiClient apiClient;
    private boolean playServicesAvailable;
    private Location location;
    /**
     * Created on the first showPushDialog call only, so later calls in the same activity show
     * nothing more.
     */
    private AlertDialog.Builder pushDialogBuilder;
    private AdapterSlidingMenu slidingMenuAdapter;
    private OKPPSLib ppsLib;
    /**
     * Drawer list row, counting the header at row 0; the first page is row 1.
     */
    protected int currentPosition = 0;
    /**
     * Used when the launching intent has no "pos_page" extra.
     */
    protected static int defaultPosition = 0;

    private ListView drawerList; // contenu du slide menu

    protected boolean drawerOpen; // le slide menu est ouvert ou non
    protected Context context;
    /**
     * Set in onCreate and cleared in onDestroy; selectPage and updateSlidingMenu do nothing while
     * it is false, including when their delayed runnables fire after destruction.
     */
    protected boolean active; // l'activite et ses fragments peuvent etre editer ici

    private LocationManager locationManager;

    /**
     * Starts whichever list activity class the resolver returns, which can be a subclass of this
     * one.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityAndFragmentHelper.getResolver().getArticleListActivityClass()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent onCreate inflates the single-pane container and calls createFragment, which
        // returns null here, so nothing is added there; setContentView then replaces that layout.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        active = true; // l'activite est en cours d'execution et les ajout dans les fragments sont possibles

        toolbar = (Toolbar) findViewById(R.id.container_toolbar);
        setSupportActionBar(toolbar);

        context = getApplicationContext();

        // The header is added before updateSlidingMenu sets the adapter, because older ListView
        // versions reject addHeaderView after setAdapter.
        findDrawerList();
        addDrawerHeader();

        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("pos_page");
            pageLoaded = savedInstanceState.getBoolean("page_loaded");
            // The restored list replaces the field before updateSlidingMenu builds the adapter
            // from it.
            pages = savedInstanceState.getParcelableArrayList("pages");
            updateSlidingMenu();
        } else {
            currentPosition = getIntent().getIntExtra("pos_page", defaultPosition);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawerLayout != null) {
            drawerLayout.setFocusableInTouchMode(false);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                    R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void onDrawerClosed(View view) {
                    drawerOpen = false;
                    super.onDrawerClosed(view);
                    // onDrawerChanged is an empty hook for subclasses;
                    // supportInvalidateOptionsMenu rebuilds the menu for the new drawer state.
                    onDrawerChanged();
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View view) {
                    drawerOpen = true;
                    super.onDrawerOpened(view);
                    onDrawerChanged();
                    supportInvalidateOptionsMenu();
                    // Opening the drawer clears focus from the search field and hides the soft
                    // keyboard so it does not cover the drawer.
                    if (fragment instanceof FragmentSearch) {
                        ((FragmentSearch) fragment).clearSearchFocus();
                    }

                    //Make sure keyboard is hidden when drawer is opened
                    if (getCurrentFocus() != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager) ActivityArticleList.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(ActivityArticleList.this.getCurrentFocus().getWindowToken(), 0);
                    }
                }
            };
            drawerLayout.addDrawerListener(drawerToggle);
        }
        // The list fragment lives in frame_layout_container, not the parent's container, and is
        // created only if the fragment manager did not restore one.
        initFragment();


        // The library reports back through the OKPPSListener methods below, and onLibReady is
        // where the selected groups get registered.
        ppsLib = new OKPPSLib.Builder(this, false, getString(R.string.ppsappidprod),
                getString(R.string.ppsappiddev), "YOUR_GCM_SENDER_ID", OKPPSLib.Builder.MODE.ASYNC, this).build();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new client is built on a resume after onStop, which disconnects it and drops the
        // reference; a resume without a stop keeps the current one. locationRequest is created
        // once and reused.
        if (apiClient == null) {
            buildGoogleApiClient();
        }

        if (apiClient != null) {
            apiClient.connect();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            // Aligns the drawer indicator with the drawer's restored open or closed state.
            drawerToggle.syncState();
        }
    }

    @Override
    protected void onStop() {
        if (apiClient != null) {
            // Updates can only be removed while connected; the client is disconnected and dropped
            // either way.
            if (apiClient.isConnected()) { // if connected
                //arrete les mises a jour de la position
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
            apiClient.disconnect();
            apiClient = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy so pending posted runnables find the activity inactive.
        active = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle consumes the home button first; other items reach the base class.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Restored in onCreate, which then calls updateSlidingMenu to rebuild the drawer from the
        // saved pages.
        outState.putInt("pos_page", currentPosition);
        outState.putBoolean("page_loaded", pageLoaded);
        outState.putParcelableArrayList("pages", pages);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Back with the drawer open leaves the activity; with it closed, back opens the drawer
        // instead and super.onBackPressed is never called.
        if (drawerOpen) {
            finish();
        } else {
            if (drawerLayout != null) {
                drawerLayout.openDrawer(getDrawerList());
            }
        }
    }

    @Override
    protected Fragment createFragment() {
        // Returns null so the single-pane parent adds nothing; initFragment places the fragment
        // instead.
        return null;
    }

    protected void initFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reuses a fragment restored by the fragment manager; otherwise creates a list fragment
        // for currentPosition.
        fragment = fragmentManager.findFragmentById(R.id.frame_layout_container);
        if (fragment == null) {
            fragment = FragmentArticleList.newInstance(currentPosition);
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_container, fragment).commit();
        }
    }

    /**
     * Overridable layout; onCreate looks up container_toolbar, drawer_layout and
     * frame_layout_container in it, and findDrawerList looks up left_drawer.
     */
    protected int getLayoutId() {
        return R.layout.activity_article_list;
    }

    protected void findDrawerList() {
        drawerList = (ListView) findViewById(R.id.left_drawer);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Latest fix from the fused provider; getLocation keeps it when the client is not
        // connected.
        this.location = location;
    }

    private void selectPage(int position) {
        // INVALID_POSITION and calls made while inactive are ignored; reselecting the current row
        // does nothing, so after a fresh start at row 0 the fragment from initFragment stays.
        if (active && position != ListView.INVALID_POSITION) {
            if (pages.size() > 0 && currentPosition != position) {
                currentPosition = position;
                // Removes the header row to get a page index, with row 0 also mapping to page 0.
                // For example, row 3 sets currentPosition to 3 and loads pages.get(2), and
                // selectDrawerItem(2) checks row 3 again.
                if (position > 0) {
                    position--;
                }
                fragment = getFragmentForPage(pages.get(position), position);

                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_container, fragment).commit();
                selectDrawerItem(position);
                if (drawerLayout != null && drawerOpen) {
                    drawerLayout.closeDrawer(getDrawerList());
                }
            }
        }
    }

    protected Fragment getFragmentForPage(Page page, int posPage) {
        // This uid is the one addDefaultPages gives the photo/video page.
        if (page.uid == -2131755050L) {
            Uri uri = null;
            // When launched by a share intent carrying EXTRA_STREAM, the shared uri goes to the
            // upload fragment and the tracker receives false; otherwise the fragment gets null and
            // the tracker receives true.
            if (getIntent() != null && getIntent().getExtras() != null &&
                    getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM) != null) {
                TagHelper.trackSharePhotoVideo(false);
                uri = getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
            } else {
                TagHelper.trackSharePhotoVideo(true);
            }

            fragment = FragmentEnvoiPhotoVideo.newInstance(uri);
        } else if (page.uid == -2131755053L) {
            // Settings page uid, as set in addDefaultPages.
            TagHelper.trackSettingsPage();
            fragment = FragmentReglages.newInstance();
        } else if (fragment != null && fragment instanceof FragmentArticleList) {
            ((FragmentArticleList) fragment).scrollToPage(posPage);
        } else {
            fragment = FragmentArticleList.newInstance(posPage);
        }
        // Every branch also stores the result in the fragment field; for a regular page an
        // existing FragmentArticleList is scrolled to posPage and returned, otherwise a new one is
        // created.
        return fragment;
    }

    public void selectDrawerItem(int position) {
        // Does nothing until the adapter has rows; position is a page index, so the checked row
        // and currentPosition are one higher.
        if (slidingMenuAdapter != null && slidingMenuAdapter.getCount() > 0) {
            currentPosition = position + 1;
            getDrawerList().setItemChecked(position + 1, true);
            updateTitle(position);
        }
    }

    private void updateTitle(int position) {
        // Title comes from the adapter's page at the page index; a null page or a missing action
        // bar leaves the title unchanged.
        Page p = slidingMenuAdapter.getPage(position);
        if (p != null && getSupportActionBar() != null) {
            getSupportActionBar().setTitle(p.titre);
        }
    }

    /**
     * Empty hook called on every drawer open and close.
     */
    protected void onDrawerChanged() {

    }

    public void setupSearchView(Menu menu) {
        // setIconified(false) shows the field expanded while clearFocus keeps the keyboard closed;
        // the searchable info comes from this activity's component.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            android.support.v7.widget.SearchView
                    searchView = (android.support.v7.widget.SearchView) menu.findItem(R.id.menu_actionbar_searchview).getActionView();
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
                searchView.setIconified(false);
                searchView.setQueryHint(getString(R.string.commune_ou_cp));
                searchView.clearFocus();
            }
        }
    }

    /**
     * Replaces the pages, appends the two built-in pages after them, then refreshes and reselects
     * through updateSlidingMenu.
     */
    public void setPages(List<Page> newPages) {
        pages.clear();
        pages.addAll(newPages);
        addDefaultPages();
        updateSlidingMenu();
        pageLoaded = true;
    }

    /**
     * The uids set here are the ones getFragmentForPage checks to pick the upload and settings
     * fragments.
     */
    protected void addDefaultPages() {
        addPage(new Page(-2131755050L,
                        getString(R.string.envoi_photos_vidéo),
                        -1,
                        "icon_primary_temoin_reporter",
                        "icon_secondary_temoin_reporter",
                        true,
                        R.string.autres)
        );
        addPage(new Page(-2131755053L,
                        getString(R.string.reglages),
                        -1,
                        "icon_primary_reglages",
                        "icon_secondary_reglages")
        );
    }

    protected void addPage(Page page) {
        pages.add(page);
    }

    protected void updateSlidingMenu() {
        if (active) { // si une fragments a le droit d'editer cet activite
            // The adapter and click listener are made once; later calls only notify the adapter.
            if (slidingMenuAdapter == null) {
                slidingMenuAdapter = new AdapterSlidingMenu(getApplicationContext(), R.layout.item_sliding, pages);
                if (getDrawerList() != null) {
                    getDrawerList().setAdapter(slidingMenuAdapter);
                    getDrawerList().setOnItemClickListener(
                            new DrawerItemClickListener());
                }
            } else {
                slidingMenuAdapter.notifyDataSetChanged();
            }

            int startPosition = currentPosition;
            // on selectionne la page demandee dans l'intent
            long idPage = getIntent().getLongExtra("uid_page", -1);
            if (idPage != -1) {
                startPosition = findPagePosition(idPage);
            }

            // Row 0 is the header, so a start position of 0 checks the first page row instead.
            getDrawerList().setItemChecked(startPosition > 0 ? startPosition : 1, true);

            final int startPositionFinal = startPosition;
            // Selection is posted 100 ms later on the drawer list, so it runs after this method
            // and onCreate have returned; selectPage's active check covers an activity destroyed
            // in the meantime.
            getDrawerList().postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectPage(startPositionFinal);
                }
            }, 100);
        }
    }

    private int findPagePosition(long idPage) {
        // Returns a list row, not a page index: a match at adapter index i gives i + 1, so index 4
        // gives row 5.
        int startPosition = currentPosition;
        if (slidingMenuAdapter != null) {
            for (int i = 0; i < slidingMenuAdapter.getCount(); i++) {
                Page p = slidingMenuAdapter.getPage(i);
                if (p != null && p.uid == idPage) { // si c'est la page de la selection
                    startPosition = i + 1; // +1 cause du header
                    break;
                }
            }
        }
        return startPosition;
    }

    public void addDrawerHeader() {
        if (getDrawerList() != null) {
            ImageView headerImage = new ImageView(getApplicationContext());

            final int HEADER_HEIGHT = getResources().getDimensionPixelSize(R.dimen.height_header_sliding);
            final int HEADER_PADDING = getResources().getDimensionPixelSize(R.dimen.padding_header_sliding);
            headerImage.setImageResource(R.drawable.logo_splash);
            headerImage.setPadding(HEADER_PADDING, 0, HEADER_PADDING, 0);
            headerImage.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, HEADER_HEIGHT));
            headerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Added with isSelectable false, so the header cannot be clicked but still occupies
            // row 0 of the list.
            getDrawerList().addHeaderView(headerImage, null, false);
        }
    }

    protected ListView getDrawerList() {
        return drawerList;
    }

    /**
     * Drawer item click listener
     */
    protected class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is a list row including the header, which selectPage converts to a page
            // index.
            selectPage(position);
        }
    }

    private void showPushDialog() {
        // Only the first call creates and schedules the dialog; it appears 200 ms later unless the
        // activity is finishing by then.
        if (pushDialogBuilder == null) {
            pushDialogBuilder = new AlertDialog.Builder(this);
            pushDialogBuilder.setMessage(getString(R.string.push_configurer_message));
            pushDialogBuilder.setPositiveButton(R.string.push_configurer, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openNotificationSettings();
                    dialog.dismiss();
                }
            });
            pushDialogBuilder.setNegativeButton(R.string.push_plus_tard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Choosing "later" also sets the flag, so onUnregistered does not offer the dialog again.
                    PreferencesUtils.setShowConfigurePushs(context, true);
                }
            });

            drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        pushDialogBuilder.create().show();
                    }
                }
            }, 200);
        }
    }

    protected void openNotificationSettings() {
        startActivity(ActivityNotifications.newIntent(context));
        // Sets the same flag as the "later" button, so onUnregistered does not show the dialog
        // again.
        PreferencesUtils.setShowConfigurePushs(context, true);
    }

    // The lib reports a failed registration through onRegistered and a successful one through
    // onUnregistered (PPSServerUtils), and progress through onGroupChanged.
    @Override
    public void onRegistered(OKPPSRegistrationResult okppsRegistrationResult) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread puts the snackbar on the main thread whatever thread the library
                // calls from.
                showSnackbar(getString(R.string.erreur_enregistrement_push), findViewById(R.id.activity_article_linearlayout));
            }
        });
    }

    @Override
    public void onUnregistered(OKPPSRegistrationResult okppsRegistrationResult) {
        // Shows the settings dialog only while neither dialog button has set the flag.
        if (!PreferencesUtils.isShowConfigurePushs(getApplicationContext())) {
            showPushDialog();
        }
    }

    @Override
    public void onGroupChanged(OKPPSRegistrationResult okppsRegistrationResult) {
        //do nothing
    }

    @Override
    public void onLibReady(OKPPSLib okppsLib) {
        // Groups are registered only when PreferencesUtils reports a first launch.
        if (PreferencesUtils.isFirstLaunch(context)) {
            okppsLib.register(GroupUtils.getSelectedGroups());
        }
    }

    @Override
    public boolean isLocationAvailable() {
        // Reflects the last Play Services check made in buildGoogleApiClient; it is false until
        // the first onResume.
        return playServicesAvailable;
    }

    @Override
    public Location getLocation() {

        // While connected, the fused provider's last location replaces the cached one; if the
        // result is null, the best LocationManager provider's last known location is tried.
        if (apiClient != null && apiClient.isConnected()) {
            // on recalcule le loc
            location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }

        if (location == null) {
            location = findBestLastLocation();
        }
        return location;
    }


    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any status other than SUCCESS counts as unavailable, including ones the user could
        // resolve.
        return resultCode == ConnectionResult.SUCCESS;
    }

    private void buildGoogleApiClient() {
        // Without Play Services no client is built, so onResume skips connect and getLocation
        // relies on LocationManager.
        playServicesAvailable = checkPlayServices();
        if (playServicesAvailable) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            {
                if (locationRequest == null) {
                    // Created once and kept across client rebuilds; updates use balanced power
                    // accuracy.
                    locationRequest = LocationRequest.create();

                    locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

                }
            }
        }
    }

    private void initLocationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
    }

    private Location findBestLastLocation() {
        Location location = null;
        initLocationManager();
        if (locationManager != null) {
            // Get best provider ( GPS or Network )
            Criteria criteria = new Criteria();
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            // With enabledOnly false a disabled provider can still be chosen and its last known
            // location returned; a null or empty provider leaves the result null.
            String provider = locationManager.getBestProvider(criteria, false);

            if (!TextUtils.isEmpty(provider)) {
                location = locationManager.getLastKnownLocation(provider);
            }
        }
        return location;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Both fine and coarse permissions must be granted; otherwise no location is read and no
        // updates are requested.
        int finePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        int coarsePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (finePermission == PackageManager.PERMISSION_GRANTED
                && coarsePermission == PackageManager.PERMISSION_GRANTED) {
            if (apiClient != null && apiClient.isConnected()) { // if connected
                // Seeds the cached location at once, then requests updates delivered to
                // onLocationChanged until onStop removes them.
                location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                if (locationRequest != null) {
                    //demande les mises a jour de la position
                    LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        //do nothing
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only resolvable failures are acted on. The resolution starts with request code 9000,
        // whose result reaches onActivityResult and, not being 10000, takes the default handling.
        // A send failure is ignored.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                //do nothing
            }
        }
    }

}
