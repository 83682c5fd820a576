/*
 * Lists communes from the content provider, with favourites first, in either alphabetical order or
 * order of distance from the device, and filters them by search text from the action bar. One
 * cursor loader serves every change: sort switches, search text and location fixes all restart it,
 * and onCreateLoader reads the shared sortMode and location fields to build the query. Location
 * fixes come from the host's ILocationService or from a LocationManager started in
 * startLocationUpdates. A 15-second timeout falls back to last known positions. Each loaded row's
 * INSEE code and name are kept by position, so a tap opens that commune's articles.
 */
package com.renmetor.flux.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renmetor.flux.activities.ActivityArticleList;
import com.renmetor.flux.activities.ActivityListArticlesCommunes;
import com.renmetor.flux.activities.ILocationService;
import com.renmetor.flux.adapter.AdapterCommunes;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.utils.MathUtils;
import com.renmetor.flux.utils.NetworkUtils;
import com.renmetor.flux.utils.SQLiteUtils;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.sportsauvergne.R;

import fr.velnerel.androkit.sharedpreference.OKSharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class FragmentListeCommunes extends ListFragment implements LocationListener, LoaderManager.LoaderCallbacks<Cursor>, SearchView.OnQueryTextListener {

    private static final String TAG = FragmentListeCommunes.class.getSimpleName();

    /**
     * Distinct codes for the two sort modes; they are only compared with each other, and
     * applySortMode stores the requested one under key_sort_mode.
     */
    private static final int SORT_ALPHABETICAL = 50;
    private static final int SORT_LOCATION = 51;

    /**
     * Word separators and column names handed to SQLiteUtils.buildSearchClause to turn the typed
     * query into a WHERE clause.
     */
    private static final char[] SEPARATORS = {' ', '-', '\''};
    private static final String[] SEARCH_FIELDS = {"nom", "codePostal"};
    /**
     * Bundle key carrying the search text from onQueryTextChange to onCreateLoader; loader
     * restarts with null args therefore load without any filter.
     */
    private final String SEARCH_KEY = "search";

    private LinearLayout progressContainer;
    private Context appContext;

    private MenuItem alphabeticMenuItem, locationMenuItem;
    /**
     * Most recent fix from onLocationChanged, the timeout fallback or the saved state;
     * onCreateLoader uses it when the service has no fix.
     */
    private Location lastLocation;
    private LocationManager locationManager;
    private ILocationService locationService;
    /**
     * True from startLocationUpdates until a fix or the timeout; while true, finished loads leave
     * the progress view up and the delayed timeout may act.
     */
    private boolean waitingForLocation;
    /**
     * Set by applySortMode; true means location order is shown, which stops the 15-second timeout
     * from acting.
     */
    private boolean sortedByLocation;
    private int savedScrollPosition;

    private int sortMode;

    /**
     * Parallel to the current cursor: index i holds row i's insee code and name, so
     * onListItemClick can map a list position to a commune.
     */
    private List<String> communeInsees = new ArrayList<>();
    private List<String> communeNames = new ArrayList<>();

    public static FragmentListeCommunes newInstance() {
        return new FragmentListeCommunes();
    }

    public FragmentListeCommunes() {
        // Default before attachment; onAttach switches it to alphabetical, so an attached fragment
        // starts in alphabetical order.
        this.sortMode = SORT_LOCATION;
    }

    @Override
    public void onAttach(Activity activity) {
        appContext = activity.getApplicationContext();

        // The host activity must implement ILocationService, or this cast throws
        // ClassCastException.
        locationService = (ILocationService) activity;

        sortMode = SORT_ALPHABETICAL;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to run, which adds the sort and search items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.list_communes, container, false);
        progressContainer = (LinearLayout) rootView.findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setFastScrollEnabled(true);

        // Restores the scroll position and location written by onSaveInstanceState, using the same
        // keys.
        if(savedInstanceState != null && !savedInstanceState.isEmpty()) {
            savedScrollPosition = savedInstanceState.getInt("current position");
            Location savedLocation = (Location) savedInstanceState.getParcelable("KEY_SAVED_LOCATION");
            if (savedLocation != null && savedLocation instanceof Location) {
                lastLocation = savedLocation;
            }
        }
        // restartLoader discards any existing loader, so the query is rebuilt from the current
        // sortMode and the restored location.
        getLoaderManager().restartLoader(R.id.load_communes, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes this fragment as location listener so no fix arrives while paused.
        stopLocationUpdates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getLoaderManager().destroyLoader(R.id.load_communes);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save location in bundle
        outState.putParcelable("KEY_SAVED_LOCATION", lastLocation);
        // The first visible row becomes savedScrollPosition, which showCommunes reapplies after
        // each load.
        outState.putInt("current position", getListView().getFirstVisiblePosition());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        if(item.getItemId() == R.id.menu_actionbar_searchview) {
            // Reconfigures the action view on each selection: it drops focus and sets this
            // fragment as query listener; handled stays false so default handling also runs.
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);

            searchView.clearFocus();
            searchView.setFocusableInTouchMode(true);
            searchView.setOnQueryTextListener(FragmentListeCommunes.this);

        } else if (item.getItemId() == R.id.menu_actionbar_location) {
            // Sort by location only if the network and a location fix are available
            if (NetworkUtils.isNetworkAvailable(getActivity()) && !(locationService == null || locationService.getLocation() == null)) {
                // receivedLocation is true here, so applySortMode does not start another location
                // request for this choice.
                applySortMode(SORT_LOCATION, false, true);
            } else {
                showErrorSnackbar(getActivity().getString(R.string.dialog_location_error_title));
                applySortMode(SORT_ALPHABETICAL, false, false);
            }

            // Reports the resulting mode, which is alphabetical when the location request failed.
            trackSortMode();
            handled = true;
        } else if (item.getItemId() == R.id.menu_actionbar_abc) {
            // When switching back to alphabetical order, no location fix is needed, so discard last known
            lastLocation = null;
            applySortMode(SORT_ALPHABETICAL, false, false);

            trackSortMode();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_commune, menu);

        ((ActivityArticleList) getActivity()).setupSearchView(menu);
        // The menu is rebuilt whenever the pager scrolls, with a new SearchView: it gets the listener here.
        ((SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_actionbar_searchview))).setOnQueryTextListener(this);

        alphabeticMenuItem = menu.findItem(R.id.menu_actionbar_abc);
        locationMenuItem = menu.findItem(R.id.menu_actionbar_location);

        // hasLocation needs both the service's availability and an actual fix.
        boolean hasLocation = locationService.isLocationAvailable() && locationService.getLocation() != null;

        // Cannot sort by location if we don't have a location fix at all
        if (sortMode == SORT_LOCATION && !hasLocation) {
            sortMode = SORT_ALPHABETICAL;
        }

        if(alphabeticMenuItem != null && locationMenuItem != null) {
            // Set menu items and sort according to current setting
            alphabeticMenuItem.setVisible(sortMode == SORT_LOCATION);
            locationMenuItem.setVisible(sortMode == SORT_ALPHABETICAL);
            // forceSort true keeps this menu rebuild from writing the preference.
            applySortMode(sortMode, true, false);
        }
    }

    /*
        LISTES
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null for any other loader id.
        CursorLoader loader = null;

        if(id == R.id.load_communes) {
            Uri uri = CFContract.Commune.contentUri;
            String[] projection = null;
            // Default order: favourites first (favoris descending), then by name.
            String sortOrder = "favoris DESC, nom";

            // Uses the service's fix, else lastLocation; with neither, the alphabetical query is
            // kept although sortMode says location.
            if(sortMode == SORT_LOCATION) {
                Location location = locationService.getLocation();
                if(location == null) {
                    location = lastLocation;
                }

                if(location != null) {
                    // Adds a computed distance column next to the row fields; the cursor returns
                    // only the columns listed here.
                    projection = new String[] {
                            CFContract.Commune.Columns._ID.getColumnName(),
                            "id",
                            "nom",
                            "insee",
                            "codePostal",
                            "favoris",
                            null,
                            buildDistanceExpression(location.getLatitude(), location.getLongitude()) + " AS distance"
                    };
                    // distance is a cosine, 1 at the device's own position and smaller further
                    // away, so descending order puts the nearest communes first after favourites.
                    sortOrder = "favoris DESC, distance DESC";
                }

            }

            String whereClause = null;
            if(args != null) {
                String filter = args.getString(SEARCH_KEY);
                whereClause = SQLiteUtils.buildSearchClause(filter, SEPARATORS, SEARCH_FIELDS);
            }

            loader = new CursorLoader(getActivity(), uri, projection, whereClause, null, sortOrder);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if(loader.getId() == R.id.load_communes) {
            if (data != null) {
                showCommunes(data);
            }
        }

        // While a location request is pending the spinner stays visible; onLocationChanged or
        // onLocationTimeout hides it.
        if(!waitingForLocation) {
            progressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the adapter so the list no longer uses the cursor the loader is releasing.
        setListAdapter(null);
    }

    /**
     * Shows an "error" snackbar
     *
     * @param text The text to show
     */
    private void showErrorSnackbar(String text) {
        // Needs an attached activity and its view; empty or null text shows nothing.
        if(!TextUtils.isEmpty(text) && (getActivity() != null)) {
            Snackbar.make(getView(), text, Snackbar.LENGTH_SHORT).show();
        }
    }

    /*
        FONCTIONS UTILITAIRES
     */

    public static String buildDistanceExpression(double latitude, double longitude) {
        // Builds an SQL expression for the cosine of the angular distance to each row, using the
        // spherical law of cosines with the row's coslat, sinlat, coslng and sinlng columns:
        // cos(a)cos(b)cos(lngA-lngB)+sin(a)sin(b), with the longitude-difference cosine expanded
        // as coslng*cos+sinlng*sin. For latitude 0 and longitude 0 it gives
        // (1.0*coslat*(coslng*1.0+sinlng*0.0)+0.0*sinlat).
        double cosLatT = Math.cos(MathUtils.toRadians(latitude));
        double sinLatT = Math.sin(MathUtils.toRadians(latitude));
        return "(" + cosLatT + "*coslat*(coslng*" + Math.cos(MathUtils.toRadians(longitude)) + "+sinlng*" + Math.sin(MathUtils.toRadians(longitude)) + ")+" + sinLatT + "*sinlat)";
    }

    /*
        DONNEES
     */

    private void showCommunes(Cursor data) {
        // The adapter is created on the first load; later loads only swap their cursor into it.
        if(getListAdapter() == null) {
            setListAdapter(new AdapterCommunes(getActivity(), data, getListView()));
        } else {
            ((AdapterCommunes) getListAdapter()).swapCursor(data);
        }

        int inseeCol = data.getColumnIndex("insee");
        int nomCol = data.getColumnIndex("nom");
        // If either column is missing, the lists keep the previous load's values.
        if(inseeCol != -1 && nomCol != -1) {
            communeInsees.clear();
            communeNames.clear();

            // Walks every row, so afterwards the cursor is positioned on the last row.
            for (int i = 0; i < data.getCount(); i++) {
                data.moveToPosition(i);
                String insee = data.getString(inseeCol);
                communeInsees.add(insee);
                String nom = data.getString(nomCol);
                communeNames.add(nom);
            }
        }

        // Zero means no saved position; otherwise the list jumps back to it after every load, not
        // only the first.
        if(savedScrollPosition != 0) {
            getListView().setSelection(savedScrollPosition);
        }
    }

    /*
        LOCALISATION
     */

    /**
     * Starts a (re)sort, e.g. when the location has been retrieved or when the user changed the
     * sort order manually, and swaps the menu items to show the appropriate user actions.
     *
     * @param sortMode The sort mode that we'll sort by
     * @param forceSort If true, the sort mode is not saved to the preferences
     * @param receivedLocation Whether the call follows a location update
     */
    private void applySortMode(int sortMode, boolean forceSort, boolean receivedLocation) {
        // Does nothing until onCreateOptionsMenu has found both menu items; earlier calls change
        // neither sortMode nor the query.
        if(alphabeticMenuItem != null && locationMenuItem != null) {

            this.sortMode = sortMode;

            // The requested mode is overridden only when lastLocation is known and the network is
            // up. Then, if the service is available, the mode becomes alphabetical when it has no
            // fix and forceSort is false, and location otherwise. Example: alphabetical requested
            // with forceSort true and the service available gives location order.
            if(lastLocation != null && NetworkUtils.isNetworkAvailable(getActivity())) {
                if(locationService.isLocationAvailable()) {
                    if(locationService.getLocation() == null && !forceSort) {
                        this.sortMode = SORT_ALPHABETICAL;
                    } else {
                        this.sortMode = SORT_LOCATION;
                    }
                } else if (!receivedLocation) {
                    // startLocationUpdates returns null, so this clears lastLocation until
                    // onLocationChanged sets it. A fix just received is kept.
                    lastLocation = startLocationUpdates();
                }
            }

            // The menu shows the action for the other mode: in alphabetical order only the
            // location item is visible, and the reverse in location order.
            if(this.sortMode == SORT_ALPHABETICAL) {
                sortedByLocation = false;
                alphabeticMenuItem.setVisible(false);
                locationMenuItem.setVisible(true);

            } else if(this.sortMode == SORT_LOCATION) {
                sortedByLocation = true;
                alphabeticMenuItem.setVisible(true);
                locationMenuItem.setVisible(false);
            }

            if(!forceSort) {
                // Stores the sortMode argument as requested, not any override made above.
                OKSharedPreferenceHelper.putInt(appContext, "key_sort_mode", sortMode);
            }

            // Restarted with null args, so an active search filter is not carried into the new
            // query.
            getLoaderManager().restartLoader(R.id.load_communes, null, this);
        }
    }

    /**
     * Runs when no fix arrived in time or the provider was disabled. It stops updates and, if no
     * fix is held, falls back to the last known GPS and then network position. It then applies
     * location order with receivedLocation true, so no new request starts. Nothing happens once
     * the fragment is detached.
     */
    private void onLocationTimeout() {
        if(getActivity() != null) {
            stopLocationUpdates();
            if(lastLocation == null) {
                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if(lastLocation == null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
            applySortMode(SORT_LOCATION, false, true);
            progressContainer.setVisibility(View.GONE);
            waitingForLocation = false;
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Guards against positions beyond the lists, e.g. when the lists kept an older load
        // because columns were missing.
        if(position < communeInsees.size() && position < communeNames.size()) {
            String communeInsee = communeInsees.get(position);
            String communeName = communeNames.get(position);

            ActivityListArticlesCommunes.start(getActivity(), communeInsee, communeName);
        }

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens on every text change; returning true marks the submit as
        // consumed.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke restarts the loader with the text and shows the spinner until
        // onLoadFinished.
        if(getActivity() != null) {
            progressContainer.setVisibility(View.VISIBLE);
            Bundle bundle = new Bundle();
            bundle.putString(SEARCH_KEY, newText);
            getLoaderManager().restartLoader(R.id.load_communes, bundle, this);
        }
        return true;
    }

    @SuppressWarnings("ResourceType")
    private void initLocationManager() {
        // The manager is fetched once and reused by stopLocationUpdates and onLocationTimeout.
        if (locationManager == null) {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        }
    }

    /**
     * Starts requesting location updates
     */
    public Location startLocationUpdates() {
        initLocationManager();

        if (locationManager != null) {
            progressContainer.setVisibility(View.VISIBLE);
            waitingForLocation = true;
            // If GPS is on, request updates from GPS
            if (locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 0, 0, this);
            }
            // Otherwise request updates from cell tower
            else {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }
            // Fall back after a timeout if no location was received
            progressContainer.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(!sortedByLocation && waitingForLocation) {
                        onLocationTimeout();
                    }
                }
            }, 15000);
        } else {
            showErrorSnackbar(getActivity().getString(R.string.dialog_location_error_title));
        }
        return null;
    }

    /**
     * Stops requesting location updates
     */
    public void stopLocationUpdates() {
        // Null until initLocationManager has run, in which case no listener was registered.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    /*
    Location listener methods
     */

    @Override
    public void onLocationChanged(Location location) {
        // Stores the fix before applySortMode so onCreateLoader can use it; receivedLocation true
        // keeps it from starting another request, and updates stop after this first fix.
        lastLocation = location;
        applySortMode(SORT_LOCATION, false, true);
        waitingForLocation = false;
        progressContainer.setVisibility(View.GONE);
        stopLocationUpdates();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {
        // Treats a disabled provider like a timeout, after telling the user.
        showErrorSnackbar(getActivity().getString(R.string.dialog_location_error_title));
        onLocationTimeout();
    }

    /**
     * Tracks the current sort mode
     */
    private void trackSortMode() {
        // Reports the sortMode field, which applySortMode may have changed from the requested
        // mode.
        TagHelper.trackSortSwitch(sortMode == SORT_LOCATION ? "location" : "alphabetical");
    }

}
