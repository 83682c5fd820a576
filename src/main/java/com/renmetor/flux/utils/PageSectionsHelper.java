/*
 * Loads page, section and commune reference data from bundled asset files into the app's content
 * provider, and registers the notification group tags that follow from them.
 * importPagesAndSections parses the page JSON, plus an optional extra page file, and inserts pages
 * for favourite communes before it upserts the parsed pages. It then does the same for sections,
 * and finally derives group tags from the parsed lists through refreshGroups and hands them to
 * GroupUtils. Each save step queues one ContentProviderOperation per item and applies them in a
 * single batch, and it logs a batch failure to Crashlytics instead of throwing. Every method is
 * static, and the class keeps no state between calls.
 */
package com.renmetor.flux.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.renmetor.flux.model.Commune;
import com.renmetor.flux.model.Page;
import com.renmetor.flux.model.Pages;
import com.renmetor.flux.model.Section;
import com.renmetor.flux.model.Sections;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.sportsauvergne.R;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PageSectionsHelper {

    private static final String TAG = PageSectionsHelper.class.getSimpleName();

    /**
     * Parses the commune asset when the commune table is empty or the preferences ask for a
     * reload; with a null cursor, only the preference can trigger it. Any exception is caught and
     * dropped, so callers get no signal that the import failed.
     */
    public static void importCommunes(Context context) {

        // Load Commune
        try {
            ContentResolver cr = context.getContentResolver();
            Cursor cursorCommune = cr.query(CFContract.Commune.contentUri, null, null, null, null);
            if ((cursorCommune != null && cursorCommune.getCount() == 0) || PreferencesUtils.isMustReloadCommunes(context.getApplicationContext())) {
                InputStream is = context.getAssets().open(context.getString(R.string.file_communes));

                Commune.parseCommunes(is);
            }

            if (cursorCommune != null) {
                cursorCommune.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Throws IOException when an asset cannot be opened. A page or section asset that reports no
     * available bytes is skipped, which leaves pages or sections null and so also skips
     * refreshGroups at the end.
     */
    public static void importPagesAndSections(Context context, boolean displayFranceMonde) throws IOException, RemoteException, OperationApplicationException {

        InputStream is = context.getAssets().open(context.getString(R.string.file_pages));
        Pages pages = null;
        Sections sections = null;

        if (is.available() != 0) {

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            Gson gson = new Gson();
            pages = gson.fromJson(reader, Pages.class);

            // The extra page list is appended to the main one, so savePages and refreshGroups see
            // both.
            if (displayFranceMonde) {
                is.close();
                is = context.getAssets().open(context.getString(R.string.file_page_france_monde));
                reader = new BufferedReader(new InputStreamReader(is));
                Pages pagesFranceMonde = gson.fromJson(reader, Pages.class);
                pages.getPages().addAll(pagesFranceMonde.getPages());
            }

            // Runs before savePages, so the favourite commune pages are inserted in their own
            // batch first.
            syncFavoriteCommunePages(context);

            // Enregistrer les pages si renseignées
            if (!pages.getPages().isEmpty()) {
                savePages(context, pages);
            }
        }

        is.close();
        is = context.getAssets().open(context.getString(R.string.file_sections));
        if (is.available() != 0) {

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            Gson gson = new Gson();
            sections = gson.fromJson(reader, Sections.class);

            if (displayFranceMonde) {
                is.close();
                is = context.getAssets().open(context.getString(R.string.file_sections_france_monde));
                reader = new BufferedReader(new InputStreamReader(is));
                Sections sectionsFranceMonde = gson.fromJson(reader, Sections.class);
                sections.getSections().addAll(sectionsFranceMonde.getSections());
            }

            // Enregistrer toutes les sections si renseignées
            if (sections != null && !sections.getSections().isEmpty()) {
                saveSections(context, sections);
            }
        }
        is.close();

        // Mettre à jour les groupes
        if (pages != null && sections != null) {
            // Tags are derived from the asset data just parsed, not from what the database holds.
            refreshGroups(pages.getPages(), sections.getSections());
        }
    }

    /**
     * Enregistrement des communes favorites dans les rubriques
     * Ajout également des groupes des nouvelles communes
     *
     * @return liste vide
     */
    protected static List<Page> syncFavoriteCommunePages(Context context) throws RemoteException, OperationApplicationException {

        List<Page> favoritePages = new ArrayList<Page>();

        // Only communes with favoris = 1 are taken. Each one whose codeInsee is not yet a page uid
        // gets a page insert with indexPage 20 and a commune tag, and pages that already exist are
        // left untouched.
        Cursor cursorCommune = context.getContentResolver().query(CFContract.Commune.contentUri, null, "favoris=?", new String[]{"1"}, null);
        if (cursorCommune != null) {
            ArrayList<ContentProviderOperation> cpoArrayList = new ArrayList<>();
            Set<String> tagCommuneSet = new HashSet<>();

            for (int i = 0; i < cursorCommune.getCount(); i++) {

                cursorCommune.moveToPosition(i);
                Commune commune = Commune.getFromCursor(cursorCommune);

                // Préparer la valeur
                ContentValues values = new ContentValues();
                values.put("indexPage", 20);
                values.put("uid", commune.codeInsee);
                values.put("titre", commune.nom);

                // Verifier si elle existe
                Cursor cursorFavoritePage = context.getContentResolver().query(CFContract.Page.contentUri, null, "uid=?", new String[]{commune.codeInsee}, null);
                if (cursorFavoritePage != null) {

                    // No row means the commune has no page yet. The tag is built with
                    // Long.parseLong(codeInsee), which throws NumberFormatException on a
                    // non-numeric code; that exception leaves this method uncaught, before any
                    // group is registered or the batch runs.
                    if (!cursorFavoritePage.moveToFirst()) {

                        // Ajouter le tag de la commune pour récupérer les notifications
                        String tag = GroupUtils.formatCommuneTag(Long.parseLong(commune.codeInsee));
                        tagCommuneSet.add(tag);

                        cpoArrayList.add(ContentProviderOperation.newInsert(CFContract.Page.contentUri).withValues(values).build());
                    }

                    cursorFavoritePage.close();
                }
            }

            // Enregistrer les groupes pour récupérer les notifications
            GroupUtils.addSelectedGroups(tagCommuneSet);

            // Application
            try {
                // The group tags were registered before this batch runs, so they stay registered
                // even when the batch fails, and the failure is only logged.
                context.getContentResolver().applyBatch("com.renmetor.sportsauvergne.provider", cpoArrayList);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            cursorCommune.close();
        }
        return favoritePages;
    }

    /**
     * Upserts each section keyed by uid. A section missing from the table is inserted with
     * selected = 1. An existing one is updated with the asset values but keeps its stored selected
     * flag, because values carries no selected key in that branch.
     */
    public static void saveSections(Context context, Sections sections) throws RemoteException, OperationApplicationException {

        ArrayList<ContentProviderOperation> cpoArrayList = new ArrayList<ContentProviderOperation>();
        ContentResolver cr = context.getContentResolver();
        for (Section section : sections.getSections()) {
            Uri uri = CFContract.Section.contentUri;
            ContentValues values = new ContentValues();
            values.put("uid", section.uid);
            values.put("indexSection", Long.valueOf(section.index));
            values.put("titre", section.titre);
            values.put("uid_page", Long.valueOf(section.uidPage));
            values.put("uid_section_parent", section.uidSectionParent);
            values.put("ppsTag", section.ppsTag);
            values.put("color", section.color);
            values.put("colorTransparent", section.colorTransparent);

            // Each lookup reads the table before the batch is applied, so two sections that share
            // a uid not yet stored both become inserts.
            Cursor cursorSection = cr.query(uri, null, "uid=?", new String[]{String.valueOf(section.uid)}, null);
            if (cursorSection != null) {
                if (!cursorSection.moveToFirst()) {
                    values.put("selected", 1);
                    cpoArrayList.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
                } else {
                    cpoArrayList.add(ContentProviderOperation.newUpdate(uri).withValues(values)
                            .withSelection("uid=?", new String[]{String.valueOf(section.uid)}).build());
                }
                cursorSection.close();
            }
        }

        // Application
        try {
            // A batch failure is logged to Crashlytics and not rethrown, even though the method
            // declares the batch exceptions.
            cr.applyBatch("com.renmetor.sportsauvergne.provider", cpoArrayList);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Uses the same uid-keyed upsert as saveSections, but for pages: indexPage is stored as a
     * decimal string and no selected flag is set.
     */
    public static void savePages(Context context, Pages pages) throws RemoteException, OperationApplicationException {

        ArrayList<ContentProviderOperation> cpoArrayList = new ArrayList<ContentProviderOperation>();
        ContentResolver cr = context.getContentResolver();

        for (Page page : pages.getPages()) {

            Uri uri = CFContract.Page.contentUri;
            ContentValues values = new ContentValues();
            values.put("uid", page.uid);
            values.put("titre", page.titre);
            values.put("indexPage", Long.toString(page.index));
            values.put("primaryImageName", page.primaryImageName);
            values.put("secondaryImageName", page.secondaryImageName);
            values.put("ppsTag", page.ppsTag);
            values.put("color", page.color);
            values.put("colorTransparent", page.colorTransparent);

            Cursor cursorPage = cr.query(uri, null, "uid=?", new String[]{String.valueOf(page.uid)}, null);
            if (cursorPage != null) {
                if (!cursorPage.moveToFirst()) {
                    cpoArrayList.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
                } else {
                    cpoArrayList.add(ContentProviderOperation.newUpdate(uri).withValues(values)
                            .withSelection("uid=?", new String[]{String.valueOf(page.uid)}).build());
                }
                cursorPage.close();
            }
        }

        // Application
        try {
            cr.applyBatch("com.renmetor.sportsauvergne.provider", cpoArrayList);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds the set of notification tags for the given pages and sections and passes it to
     * GroupUtils.addSelectedGroups. That call is made even when either list is null and the set is
     * empty.
     */
    protected static void refreshGroups(List<Page> pages, List<Section> sections) {

        Set<String> tagPageSet = new HashSet<String>();

        if (pages != null && sections != null) {

            Section sectionParent;
            for (Section section : sections) {
                for (Page page : pages) {

                    // Each section is matched to its page by uidPage, so a section whose page is
                    // not in the list adds no tag.
                    if (page.uid == section.uidPage) {
                        // Page uid 1 adds its own ppsTag only once, however many sections it has,
                        // because the set drops duplicates, and no tags are built for its
                        // sections.
                        if (page.uid == 1) {
                            if (!TextUtils.isEmpty(page.ppsTag)) {
                                tagPageSet.add(page.ppsTag);
                            }
                        } else {

                            // A uidSectionParent of -1 marks a top-level section, which is tagged
                            // from the page and the section alone.
                            if (section.uidSectionParent == -1) {

                                String ppsTag = GroupUtils.buildPpsTag(page, null, section);

                                // Ajouter le ppstag si non null
                                if (ppsTag != null) {
                                    tagPageSet.add(ppsTag);
                                }
                            } else {

                                // Recherche de la section parent
                                sectionParent = null;
                                // Linear search for the parent by uid. When it is found, the
                                // parent's own top-level tag is removed, so only the child's
                                // combined tag remains. The removal only undoes a tag that was
                                // already added, so a parent listed after its child still has its
                                // tag added later.
                                Iterator<Section> it = sections.iterator();
                                while (it.hasNext() && sectionParent == null) {
                                    Section sectionFoundParent = it.next();
                                    if (sectionFoundParent.uid == section.uidSectionParent) {
                                        sectionParent = sectionFoundParent;

                                        String ppsTag = GroupUtils.buildPpsTag(page, null, sectionParent);

                                        // Supprimer le ppstag si non null
                                        if (ppsTag != null) {
                                            tagPageSet.remove(ppsTag);
                                        }
                                    }
                                }

                                // If the parent was not found, sectionParent is still null and the
                                // tag is built as for a top-level section.
                                String ppsTag = GroupUtils.buildPpsTag(page, sectionParent, section);

                                // Ajouter le ppstag si non null
                                if (ppsTag != null) {
                                    tagPageSet.add(ppsTag);
                                }
                            }
                        }
                    }
                }
            }
        }

        GroupUtils.addSelectedGroups(tagPageSet);
    }
}
