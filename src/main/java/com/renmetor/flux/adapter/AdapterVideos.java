/*
 * Shows the rows of a video cursor as square thumbnails with an optional title strip and opens a
 * detail screen when a row is tapped. The constructor and swapCursor resolve the "miniature" and
 * "titre" column indexes once per cursor. bindVideo, which the base adapter calls for each row,
 * reads those indexes and also looks up "description" and "urlVideo" by name. imageSize sets the
 * side of the thumbnail layout and the size of the image that is requested.
 */
package com.renmetor.flux.adapter;

import android.content.Context;
import android.content.Intent;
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

import com.renmetor.flux.activities.ActivityVideosDetail;
import com.renmetor.flux.net.PicassoHelper;
import com.renmetor.flux.utils.ImageUtils;
import com.renmetor.sportsauvergne.R;

/**
 * Adapter des vidéos
 */
public class AdapterVideos extends CursorRecyclerAdapter {

    /**
     * Side length used both for the image's layout params and for the resized image URL, so the
     * request matches the drawn square.
     */
    private final int imageSize;
    private Context context;
    // une série de colonnes pour récupérer les différents éléments d'un item
    private int imageColumn;
    /**
     * Both indexes are -1 when the column is missing. They stay at their previous value, initially
     * 0, when updateColumnIndices gets a null or closed cursor.
     */
    private int titleColumn;

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The cast holds because onCreateViewHolder only ever builds VideoViewHolder instances.
        bindVideo((VideoViewHolder) holder, cursor);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoViewHolder(parent, viewType);
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.fragment_videos_item_imageview)
        ImageView mImageView;

        @Bind(R.id.fragment_videos_item_textview_title)
        TextView mTextViewTitle;

        VideoViewHolder(View itemView) {
            super(itemView);
            // Fills the @Bind fields through the generated ViewBinder, so mImageView and
            // mTextViewTitle are set before createVideoViewHolder adjusts them.
            ButterKnife.bind(this, itemView);
        }
    }

    public AdapterVideos(Context context, Cursor data, int imageSize) {
        super(data);
        this.context = context;
        // met à jour les indices des colonnes
        updateColumnIndices(data);
        this.imageSize = imageSize;
    }

    public VideoViewHolder createVideoViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself. Passing the
        // parent still lets the layout's root params resolve.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_videos_item, viewGroup, false);
        VideoViewHolder viewHolder = new VideoViewHolder(view);
        if (viewHolder.mImageView != null) {
            viewHolder.mImageView.setLayoutParams(new FrameLayout.LayoutParams(imageSize, imageSize));
        }
        if (viewHolder.mTextViewTitle != null) {
            // The title gets the same width as the image and sits at its bottom edge, so it
            // overlays the lower part of the thumbnail.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(imageSize, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            viewHolder.mTextViewTitle.setLayoutParams(lp);
        }
        return viewHolder;
    }

    public void bindVideo(VideoViewHolder holder, Cursor cursor) {
        // IMAGE
        if (imageColumn != -1) {
            String url = cursor.getString(imageColumn);
            if (!TextUtils.isEmpty(url)) {
                // The URL is rewritten to request an imageSize by imageSize picture. Picasso then
                // fits and center-crops it into the view and shows the logo while loading.
                url = ImageUtils.buildResizedImageUrl(imageSize, imageSize, url, context);
                PicassoHelper.getInstance(context).picasso
                        .load(url)
                        .placeholder(R.drawable.logo_splash)
                        .fit()
                        .centerCrop()
                        .noFade()
                        .into(holder.mImageView);
            } else
                holder.mImageView.setImageResource(R.drawable.logo_splash); // TODO: trouver l'icône qui va bien !
        } else {
            // The logo is also shown when the cursor has no thumbnail column at all.
            holder.mImageView.setImageResource(R.drawable.logo_splash);
        }
        // TITRE
        String title = "";
        // title stays "" when the column is missing and is still passed to the detail intent
        // below.
        if (titleColumn != -1) {
            title = cursor.getString(titleColumn);
            if (!TextUtils.isEmpty(title)) {
                holder.mTextViewTitle.setText(title);
                holder.mTextViewTitle.setVisibility(View.VISIBLE);
            } else {
                holder.mTextViewTitle.setVisibility(View.GONE);
            }
        } else {
            holder.mTextViewTitle.setVisibility(View.GONE);
        }
        // TODO: voir le reste des données
        int descriptionIndex = cursor.getColumnIndex("description");
        String description = "";
        if (descriptionIndex != -1) {
            description = cursor.getString(descriptionIndex);
        }
        int urlVideoIndex = cursor.getColumnIndex("urlVideo");
        String url = "";
        if (urlVideoIndex != -1) {
            url = cursor.getString(urlVideoIndex);
        }
        // The intent is built at bind time and captured by the listener. A click therefore opens
        // the row most recently bound to this holder, and each rebind replaces the listener.
        final Intent intent = ActivityVideosDetail.newIntent(context, url, title, description);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // met à jour les indices des colonnes
        updateColumnIndices(newCursor);
        // Indexes are refreshed before the base swap notifies observers, so rebinds caused by the
        // swap read the new cursor's columns.
        return super.swapCursor(newCursor);
    }

    /**
     * Met à jours les indices des colonnes
     *
     * @param cursor
     */
    private void updateColumnIndices(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            // getColumnIndex returns -1 for a missing column, which is what bindVideo tests for.
            imageColumn = cursor.getColumnIndex("miniature");
            titleColumn = cursor.getColumnIndex("titre");
        }
    }

}
