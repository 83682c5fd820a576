/*
 * Lists communes from a Cursor with a favourite checkbox, splits the list under section headers,
 * and turns checkbox clicks into favourite changes. bindView fills each row and decides whether it
 * opens a section by peeking at the previous row's favoris value. A click reads the commune's
 * INSEE code from the checkbox tag and reloads that commune through the content resolver. It then
 * flips its favoris flag and adds or removes its page row with background AsyncQueryHandler calls,
 * and registers or unregisters the commune's push group through the OKPPSLib built in the
 * constructor. Column indices are cached per cursor by updateColumnIndices.
 */
package com.renmetor.flux.adapter;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetor.flux.model.Commune;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.events.EventNewPage;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.flux.utils.GroupUtils;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.flux.utils.TextViewFontsUtils;
import com.renmetor.sportsauvergne.R;
import com.crashlytics.android.Crashlytics;

import fr.velnerel.pps.lib.OKPPSLib;
import fr.velnerel.pps.lib.OKPPSListener;
import fr.velnerel.pps.lib.OKPPSRegistrationResult;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class AdapterCommunes extends CursorAdapter implements OKPPSListener {

    private static final String TAG = AdapterCommunes.class.getSimpleName();
    private final Context context;
    private final ListView listView;
    private final OKPPSLib ppsLib;
    /**
     * Set in the constructor and in swapCursor, so it follows the cursor the adapter currently
     * shows.
     */
    private Cursor cursor;
    private int codePostalColumnIndex;
    private int favorisColumnIndex;
    private int inseeColumnIndex;
    private int nameColumnIndex;

    public AdapterCommunes(Context context, Cursor c, ListView listView) {
        super(context, c, 0);
        // bindView and ViewHolder use this application context for strings, fonts and queries,
        // while the PPS builder below receives the context passed in.
        this.context = context.getApplicationContext();
        this.cursor = c;
        updateColumnIndices(c);
        this.listView = listView;
        // Built in ASYNC mode with this adapter as its listener and logging turned off;
        // updateFavoris later calls register and unregister on it.
        ppsLib = new OKPPSLib.Builder(context,
            false,
                context.getString(R.string.ppsappidprod),
                context.getString(R.string.ppsappiddev),
                "YOUR_GCM_SENDER_ID",
            OKPPSLib.Builder.MODE.ASYNC,
            this)
                .setLogLevel(OKPPSLib.Builder.LOGLEVEL.NONE)
                .build();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view != null && view.getTag() != null && view.getTag() instanceof ViewHolder) {
            // A closed cursor cannot be read, so the row keeps whatever it showed before.
            if (cursor.isClosed()) {
                return;
            }
            ViewHolder vh = (ViewHolder) view.getTag();
            // If the code postal, favoris or insee column is missing, the row is blanked instead
            // of read; nameColumnIndex is not part of this check.
            if (codePostalColumnIndex != -1 && favorisColumnIndex != -1 && inseeColumnIndex != -1) {
                // Header rule: the first row always shows a header, and a later row shows one only
                // when its favoris value differs from the previous row's. Example: favoris values
                // 1,1,0,0 give headers at position 0 (favoris title) and position 2 (communes
                // title).
                boolean displayHeader = true;
                int isFav = cursor.getInt(favorisColumnIndex);
                if (isFav == 1) {
                    vh.favorisCheckBox.setChecked(true);
                } else {
                    vh.favorisCheckBox.setChecked(false);
                }
                if (cursor.getPosition() == 0) {
                    if (isFav == 1) {
                        vh.headerView.setText(this.context.getString(R.string.favoris));
                    } else {
                        vh.headerView.setText(this.context.getString(R.string.communes));
                    }
                } else {
                    int pos = cursor.getPosition();
                    // Stepping back moves the shared cursor, so the move back to pos below is
                    // needed before name, code postal and insee are read for this row; pos is at
                    // least 1 here, so pos - 1 is a valid row.
                    cursor.moveToPosition(pos - 1);
                    if (cursor.getInt(favorisColumnIndex) != isFav) {
                        vh.headerView.setText(this.context.getString(R.string.communes));
                    } else {
                        displayHeader = false;
                    }
                    cursor.moveToPosition(pos);
                }
                String name = cursor.getString(nameColumnIndex);
                if (name != null) {
                    vh.nameView.setText(name);
                } else {
                    vh.nameView.setText("");
                }
                String cp = cursor.getString(codePostalColumnIndex);
                if (cp != null) {
                    vh.codePostalView.setText(cp);
                } else {
                    vh.codePostalView.setText("");
                }
                final String insee = cursor.getString(inseeColumnIndex);
                // The INSEE code travels on the checkbox tag so onClick knows which commune was
                // toggled without holding the list cursor.
                vh.favorisCheckBox.setTag(insee);
                if (displayHeader) {
                    vh.headerView.setVisibility(View.VISIBLE);
                } else {
                    vh.headerView.setVisibility(View.GONE);
                }
            } else {

                vh.codePostalView.setText("");
                vh.nameView.setText("");
                vh.favorisCheckBox.setChecked(false);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_commune, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        updateColumnIndices(newCursor);
        // Updated together with the indices so both refer to the same cursor.
        cursor = newCursor;
        return super.swapCursor(newCursor);
    }

    private void updateColumnIndices(Cursor cursor) {
        // Null and closed cursors leave the previous indices in place.
        if (cursor != null && !cursor.isClosed()) {
            nameColumnIndex = cursor.getColumnIndex("nom");
            codePostalColumnIndex = cursor.getColumnIndex("codePostal");
            favorisColumnIndex = cursor.getColumnIndex("favoris");
            inseeColumnIndex = cursor.getColumnIndex("insee");
        }
    }

    @Override
    public void onRegistered(OKPPSRegistrationResult okppsRegistrationResult) {

    }

    @Override
    public void onUnregistered(OKPPSRegistrationResult okppsRegistrationResult) {

    }

    @Override
    public void onLibReady(OKPPSLib okppsLib) {

    }

    @Override
    public void onGroupChanged(OKPPSRegistrationResult okppsRegistrationResult) {
    }

    private class ViewHolder implements View.OnClickListener {
        private TextView codePostalView;
        private CheckBox favorisCheckBox;
        private TextView nameView;
        private TextView headerView;

        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.textview_nom);
            codePostalView = (TextView) view.findViewById(R.id.textview_codePostal);
            favorisCheckBox = (CheckBox) view.findViewById(R.id.checkbox_favoris);
            headerView = (TextView) view.findViewById(R.id.header_item_communes);
            headerView.setTypeface(TextViewFontsUtils.getOpenSansBold(context));
            codePostalView.setTypeface(TextViewFontsUtils.getOpenSansItalic(context));
            nameView.setTypeface(TextViewFontsUtils.getOpenSansRegular(context));
            // The holder handles checkbox clicks itself; a CheckBox toggles before its click
            // listener runs, so isChecked in onClick is the state the user just chose.
            favorisCheckBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) v;
                final String insee = (String) v.getTag();
                // When the tag is null or the commune is not found, nothing is written, but
                // EventNewPage is still posted after this block.
                if (insee != null) {
                    Uri uri = CFContract.Commune.contentUri;
                    // The commune is re-read from the provider, not from the list cursor, so the
                    // decision below compares against the stored favoris flag; this query runs on
                    // the calling thread.
                    Cursor cursor = context.getContentResolver()
                            .query(uri, null, "insee=?", new String[]{insee}, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            Commune commune = Commune.getFromCursor(cursor);
                            final ContentValues contentValues = new ContentValues();
                            final ContentValues newPageValues = new ContentValues();
                            // Values for the page row inserted when a commune becomes a favourite:
                            // uid is the commune's INSEE code and titre its name.
                            newPageValues.put("indexPage", 20);
                            newPageValues.put("uid", commune.codeInsee);
                            newPageValues.put("titre", commune.nom);

                            // Mise à jour du tag de la commune
                            TagHelper.trackFavoriteCommune(commune, checkBox.isChecked());

                            int isFavorites = cursor.getInt(cursor.getColumnIndex("favoris"));
                            // Only a real change is written. Checked while stored 0 sets favoris
                            // to 1 and inserts the page row; unchecked while stored 1 sets 0 and
                            // deletes page rows whose uid matches the code. A click that matches
                            // the stored state writes nothing to the provider.
                            if (isFavorites != 1 && checkBox.isChecked()) {
                                contentValues.put("favoris", 1);
                                // Token -1 and a null cookie are passed because neither completion
                                // handler reads them; AsyncUpdateCommune scrolls the list to the
                                // top once the update finishes.
                                new AsyncUpdateCommune(context.getContentResolver(), listView).startUpdate(-1, null, uri, contentValues, "insee=?", new String[]{insee});
                                new AsyncTaskInsertCommuneFavoris(context.getContentResolver()).startInsert(-1, null, CFContract.Page.contentUri, newPageValues);
                            } else if (isFavorites == 1 & !checkBox.isChecked()) {
                                contentValues.put("favoris", 0);
                                new AsyncUpdateCommune(context.getContentResolver(), listView).startUpdate(-1, null, uri, contentValues, "insee=?", new String[]{insee});
                                new AsyncTaskInsertCommuneFavoris(context.getContentResolver()).startDelete(-1, null, CFContract.Page.contentUri, "uid=?", new String[]{insee});
                            }
                            Set<String> selectedGroup = new HashSet<>();
                            // Runs for every found commune, even when the stored flag already
                            // matched. The group name is built from the INSEE code parsed as a
                            // long, so a non-numeric code throws NumberFormatException here.
                            selectedGroup.add(GroupUtils.formatCommuneTag(Long.parseLong(commune.codeInsee)));
                            updateFavoris(selectedGroup, checkBox.isChecked());
                        }
                        // Closed whether or not a row was found.
                        cursor.close();
                    }
                }
                // Notifie la modification des pages
                EventsManager.post(new EventNewPage());
            }
        }
    }

    private static class AsyncUpdateCommune extends AsyncQueryHandler {

        /**
         * A weak reference lets the ListView be collected while an update is pending;
         * onUpdateComplete then does nothing.
         */
        private WeakReference<ListView> listViewRef;

        public AsyncUpdateCommune(ContentResolver cr, ListView listView) {
            super(cr);
            listViewRef = new WeakReference<>(listView);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
            super.onUpdateComplete(token, cookie, result);
            if (listViewRef != null && listViewRef.get() != null) {
                // Scrolls the list back to its first row; an IllegalStateException from the list
                // is reported to Crashlytics instead of propagating.
                try {
                    listViewRef.get().setSelection(0);
                } catch (IllegalStateException e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Adds nothing to AsyncQueryHandler: inserts and deletes run on its worker thread, and the
     * completion callbacks keep their default empty behaviour.
     */
    private static class AsyncTaskInsertCommuneFavoris extends AsyncQueryHandler {

        public AsyncTaskInsertCommuneFavoris(ContentResolver cr) {
            super(cr);
        }
    }

    private void updateFavoris(Set<String> groups, boolean userSet) {
        // Does nothing for a null or empty set, or when no library instance exists.
        if (groups == null || groups.isEmpty() || ppsLib == null) return;
        if (userSet) {
            // In both branches the local selection kept by GroupUtils is updated before the
            // library call.
            GroupUtils.addSelectedGroups(groups);
            ppsLib.register(groups);
        } else {
            // Suppression des groupes
            GroupUtils.removeSelectedGroups(groups);
            ppsLib.unregister(groups);
        }
    }
}
