/*
 * Handles incoming push messages. For each one it first records the article and section uids as a
 * new MiseEnForme row with mise_en_forme at 0, then hands the message to the base listener. It
 * names TaskService as the task service the base class works with.
 */
package com.renmetor.flux.services;

import android.content.ContentValues;
import android.os.Bundle;

import com.renmetor.flux.provider.CFContract;
import com.google.android.gms.gcm.GcmTaskService;

import fr.velnerel.pps.lib.OKGCMListenerService;

public class GcmIntentService extends OKGCMListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String uidArticle = data.getString("auid");
        String uidSection = data.getString("suid");

        // The row is inserted before super runs, so it exists before the base class handles the
        // message.
        insertMiseEnForme(uidSection, uidArticle);

        super.onMessageReceived(from, data);
    }

    @Override
    protected Class<? extends GcmTaskService> getTaskServiceClass() {
        return TaskService.class;
    }

    private void insertMiseEnForme(String uidSection, String uidArticle) {

        ContentValues cv = new ContentValues();
        cv.put("mise_en_forme", 0);
        cv.put("uid_article", uidArticle);
        cv.put("uids_sections", uidSection);

        getContentResolver().insert(CFContract.MiseEnForme.contentUri, cv);

    }
}
