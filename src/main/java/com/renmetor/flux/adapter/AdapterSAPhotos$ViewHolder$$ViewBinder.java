/*
 * Binds each annotated field of an AdapterSAPhotos.ViewHolder to the view with the matching id
 * inside the given source, and clears the fields again on unbind. ButterKnife.bind in the holder's
 * constructor reaches this class, so the fields are set before onCreateViewHolder styles them.
 */
package com.renmetor.flux.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renmetor.sportsauvergne.R;

public class AdapterSAPhotos$ViewHolder$$ViewBinder<T extends AdapterSAPhotos.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted field description when the layout lacks the id, and
   * castView checks the view against the field's type. The separator needs no cast because its
   * field is a plain View.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.mFragmentPhotoItemArrow = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_photo_item_arrow, "field 'mFragmentPhotoItemArrow'"), R.id.fragment_photo_item_arrow, "field 'mFragmentPhotoItemArrow'");
    target.mImageView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_photos_item_imageview, "field 'mImageView'"), R.id.fragment_photos_item_imageview, "field 'mImageView'");
    target.mImageViewIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_photos_item_imageview_icon, "field 'mImageViewIcon'"), R.id.fragment_photos_item_imageview_icon, "field 'mImageViewIcon'");
    target.mTextViewTitre = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_photos_item_textview_title, "field 'mTextViewTitre'"), R.id.fragment_photos_item_textview_title, "field 'mTextViewTitre'");
    target.mTextViewSection = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_photos_item_textview_section, "field 'mTextViewSection'"), R.id.fragment_photos_item_textview_section, "field 'mTextViewSection'");
    target.mTextViewSeparator = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_photos_item_textview_separator, "field 'mTextViewSeparator'"), R.id.fragment_photos_item_textview_separator, "field 'mTextViewSeparator'");
    target.mTextViewDate = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.fragment_photos_item_textview_date, "field 'mTextViewDate'"), R.id.fragment_photos_item_textview_date, "field 'mTextViewDate'");
    target.mFragmentPhotoItemSaViewSeparator = (View) finder.findRequiredView(source, R.id.fragment_photo_item_sa_view_separator, "field 'mFragmentPhotoItemSaViewSeparator'");
  }

  /**
   * Nulls every bound field so the holder stops referencing the row's views; it pairs with an
   * earlier bind on the same target.
   */
  @Override public void unbind(T target) {
    target.mFragmentPhotoItemArrow = null;
    target.mImageView = null;
    target.mImageViewIcon = null;
    target.mTextViewTitre = null;
    target.mTextViewSection = null;
    target.mTextViewSeparator = null;
    target.mTextViewDate = null;
    target.mFragmentPhotoItemSaViewSeparator = null;
  }
}
