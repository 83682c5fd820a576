/*
 * Feeds a RecyclerView from a Cursor of photo items, each row a square image imageSize pixels wide
 * with an optional title along its bottom. Holders get fixed layout params when created. Each bind
 * loads the row's resized image through the shared Picasso instance, shows or hides the title, and
 * sets a click that opens the article's photos by uid. Image and title column indices are cached
 * per cursor, while the uid column is looked up on every bind.
 */
package com.renmetor.flux.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renmetor.flux.activities.ActivityPhotosArticles;
import com.renmetor.flux.net.PicassoHelper;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.utils.ImageUtils;
import com.renmetor.sportsauvergne.R;

/**
 * Adapteur pour la liste des photos
 */
public class AdapterPhotos extends CursorRecyclerAdapter {

    private Context context;
    /**
     * Side length in pixels, used both for the layout params and for the resized image URL.
     */
    private final int imageSize;
    private int imageUrlColumnIndex;
    private int titleColumnIndex;

    public AdapterPhotos(Context context, Cursor c, int imageSize) {
        super(c);
        this.context = context;
        updateColumnIndices(c);
        this.imageSize = imageSize;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        bindImageViewHolder((ImageViewHolder) viewHolder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageViewHolder(parent, viewType);
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.fragment_photos_item_imageview)
        public ImageView mImageView;

        @Bind(R.id.fragment_photos_item_textview_title)
        public TextView mTextViewTitle;

        ImageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_photos_item, parent, false);
        ImageViewHolder imageViewHolder = new ImageViewHolder(v);
        if (imageViewHolder.mImageView != null) {
            // Overrides the layout's size with a square: imageSize 300 gives a 300x300 image and a
            // 300-pixel-wide title pinned to the bottom edge.
            imageViewHolder.mImageView.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
        }
        if (imageViewHolder.mTextViewTitle != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageSize, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            imageViewHolder.mTextViewTitle.setLayoutParams(layoutParams);
        }
        return imageViewHolder;
    }

    public void bindImageViewHolder(ImageViewHolder holder, Cursor cursor) {
        if (imageUrlColumnIndex != -1) {
            String imageUrl = cursor.getString(imageUrlColumnIndex);
            if (!TextUtils.isEmpty(imageUrl)) {
                // The URL requests an image of exactly imageSize on both sides; fit and centerCrop
                // fill the view, and the placeholder shows until loading ends. An empty URL or a
                // missing column shows the placeholder drawable instead.
                String url = ImageUtils.buildResizedImageUrl(imageSize, imageSize, imageUrl, context);
                PicassoHelper.getInstance(context)
                        .picasso
                        .load(url)
                        .placeholder(R.drawable.logo_splash)
                        .fit()
                        .centerCrop()
                        .noFade()
                        .into(holder.mImageView);
            } else {
                holder.mImageView.setImageResource(R.drawable.logo_splash);
            }
        } else {
            holder.mImageView.setImageResource(R.drawable.logo_splash);
        }
        // Titre (sans HTML => setText)
        String title = null;
        // title stays null when the column is missing, and that null is what the click handler
        // below passes as the article name.
        if (titleColumnIndex != -1) {
            title = cursor.getString(titleColumnIndex);
            if (!TextUtils.isEmpty(title)) {
                holder.mTextViewTitle.setText(title);
                holder.mTextViewTitle.setVisibility(View.VISIBLE);
            } else {
                holder.mTextViewTitle.setVisibility(View.GONE);
            }
        } else {
            holder.mTextViewTitle.setVisibility(View.GONE);
        }

        // On écoute le click sur l'item
        // Id de l'article associé à récupérer
        int idIndex = cursor.getColumnIndex(CFContract.Article.Columns.UID.getColumnName());
        // The listener captures this row's uid and title in final locals, so each binding replaces
        // the holder's previous click target with the current row's.
        if (idIndex != -1) {

            final long uid = cursor.getLong(idIndex);
            final String nameArticle = title;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityPhotosArticles.start(context, uid, 0, nameArticle);
                }
            });
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Refreshed before the superclass swaps; null or closed cursors keep the previous indices.
        updateColumnIndices(newCursor);
        return super.swapCursor(newCursor);
    }

    private void updateColumnIndices(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            imageUrlColumnIndex = cursor.getColumnIndex("image_url");
            titleColumnIndex = cursor.getColumnIndex("titre");
        }
    }
}
