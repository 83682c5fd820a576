/*
 * Keeps one process-wide set of selected group names and builds tag strings: a page and section
 * tag joined with underscores, and a commune tag from a zip code.
 */
package com.renmetor.flux.utils;

import android.text.TextUtils;

import com.renmetor.flux.model.Page;
import com.renmetor.flux.model.Section;

import java.util.HashSet;
import java.util.Set;

public class GroupUtils {

    private static final String TAG = GroupUtils.class.getSimpleName();
    /**
     * getSelectedGroups returns this live set itself, so callers see every later change and can
     * modify it; adding a group that is already present has no effect.
     */
    private static final Set<String> selectedGroups = new HashSet<String>();

    public static Set<String> getSelectedGroups() {
        return selectedGroups;
    }

    public static void addSelectedGroups(Set<String> groups) {

        // A null set is ignored rather than clearing or failing.
        if (groups != null) {
            selectedGroups.addAll(groups);
        }
    }

    public static void removeSelectedGroups(Set<String> groups) {

        if (groups != null) {
            selectedGroups.removeAll(groups);
        }
    }

    public static String buildPpsTag(Page page, Section parentSection, Section section) {

        // Returns null unless page and section are both present with non-empty tags.
        if (page == null || section == null || TextUtils.isEmpty(page.ppsTag) || TextUtils.isEmpty
                (section.ppsTag)) {
            return null;
        }

        String ppsTag = null;
        // Page "a", parent "b" and section "c" give "a_b_c"; when the parent or its tag is missing
        // the result is "a_c".
        if (parentSection == null || TextUtils.isEmpty(parentSection.ppsTag)) {
            ppsTag = page.ppsTag + "_" + section.ppsTag;
        } else {
            ppsTag = page.ppsTag + "_" + parentSection.ppsTag + "_" + section.ppsTag;
        }

        return ppsTag;
    }

    public static String formatCommuneTag(long zipCode) {
        // Padded with zeros to five digits, so 3000 becomes "commune_03000".
        return String.format("commune_%05d", zipCode);
    }
}
