/*
 * Decodes images from a URI or a file descriptor into bitmaps that are at most 600 pixels on each
 * side, turned a quarter turn when wider than tall, and fetches MediaStore thumbnails for videos.
 * Both decode entry points feed decodeScaledBitmap. It first reads only the image bounds and works
 * out target dimensions. It then decodes and scales, retrying at half size with a doubled
 * inSampleSize whenever decoding, scaling or rotating throws or runs out of memory. Failures are
 * swallowed and come back as a null bitmap. getVideoThumbnail finds a numeric video id from the
 * MediaStore row or from the URI text before asking for a mini thumbnail.
 */
package com.renmetor.flux.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.FileDescriptor;

public class BitmapsUtils {

    private static final String TAG = BitmapsUtils.class.getSimpleName();


    //génère un bitmap à partir d'une image sur le périphérique
    public static Bitmap decodeFromUri(Context context, Uri imageUri, int maxSide) {
        // Type 1 reads the image by file path, which decodeScaledBitmap resolves from the URI
        // through getRealPathFromUri.
        return decodeScaledBitmap(context, 1, imageUri, null, maxSide);
    }

    //génère un bitmap à partir d'une image sur le périphérique
    public static Bitmap decodeFromDescriptorUri(Context context, Uri imageUri, int maxSide) {
        Bitmap bitmap = null;
        try {
            // Opened read-only; type 2 decodes straight from the descriptor, so no file path is
            // needed. Any exception, such as a URI that cannot be opened, gives null.
            ParcelFileDescriptor parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(imageUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            bitmap = decodeScaledBitmap(context, 2, null, fileDescriptor, maxSide);
            parcelFileDescriptor.close();
        } catch (Exception e) {
        }
        return bitmap;
    }

    //lit les dimensions de l'image choisie
    private static void readImageBounds(String filename, BitmapFactory.Options options) {
        // With inJustDecodeBounds set, the decode fills outWidth and outHeight without allocating
        // pixels; the flag is then cleared so the same options can decode the full image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        options.inJustDecodeBounds = false;
    }

    //lit les dimensions de l'image choisie
    private static void readImageBoundsFromDescriptor(FileDescriptor fileDescriptor, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inJustDecodeBounds = false;
    }


    /**
     * Get a file path from a Uri, using the _data column of the MediaStore,
     * or the path of the Uri when the query returns no cursor.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        String filePath = null;
        // All columns are queried and the _data column, when present, supplies the path. A null
        // cursor falls back to the URI's path, while an empty cursor or one without _data gives
        // null.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
                    filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        } else {
            filePath = uri.getPath();
        }

        return filePath;
    }

    //renvoie le bitmap scalé à partir du chemin sur le périphérique
    private static Bitmap decodeScaledBitmap(Context context, int type, Uri uri, FileDescriptor fd, int maxSide) {
        try {
            // Decode bounds for later
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            String thePath = null;
            // Type 1 decodes by path and type 2 by descriptor; any other type reads no bounds and
            // returns null at the check below.
            if (type == 1) {
                thePath = getRealPathFromUri(context, uri);
                readImageBounds(thePath, decodeOptions);
            } else if (type == 2) {
                readImageBoundsFromDescriptor(fd, decodeOptions);
            }


            // Stops with null when the path could not be resolved or no descriptor was given.
            if (!((type == 1 && thePath != null) || (type == 2 && fd != null))) {
                return null;
            }

            int newHeight;
            int newWidth;

            int rotate = 0;
            //orientation landscape
            if (decodeOptions.outHeight < decodeOptions.outWidth) {
                rotate = 90;
            }

            // For 1200x800 the ratio is 1.5; newWidth is min(1200, maxSide) capped at 600, and
            // newHeight is 600 / 1.5 = 400.
            float actualRatio = decodeOptions.outWidth / (float) decodeOptions.outHeight;
            if (actualRatio < 1) {
                // In the portrait branch only the height is capped and maxSide plays no part:
                // 900x1800 has a ratio of 0.5 and gives 300x600.
                newHeight = decodeOptions.outHeight > 600 ? 600 : decodeOptions.outHeight;
                newWidth = Math.round(newHeight * actualRatio);
            } else {
                newWidth = decodeOptions.outWidth < maxSide ? decodeOptions.outWidth : maxSide;
                if (newWidth > 600) {
                    newWidth = 600;
                }
                newHeight = Math.round(newWidth / actualRatio);
            }

            Bitmap bitmap = null;
            boolean shouldRetry = true;
            // The decode reads one pixel in inSampleSize per side, doubled on each retry below.
            decodeOptions.inSampleSize = 1;
            while (shouldRetry) {
                try {
                    decodeOptions.outHeight = newHeight;
                    decodeOptions.outWidth = newWidth;

                    if (type == 1) {
                        bitmap = BitmapFactory.decodeFile(thePath, decodeOptions);
                    } else if (type == 2) {
                        bitmap = BitmapFactory.decodeFileDescriptor(fd, null, decodeOptions);
                    }
                    // The decoded bitmap is scaled to exactly newWidth x newHeight; if the decode
                    // returned null this throws, and the catch leads to a smaller retry.
                    bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
                    //bitmap en orientation portrait
                    if (rotate != 0 && bitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotate);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }
                    // Cleared once scaling and rotation succeeded, so a failure in either retries
                    // smaller; the loop condition is now false, so this exits.
                    shouldRetry = false;
                    continue;
                } catch (Exception e) {
                } catch (OutOfMemoryError error) {
                }
                // en cas d'échec, on réessaie avec des dimensions divisées par deux
                newWidth /= 2;
                newHeight /= 2;
                decodeOptions.inSampleSize *= 2;
                if (newWidth == 0 || newHeight == 0) {
                    return null;
                }
            }
            return bitmap;

        } catch (Exception e) {

        }
        return null;
    }

    public static Bitmap getVideoThumbnail(Context context, Uri videoUri, int maxSide) {
        try {
            if (videoUri == null) {
                return null;
            }
            String videoIDPath = getVideoId(context, videoUri);
            // When the query gave no id, it is cut from the URI text between "video" and
            // "/ACTUAL", then narrowed to the part after "media%2F" if that marker is present.
            if (videoIDPath == null) {
                int videoIndex = videoUri.toString().indexOf("video");
                int actualIndex = videoUri.toString().indexOf("/ACTUAL");
                if (actualIndex != -1 && videoIndex != -1) {
                    videoIDPath = videoUri.toString().substring(videoIndex, actualIndex);
                    int mediaIndex = videoIDPath.indexOf("media%2F");
                    if (mediaIndex != -1) {
                        videoIDPath = videoIDPath.substring(mediaIndex).replace("media%2F", "");
                    }
                }
            }

            // parseInt throws for a null or non-numeric id, and the catch turns that into null;
            // the -1 check only rules out that literal value.
            int videoId = Integer.parseInt(videoIDPath);
            if (videoId != -1) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // MINI_KIND asks MediaStore for its small thumbnail; maxSide is not applied to the
                // result.
                return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId, MediaStore.Video.Thumbnails.MINI_KIND, options);
            }
        } catch (Exception e) {

        }
        return null;
    }

    private static String getVideoId(Context context, Uri videoUri) {
        String videoId = null;
        String additionalStr = null;
        // Takes the _ID column first, then, on KitKat and later, the document id column; the
        // cursor is read only if it has a first row.
        Cursor cursor = context.getContentResolver().query(videoUri, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (cursor.getColumnIndex(MediaStore.Video.Media._ID) != -1) {
                    videoId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID) != -1) {
                    videoId = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID));
                }
                cursor.close();
            }
        } else {
            videoId = null;
        }

        // A "video:" marker is stripped from the last path segment when no id was found, or from
        // the id itself; for example, a document id "video:42" becomes "42".
        if (videoId == null && videoUri.getLastPathSegment().contains("video:")) {
            additionalStr = videoUri.getLastPathSegment();
            videoId = additionalStr.replace("video:", "");
        } else if (videoId != null && videoId.contains("video:")) {
            additionalStr = videoId;
            videoId = additionalStr.replace("video:", "");
        }
        return videoId;
    }

}
