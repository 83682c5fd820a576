/*
 * Connects the two view fields of AdapterPhotos.ImageViewHolder to the views of a row. bind finds
 * each id under the source and casts it, and the finder fails when a required view is absent;
 * unbind clears both fields. ButterKnife.bind in the holder's constructor is what ends up calling
 * bind.
 */
package com.renmetor.flux.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renmetor.sportsauvergne.R;

public class AdapterPhotos$ImageViewHolder$$ViewBinder<T extends AdapterPhotos.ImageViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_photos_item_imageview, "field 'mImageView'");
    target.mImageView = (ImageView) finder.castView(view, R.id.fragment_photos_item_imageview, "field 'mImageView'");
    view = finder.findRequiredView(source, R.id.fragment_photos_item_textview_title, "field 'mTextViewTitle'");
    target.mTextViewTitle = (TextView) finder.castView(view, R.id.fragment_photos_item_textview_title, "field 'mTextViewTitle'");
  }

  @Override public void unbind(T target) {
    target.mImageView = null;
    target.mTextViewTitle = null;
  }
}
