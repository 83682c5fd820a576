/*
 * Looks up each view of a video row by id and assigns it to the matching
 * AdapterSAVideos.ViewHolder field, and unbind sets all eight fields back to null.
 * ButterKnife.bind in the ViewHolder constructor reaches this class. findRequiredView fails with
 * the quoted field name in its message when the layout lacks an id, and castView checks that the
 * view fits the field's type.
 */
package com.renmetor.flux.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.renmetor.sportsauvergne.R;

public class AdapterSAVideos$ViewHolder$$ViewBinder<T extends AdapterSAVideos.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.fragment_photo_item_arrow, "field 'mFragmentPhotoItemArrow'");
        target.mFragmentPhotoItemArrow = finder.castView(view, R.id.fragment_photo_item_arrow, "field 'mFragmentPhotoItemArrow'");
        view = finder.findRequiredView(source, R.id.fragment_photos_item_imageview, "field 'mImageView'");
        target.mImageView = finder.castView(view, R.id.fragment_photos_item_imageview, "field 'mImageView'");
        view = finder.findRequiredView(source, R.id.fragment_photos_item_imageview_icon, "field 'mImageViewIcon'");
        target.mImageViewIcon = finder.castView(view, R.id.fragment_photos_item_imageview_icon, "field 'mImageViewIcon'");
        view = finder.findRequiredView(source, R.id.fragment_photos_item_textview_title, "field 'mTextViewTitre'");
        target.mTextViewTitre = finder.castView(view, R.id.fragment_photos_item_textview_title, "field 'mTextViewTitre'");
        view = finder.findRequiredView(source, R.id.fragment_photos_item_textview_section, "field 'mTextViewSection'");
        target.mTextViewSection = finder.castView(view, R.id.fragment_photos_item_textview_section, "field 'mTextViewSection'");
        view = finder.findRequiredView(source, R.id.fragment_photos_item_textview_separator, "field 'mTextViewSeparator'");
        target.mTextViewSeparator = finder.castView(view, R.id.fragment_photos_item_textview_separator, "field 'mTextViewSeparator'");
        view = finder.findRequiredView(source, R.id.fragment_photos_item_textview_date, "field 'mTextViewDate'");
        target.mTextViewDate = finder.castView(view, R.id.fragment_photos_item_textview_date, "field 'mTextViewDate'");
        // The separator field is a plain View, so it is assigned without a cast step.
        view = finder.findRequiredView(source, R.id.fragment_photo_item_sa_view_separator, "field 'mFragmentPhotoItemSaViewSeparator'");
        target.mFragmentPhotoItemSaViewSeparator = view;
    }

    /**
     * Nulls the same eight fields that bind filled, so the holder has to be bound again before its
     * views are used.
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
