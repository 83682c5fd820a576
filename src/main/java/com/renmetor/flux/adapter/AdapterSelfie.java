/*
 * Shows a cursor of selfie entries in a list. Each row has a cropped image and a share button that
 * sends the row's title and share URL as plain text through an ACTION_SEND intent. Column indices
 * are resolved by name when a cursor is given and again in swapCursor. newView inflates a row and
 * stores its ViewHolder in the tag, and bindView reads that holder back to fill in the current
 * row.
 */
package com.renmetor.flux.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.renmetor.flux.net.PicassoHelper;
import com.renmetor.flux.utils.ImageUtils;
import com.renmetor.flux.utils.TextViewFontsUtils;
import com.renmetor.sportsauvergne.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class AdapterSelfie extends CursorAdapter {

    private static final String TAG = AdapterSelfie.class.getSimpleName();
    private final Picasso picasso;
    private final LayoutInflater inflater;
    /**
     * Image size in pixels: the width comes from the caller and the height from a dimension
     * resource. Both go into the resized image URL.
     */
    private final int imageWidth;
    private final int imageHeight;
    /**
     * Cached column indices, -1 when the column is absent. A null or closed cursor leaves them as
     * they were.
     */
    private int imageUrlColumn;
    private int titleColumn;
    private int shareUrlColumn;
    private Activity activity;

    // region Constructor

    public AdapterSelfie(final Activity activity, Cursor cursor, int imageWidth) {
        // Flags 0 means the CursorAdapter neither registers a content observer nor requeries
        // automatically.
        super(activity, cursor, 0);
        picasso = PicassoHelper.getInstance(activity).picasso;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);

        updateColumnIndices(cursor);

        this.imageWidth = imageWidth;
        // mContext is the CursorAdapter's context, here the activity passed in.
        this.imageHeight = mContext.getResources().getDimensionPixelSize(R.dimen.height_selfie);
    }

    // endregion Constructor

    // region Overridden methods

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Views that newView did not build, and closed cursors, are skipped and leave the row as
        // it was.
        if (view == null || !(view.getTag() instanceof ViewHolder) || cursor.isClosed())
            return;
        final ViewHolder viewHolder = (ViewHolder) view.getTag();

        String imageUrl = "";
        if (imageUrlColumn != -1) {
            imageUrl = cursor.getString(imageUrlColumn);
        }
        // Null, empty or whitespace-only URLs show the logo directly; otherwise the logo also
        // stands in while loading and on error.
        if (imageUrl != null && imageUrl.trim().length() > 0) {
            String resizedImageUrl = ImageUtils.buildResizedImageUrl(imageWidth, imageHeight, imageUrl, mContext);

            picasso.
                    load(resizedImageUrl).
                    placeholder(R.drawable.logo_splash).fit().centerCrop().error(R.drawable.logo_splash).
                    into(viewHolder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });

        } else {
            viewHolder.image.setImageResource(R.drawable.logo_splash);
        }

        // Copied into final locals so the click handler keeps this row's values after the cursor
        // moves on. A missing column leaves them empty.
        String url = "";
        if (shareUrlColumn != -1) {
            url = cursor.getString(shareUrlColumn);
        }

        String text = "";
        if (titleColumn != -1) {
            text = cursor.getString(titleColumn);
        }

        final String urlShare = url;
        final String titleText = text;
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText(urlShare, titleText);
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.fragment_selfies_item, parent, false);

        final ViewHolder viewHolder = new ViewHolder(view);

        view.setTag(viewHolder);

        viewHolder.shareButton.setTypeface(TextViewFontsUtils.getRobotoBold(mContext));

        return view;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        updateColumnIndices(cursor);
        return super.swapCursor(cursor);
    }

    // endregion Overridden methods

    // region Private methods

    private void updateColumnIndices(final Cursor cursor) {

        if (cursor == null || cursor.isClosed()) return;

        imageUrlColumn = cursor.getColumnIndex("image_url");
        titleColumn = cursor.getColumnIndex("titre_article");
        shareUrlColumn = cursor.getColumnIndex("share_url");
    }

    /**
     * The shared text is the title, a space, then the URL; for example, title "Match" and URL "u"
     * give "Match u". Without an activity, nothing starts.
     */
    private void shareText(String shareUrl, String shareTitle) {
        Intent intentShare = new Intent(android.content.Intent.ACTION_SEND);
        intentShare.setAction(Intent.ACTION_SEND);
        intentShare.setType("text/plain");
        intentShare.putExtra(Intent.EXTRA_TEXT, shareTitle + " " + shareUrl);
        if (activity != null) {
            activity.startActivity(intentShare);
        }
    }
    // endregion Private methods

    //region View holder

    private class ViewHolder {
        protected ImageView image;
        protected Button shareButton;

        ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.fragment_selfie_item_imageview);
            shareButton = (Button) view.findViewById(R.id.fragment_selfie_item_button_partager);
        }
    }

    //endregion View holder
}
