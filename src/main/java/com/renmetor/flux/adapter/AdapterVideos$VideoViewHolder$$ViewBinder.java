/*
 * Wires the two views of a video list item into a holder's fields and clears them again. bind
 * finds each required view by id in the source and casts it to its field's type. unbind nulls both
 * fields, so the holder keeps no views after unbinding.
 */
package com.renmetor.flux.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renmetor.sportsauvergne.R;

public class AdapterVideos$VideoViewHolder$$ViewBinder<T extends AdapterVideos.VideoViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is the label ButterKnife uses in its error if the view is missing from
    // the layout.
    view = finder.findRequiredView(source, R.id.fragment_videos_item_imageview, "field 'mImageView'");
    target.mImageView = finder.castView(view, R.id.fragment_videos_item_imageview, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.fragment_videos_item_textview_title, "field 'mTextViewTitle'");
    target.mTextViewTitle = finder.castView(view, R.id.fragment_videos_item_textview_title, "field 'mTextViewTitle'");
  }

  @Override public void unbind(T target) {
    target.mImageView = null;
    target.mTextViewTitle = null;
  }
}
