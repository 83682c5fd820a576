/*
 * Uploads one photo or video with the tus resumable protocol, then submits its form to the API,
 * tracking both in notification id 1. onStartCommand stores the Uri and FormulaireUpload from the
 * intent, and beginUpload copies them, loads a preview, builds the notification and starts a
 * thread for the transfer. Once every chunk is sent, the last part of the tus URL becomes the
 * form's digest and the form is posted. The notification then ends in success, or in failure with
 * a retry action that runs beginUpload again on the stored fields.
 */
package com.renmetor.flux.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.NotificationCompat;

import com.renmetor.flux.model.FormulaireUpload;
import com.renmetor.flux.rest.ApiHelper;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.utils.BitmapsUtils;
import com.renmetor.flux.utils.PreferencesUtils;
import com.renmetor.flux.utils.TagHelper;
import com.renmetor.flux.utils.TusPreferencesURLStore;
import com.renmetor.flux.utils.URLHelper;
import com.renmetor.sportsauvergne.R;

import io.tus.java.client.TusClient;
import io.tus.java.client.TusUpload;
import io.tus.java.client.TusUploader;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class ServiceUploadFile extends Service {


    private static final String TAG = ServiceUploadFile.class.getSimpleName();
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Cached across retries: loadPreview decodes only when this is null, and finishNotification
     * clears it.
     */
    private Bitmap preview = null;
    private Uri fileUri;
    private FormulaireUpload formulaire;

    /**
     * Needs a context and fileUri. A null formulaire still starts the service, but beginUpload
     * then does nothing.
     */
    public static void startUpload(Context context, Uri fileUri, FormulaireUpload formulaire) {
        if (context != null && fileUri != null) {
            Intent service = new Intent(context, ServiceUploadFile.class);
            service.putExtra("EXTRA_URI", fileUri);
            service.putExtra("EXTRA_FORMULAIRE", formulaire);
            context.startService(service);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopSelf();
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A null intent keeps the fields as they were, so beginUpload reuses the last start's
            // file and form, or does nothing if none was set.
            fileUri = intent.getParcelableExtra("EXTRA_URI");
            formulaire = intent.getParcelableExtra("EXTRA_FORMULAIRE");
        }
        beginUpload();
        return Service.START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (notificationManager != null) {
            // Clears notification 1 when the task is removed; nothing here halts a running upload
            // thread.
            notificationManager.cancel(1);
        }
    }

    private void beginUpload() {
        // The upload thread keeps this start's file and form: a later start replaces the fields.
        final Uri fileUri = this.fileUri;
        final FormulaireUpload formulaire = this.formulaire;
        if (fileUri != null && formulaire != null) {

            // The preview is loaded first so setupNotification can show it in the very first
            // notification.
            loadPreview();
            setupNotification();

            // Run upload
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Create a new TusClient instance
                        TusClient client = new TusClient();

                        // Configure tus HTTP endpoint.
                        client.setUploadCreationURL(new URL(URLHelper.getTusUploadUrl(getResources())));

                        // Prepare the file upload depending of Android version
                        final TusUpload upload;
                        String fileFingerprint = null;
                        // On KitKat and later the file is read through a descriptor, and its
                        // fingerprint is the Uri's last segment plus the size, e.g.
                        // "1234-5000000". Older versions resolve a real path and let TusUpload
                        // fingerprint the File.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(fileUri, "r");
                            ParcelFileDescriptor.AutoCloseInputStream inputStream = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
                            upload = new TusUpload();
                            upload.setSize(pfd.getStatSize());
                            upload.setInputStream(inputStream);
                            fileFingerprint = String.format("%s-%d", fileUri.getLastPathSegment(), pfd.getStatSize());
                            PreferencesUtils.setTus(getApplicationContext(), fileFingerprint);
                            upload.setFingerprint(fileFingerprint);
                        } else {
                            String realPath = BitmapsUtils.getRealPathFromUri(getApplicationContext(), fileUri);
                            File file = new File(realPath);
                            upload = new TusUpload(file);
                            PreferencesUtils.setTus(getApplicationContext(), upload.getFingerprint());
                        }

                        // Set-up upload store and upload local file
                        SharedPreferences settings = PreferencesUtils.getPreferences(getApplicationContext());
                        TusPreferencesURLStore store = new TusPreferencesURLStore(settings);
                        // Resuming keeps each upload URL in preferences under its fingerprint, so
                        // a retry of the same file continues at the server's offset instead of
                        // restarting.
                        client.enableResuming(store);
                        final TusUploader uploader = client.resumeOrCreateUpload(upload);

                        // Text based on type
                        final String progressText = formulaire.uploadType.equals(FormulaireUpload.TYPE_VIDEO) ? getString(R.string.upload_start_video) : getString(R.string.upload_start_photo);

                        // Upload chunk by chunk to give feedback on progress
                        while (uploader.uploadChunk(1048576) > -1) {
                            long totalBytes = upload.getSize();
                            long bytesUploaded = uploader.getOffset();
                            double progress = (double) bytesUploaded / totalBytes * 100;

                            // Feedback notification
                            updateProgress(100, (int) progress, progressText);
                        }
                        uploader.finish();

                        // All of uploads was done
                        // Set digest in formulaire object
                        URL uploadURL = store.get(upload.getFingerprint());
                        // Keeps what follows "/files/tus/" in the URL path, e.g. "/files/tus/ab12"
                        // gives "ab12".
                        String digest = uploadURL.getPath().replace("/files/tus/", "");
                        formulaire.uploadTusDigest = digest;

                        // Send formulaire with API
                        sendFormulaire(formulaire);

                        // Notification
                        String finishedText = formulaire.uploadType.equals(FormulaireUpload.TYPE_VIDEO) ? getString(R.string.upload_succes_video, getString(R.string.app_name)) : getString(R.string.upload_succes_photo, getString(R.string.app_name));

                        // Remove url on prefs
                        store.remove(upload.getFingerprint());

                        // Notification of success
                        finishNotification(finishedText, false);
                    } catch (Exception e) {
                        // Add retry feedback
                        finishNotification(getString(R.string.upload_fail), true);
                    }
                }
            }).start();
        }
    }

    /**
     * Signs the form the same way comments are signed, with a null description hashed as an empty
     * string. Only an IOException thrown by execute reaches the upload thread's failure path.
     */
    private void sendFormulaire(FormulaireUpload formulaire) throws IOException {
        if (formulaire != null) {
            long timestamp = System.currentTimeMillis() / 1000L;
            String hash = QueryFactory.buildHashedKey(QueryFactory.sha256Hex(QueryFactory.insertLengthAtMiddle(formulaire.email, formulaire.description == null ? "" : formulaire.description)), timestamp);
            ApiHelper.getInstance().apiManager.postContribution(hash, formulaire.nom, formulaire.prenom, formulaire.email, formulaire.lieu, formulaire.description, formulaire.uploadTusDigest, formulaire.uploadType, getString(R.string.site_post)).execute();
        }

    }


    /**
     * Builds a new builder on every call, which drops any earlier retry action or style. It then
     * posts an ongoing notification with the upload icon, text chosen by uploadType, and progress
     * 0 of 0.
     */
    private void setupNotification() {
        String startText = formulaire.uploadType.equals(FormulaireUpload.TYPE_VIDEO) ? getString(R.string.upload_start_video) : getString(R.string.upload_start_photo);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder = new NotificationCompat.Builder(this)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setTicker(startText)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(android.R.drawable.stat_sys_upload).setOngoing(true);
        if (preview != null) {
            updateNotificationText(startText);
        }
        updateProgress(0, 0, startText);
    }

    /**
     * Photos are decoded at sizeForThumb pixels, through a descriptor on KitKat and later or
     * directly from the Uri before that. Videos use a thumbnail instead.
     */
    private void loadPreview() {
        if (preview == null) {
            int sizeForThumb = getResources().getDimensionPixelSize(R.dimen.size_preview_photo_video);
            if (!formulaire.uploadType.equals(FormulaireUpload.TYPE_VIDEO)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    preview = BitmapsUtils.decodeFromDescriptorUri(getApplicationContext(), fileUri, sizeForThumb);
                } else {
                    preview = BitmapsUtils.decodeFromUri(getApplicationContext(), fileUri, sizeForThumb);
                }
            } else { // Video
                preview = BitmapsUtils.getVideoThumbnail(this, fileUri, sizeForThumb);

            }
        }
    }

    /**
     * With a preview, the text goes into the big-picture summary; otherwise it becomes the content
     * text. Null text leaves the builder unchanged.
     */
    private void updateNotificationText(String text) {
        if (text != null) {
            // Show the preview when there is one, else put text into notification
            if (preview != null) {
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().setSummaryText(text).bigPicture(preview));
            } else {
                notificationBuilder.setContentText(text);
            }
        }
    }

    /**
     * Starts from a fresh builder, still showing the preview, then makes it dismissible with the
     * done icon. Progress 0 of 0 removes the bar. The preview is cleared last so the next
     * beginUpload decodes it again.
     */
    private void finishNotification(String textFinish, boolean allowRetry) {
        setupNotification();
        if (allowRetry) {
            addRetryAction();
        }
        // mark ongoing as false
        notificationBuilder.setOngoing(false);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_upload_done);
        updateProgress(0, 0, textFinish);
        preview = null;
    }

    /**
     * On "retry_upload" it tags the retry, clears notification 1 and calls beginUpload, whose
     * fields still hold the last file and form.
     */
    BroadcastReceiver retryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("retry_upload")) {
                TagHelper.tagUploadRetry(formulaire.uploadType);
                notificationManager.cancel(1);
                beginUpload();
            }
        }
    };

    private void addRetryAction() {
        // Add retry button
        Intent intentRetry = new Intent();
        // This action string must match both the filter below and the check in
        // retryReceiver.onReceive, or the retry button does nothing.
        intentRetry.setAction("retry_upload");
        IntentFilter intentF = new IntentFilter();
        intentF.addAction("retry_upload");
        registerReceiver(retryReceiver, intentF);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 10, intentRetry, 0);
        notificationBuilder.addAction(R.drawable.ic_action_replay, getString(R.string.upload_retry), pendingIntent);
    }

    /**
     * Every call rebuilds notification 1 and reposts it, replacing what was shown before.
     */
    private void updateProgress(int maxProgress, int currentProgress, String textToDisplay) {
        notificationBuilder.setProgress(maxProgress, currentProgress, false);
        if (textToDisplay != null) {
            updateNotificationText(textToDisplay);
        }
        notificationManager.notify(1, notificationBuilder.build());
    }
}
