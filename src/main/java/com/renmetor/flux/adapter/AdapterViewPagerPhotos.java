/*
 * Pages through a private copy of an image list, one fragment per image, all sharing a title
 * visibility flag. setTitleVisible stores the flag and notifies the pager. getItemPosition then
 * pushes the flag onto each live photo fragment and keeps it in place, so toggling the title
 * rebuilds no pages. New pages receive the flag through newInstance.
 */
package com.renmetor.flux.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renmetor.flux.fragments.FragmentPhotosItem;
import com.renmetor.flux.model.Image;

import java.util.ArrayList;
import java.util.List;

public class AdapterViewPagerPhotos extends FragmentStatePagerAdapter {

    private static final String TAG = AdapterViewPagerPhotos.class.getSimpleName();

    // données du viewpager
    private final List<Image> images = new ArrayList<>();
    private boolean titleVisible = true;


    public AdapterViewPagerPhotos(FragmentManager fm, List<Image> images) {
        super(fm);
        // The caller's list is copied; a null list leaves the pager empty with a count of 0.
        if (images != null) {
            this.images.clear();
            this.images.addAll(images);
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Out-of-range positions and null entries both yield no fragment.
        if (position < images.size()) {
            Image image = images.get(position);
            if (image != null) {
                // Each page is told the total image count along with its own image.
                return FragmentPhotosItem.newInstance(image, images.size(), titleVisible);
            } else {
                return null;
            }
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof FragmentPhotosItem) {
            FragmentPhotosItem fragmentPhotosItem = (FragmentPhotosItem) object;
            // rafraichit le titre uniquement
            fragmentPhotosItem.setControlsVisible(titleVisible);
            // The existing fragment stays in place with only its controls updated.
            return POSITION_UNCHANGED;
        } else {
            // les fragment seront recréés
            return POSITION_NONE;
        }
    }

    /**
     * Gère la visibilité du titre de l'ensemble des photos
     *
     * @param visible
     */
    public void setTitleVisible(boolean visible) {
        this.titleVisible = visible;
        notifyDataSetChanged();
    }
}
