/*
 * Binds rows of a video cursor into a RecyclerView list: a thumbnail, an upper-cased title and a
 * formatted publication date, with a tap opening the video detail screen. Column positions are
 * read by name when a cursor arrives, in the constructor and in swapCursor, and each bind reads
 * the current row through them. A missing column (index -1) falls back to the logo, a hidden title
 * or an empty date. The description and video URL columns are instead looked up by name on every
 * bind.
 */
package com.renmetor.flux.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renmetor.flux.activities.ActivityVideosDetail;
import com.renmetor.flux.net.PicassoHelper;
import com.renmetor.flux.utils.DateUtils;
import com.renmetor.flux.utils.ImageUtils;
import com.renmetor.flux.utils.TextViewFontsUtils;
import com.renmetor.sportsauvergne.R;

import java.util.Locale;

public class AdapterSAVideos extends CursorRecyclerAdapter {

    private Context context;
    /**
     * Thumbnail edge in pixels, used for both the ImageView size and the resized image request.
     */
    private int photoSize;

    /**
     * Cached column indices, -1 when the cursor lacks the column. A null or closed cursor leaves
     * them unchanged, which is 0 if no cursor has been read yet.
     */
    private int dateColumn;
    private int titleColumn;
    private int miniatureColumn;

    // region Constructor

    public AdapterSAVideos(final Context context, final Cursor cursor) {
        super(cursor);
        updateColumnIndices(cursor);
        this.context = context;
        photoSize = context.getResources().getDimensionPixelSize(R.dimen.size_photo_en_images);

    }
    // endregion Constructor

    // region Overridden methods

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The cast relies on every holder coming from inflateViewHolder, which only builds
        // ViewHolder.
        bindHolder((ViewHolder) holder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    // endregion Overridden methods

    // region Public methods

    public void bindHolder(ViewHolder holder, final Cursor cursor) {
        //Chargement de l'image.

        //Si la colonne n'a pas été trouvé, on ne charge pas l'image.
        if (miniatureColumn != -1) {

            String imageUrl = cursor.getString(miniatureColumn);

            //Si le curseur est sur une colonne où l'image est présente.
            if (!TextUtils.isEmpty(imageUrl)) {
                // The URL is rewritten to request a photoSize by photoSize image. fit and
                // centerCrop then scale it to the view, with the logo shown while it loads and no
                // fade-in.
                int width = photoSize;
                int height = photoSize;
                String resizedImageUrl = ImageUtils.buildResizedImageUrl(width, height, imageUrl, context);

                PicassoHelper.getInstance(context).picasso.
                        load(resizedImageUrl).
                        placeholder(R.drawable.logo_splash).
                        fit().centerCrop().
                        noFade().
                        into(holder.mImageView);
            } else {
                //On charge l'image par défaut.
                holder.mImageView.setImageResource(R.drawable.logo_splash);
            }
        } else {
            //On charge l'image par défaut.
            holder.mImageView.setImageResource(R.drawable.logo_splash);
        }

        //Chargement du titre.

        String title = "";

        //Si la colonne n'a pas été trouvé, on ne charge pas le titre.
        if (titleColumn != -1) {

            //On extrait le titre du curseur.
            title = cursor.getString(titleColumn);

            //Si le titre n'est pas vide.
            if (!TextUtils.isEmpty(title)) {
                // Upper-casing follows French rules. An empty or null title hides the view so it
                // takes no space.
                holder.mTextViewTitre.setText(title.toUpperCase(Locale.FRANCE));
                holder.mTextViewTitre.setVisibility(View.VISIBLE);

            } else {
                holder.mTextViewTitre.setVisibility(View.GONE);
            }

        } else {
            holder.mTextViewTitre.setVisibility(View.GONE);
        }

        //Chargement de la date.

        //Si la colonne n'a pas été trouvé, on ne charge pas la date.
        if (dateColumn != -1) {

            // Read as a long and formatted by DateUtils. An absent column blanks the text so a
            // recycled row does not keep an older date.
            long date = cursor.getLong(dateColumn);

            String dateString = DateUtils.formatLongDateAndTime(date, context);
            holder.mTextViewDate.setText(dateString);
        } else {
            holder.mTextViewDate.setText("");
        }

        // These two columns are not cached like the others; each bind looks them up on the current
        // cursor, and they default to empty strings when absent.
        int descriptionColumn = cursor.getColumnIndex("description");
        int urlVideoColumn = cursor.getColumnIndex("urlVideo");
        String description = "";
        String urlVideo = "";
        if (descriptionColumn != -1) {
            description = cursor.getString(descriptionColumn);
        }
        if (urlVideoColumn != -1) {
            urlVideo = cursor.getString(urlVideoColumn);
        }

        // The intent is built while binding, from this row's values, so a later tap does not
        // depend on where the cursor is. The title passed is the text as read from the cursor, not
        // the upper-cased one.
        final Intent intent = ActivityVideosDetail.newIntent(context, urlVideo, title, description);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // Updates the indices for the incoming cursor before the parent swap, so later binds read
        // this cursor's columns.
        updateColumnIndices(cursor);
        return super.swapCursor(cursor);
    }

    // endregion Public methods

    // region Helpers

    private void updateColumnIndices(final Cursor cursor) {

        if (cursor == null || cursor.isClosed()) return;

        miniatureColumn = cursor.getColumnIndex("miniature");
        titleColumn = cursor.getColumnIndex("titre");
        dateColumn = cursor.getColumnIndex("datePublication");
    }

    public ViewHolder inflateViewHolder(final ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_photo_item_sa, parent, false);

        ViewHolder viewHolder = new ViewHolder(itemView);

        // Forces the thumbnail to a photoSize square, matching the size requested in bindHolder.
        // The params type assumes a LinearLayout parent.
        viewHolder.mImageView.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));

        // Fonts are set once per holder, since binding never changes them.
        viewHolder.mTextViewTitre.setTypeface(TextViewFontsUtils.getRobotoBold(context));
        viewHolder.mTextViewDate.setTypeface(TextViewFontsUtils.getRobotoLightItalic(context));

        return viewHolder;

    }

    // endregion Helpers

    // region ViewHolder

    static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.fragment_photos_item_imageview)
        ImageView mImageView;

        @Bind(R.id.fragment_photos_item_imageview_icon)
        ImageView mImageViewIcon;

        @Bind(R.id.fragment_photos_item_textview_title)
        TextView mTextViewTitre;

        @Bind(R.id.fragment_photos_item_textview_date)
        TextView mTextViewDate;

        @Bind(R.id.fragment_photos_item_textview_section)
        TextView mTextViewSection;

        @Bind(R.id.fragment_photos_item_textview_separator)
        TextView mTextViewSeparator;

        @Bind(R.id.fragment_photo_item_sa_view_separator)
        View mFragmentPhotoItemSaViewSeparator;

        @Bind(R.id.fragment_photo_item_arrow)
        ImageView mFragmentPhotoItemArrow;

        /**
         * The icon, section and separator views of the shared photo row layout are hidden here,
         * and bindHolder never shows them again.
         */
        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mImageViewIcon.setVisibility(View.GONE);
            mTextViewSection.setVisibility(View.GONE);
            mTextViewSeparator.setVisibility(View.GONE);
        }
    }

    // endregion ViewHolder
}
