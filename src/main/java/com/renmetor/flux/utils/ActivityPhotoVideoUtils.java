/*
 * Launches camera and gallery intents for photos and videos from a fragment, each with its own
 * request code: 100 or 400 for a camera photo depending on SDK level, 200 for picking an image,
 * 500 for recording a video and 600 for picking a video. Before a photo capture, createImageFile
 * makes an empty JPEG file on external storage and records its file: URI in static state. The
 * caller reads that URI back with getCurrentPhotoUri once the result arrives, and can pass it to
 * scanFile so the media scanner indexes the new photo.
 */
package com.renmetor.flux.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.renmetor.sportsauvergne.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivityPhotoVideoUtils {

    private static final String TAG = ActivityPhotoVideoUtils.class.getSimpleName();
    /**
     * Shared by all callers and overwritten by each photo capture, so only the most recent file's
     * URI is kept; it stays null until the first file is created.
     */
    private static String currentPhotoUri;

    /**
     * Lance l'intent pour prendre une photo
     */
    public static void dispatchTakePictureIntent(Activity activity, Fragment fragment) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app handles image capture; in that case
        // nothing is launched and no file is created.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // On crée le fichier où la photo devrait aller
            File photoFile = null;
            try {
                // An IOException from both storage locations leaves photoFile null, so the capture
                // is skipped without any report to the caller.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // On continue seulement si le fichier a été créé
            if (photoFile != null) {
                // EXTRA_OUTPUT makes the camera app write the picture into this file, which is the
                // one whose URI getCurrentPhotoUri returns.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

                // Devices below KitKat get request code 100 and later ones get 400, so the result
                // handler can treat the two cases differently.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    fragment.startActivityForResult(takePictureIntent, 100);
                } else {
                    fragment.startActivityForResult(takePictureIntent, 400);
                }

            }
        }
    }

    /**
     * Lance l'intent pour sélectionner une photo depuis la galerie ou d'autres applications compatibles
     */
    @SuppressLint("InlinedApi")
    public static void dispatchPickImageIntent(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        Intent chooser = Intent.createChooser(intent, fragment.getResources().getString(R.string.select_app));
        //On essaie de demander une sélection seulement d'applications locales
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }
        fragment.startActivityForResult(chooser, 200);
    }

    public static void scanFile(Activity activity, String uri) {

        // The string is parsed as given, for example the file: URI from getCurrentPhotoUri, and
        // broadcast so the media scanner adds that file to the gallery.
        Uri contentUri = Uri.parse(uri);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
        activity.sendBroadcast(mediaScanIntent);

    }

    public static String getCurrentPhotoUri() {
        return currentPhotoUri;
    }

    /**
     * Création du fichier pour la photo
     *
     * @return Le fichier créé
     * @throws IOException
     */
    private static File createImageFile() throws IOException {
        // Création d'un nom de fichier en timestamp
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The name is "JPEG_", the timestamp and an underscore; createTempFile then adds random
        // characters and ".jpg", so two photos taken in the same second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";

        File image;
        try {
            // The public Pictures directory is tried first; if creating the file there fails, the
            // root of external storage is used, and a second failure is thrown to the caller.
            image = createImageFileIn(imageFileName, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            image = createImageFileIn(imageFileName, Environment.getExternalStorageDirectory());
        }

        // Stored with a "file:" prefix so it can be parsed back into a Uri, for example by
        // scanFile.
        currentPhotoUri = "file:" + image.getAbsolutePath();

        return image;
    }

    private static File createImageFileIn(String imageFileName, File storageDir) throws IOException {
        // createTempFile creates an empty file on disk and throws IOException when the directory
        // is missing or cannot be written.
        return File.createTempFile(
                imageFileName,  /* préfixe */
                ".jpg",         /* suffixe */
                storageDir      /* dossier */
        );
    }

    public static void dispatchTakeVideoIntent(Activity activity, Fragment fragment) {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // As with photos, nothing is launched when no app handles video capture; no output file is
        // supplied, so the camera app chooses where the video is saved.
        if (takeVideoIntent.resolveActivity(activity.getPackageManager()) != null) {
            fragment.startActivityForResult(takeVideoIntent, 500);
        }
    }

    public static void dispatchPickVideoIntent(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        Intent chooser = Intent.createChooser(intent, fragment.getResources().getString(R.string.select_app));
        //On essaie de demander une sélection seulement d'applications locales
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }
        fragment.startActivityForResult(chooser, 600);
    }
}
