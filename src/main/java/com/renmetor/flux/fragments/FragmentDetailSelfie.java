/*
 * Shows one photo, whose URL comes from the "url_photo" argument, in a zoomable PhotoView loaded
 * by Picasso, and toggles the action bar on each tap. isBarVisible is the only state: onViewTap
 * flips it, updateActionBar applies it, and it is saved and reapplied across recreation. With no
 * arguments, or when the load fails, the empty text is shown.
 */
package com.renmetor.flux.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmetor.flux.net.PicassoHelper;
import com.renmetor.sportsauvergne.R;
import com.squareup.picasso.Callback;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FragmentDetailSelfie extends AbstractFragmentCFFlux implements PhotoViewAttacher.OnViewTapListener {

    /* ****************************************************************************** */
    /* CONSTRUCTEURS ******************************************************************************/
    /* ****************************************************************************** */

    public static FragmentDetailSelfie newInstance(String url) {
        FragmentDetailSelfie mFragment = new FragmentDetailSelfie();

        Bundle arguments = new Bundle();
        arguments.putString("url_photo", url);
        mFragment.setArguments(arguments);

        return mFragment;
    }

    /* ****************************************************************************** */
    /* ATTRIBUTS **********************************************************************************/
    /* ****************************************************************************** */

    private PhotoView photoView;
    /**
     * True when the action bar should show. It starts true on a fresh start; after recreation it
     * comes from the saved state.
     */
    private boolean isBarVisible;
    private TextView emptyView;
    private LinearLayout progressContainer;

    /* ****************************************************************************** */
    /* METHODES SURCHARGES ************************************************************************/
    /* ****************************************************************************** */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail_selfie, container, false);

        photoView = (PhotoView) view.findViewById(R.id.fragment_detail_selfie_photoview);
        photoView.setOnViewTapListener(this);

        emptyView = (TextView) view.findViewById(R.id.textview_empty);
        progressContainer = (LinearLayout) view.findViewById(R.id.LinearLayout_ViewGroup_ProgressContainer);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restore the action bar visibility
        if (savedInstanceState != null) {

            // After recreation the saved visibility is applied at once. A fresh start leaves the
            // bar as the activity shows it and only records true.
            isBarVisible = savedInstanceState.getBoolean("is_bar_visible");
            updateActionBar();

        } else {
            isBarVisible = true;
        }

        if (getArguments() != null) {
            loadPhoto();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        // The progress view hides right after the request starts, not when the image arrives; the
        // placeholder covers the wait.
        progressContainer.setVisibility(View.GONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("is_bar_visible", isBarVisible);
    }

    /* ****************************************************************************** */
    /* METHODES PRIVEES ***************************************************************************/
    /* ****************************************************************************** */

    private void loadPhoto() {

        if (isCreated()) {

            String url = getArguments().getString("url_photo");

            // An empty or null URL loads nothing and does not show the empty text.
            if (!TextUtils.isEmpty(url)) {

                // The logo is the placeholder until the image arrives; noFade shows the image
                // without Picasso's fade-in.
                PicassoHelper.getInstance(getActivity()).picasso.load(url)
                        .placeholder(R.drawable.logo_splash)
                        .noFade()
                        .into(photoView, new Callback() {

                            @Override
                            public void onSuccess() {
                                // FIT_CENTER is set only after success, so the placeholder keeps
                                // the scale type the view already had.
                                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }

                            @Override
                            public void onError() {
                                // On failure the empty text is made visible.
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        });
            }
        }
    }

    private void updateActionBar() {

        // The host must be an AppCompatActivity for these casts. Without a support action bar,
        // nothing happens.
        if (isCreated() && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            if (isBarVisible) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            } else {
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            }
        }
    }

    /* ****************************************************************************** */
    /* LISTENERS **********************************************************************************/
    /* ****************************************************************************** */

    @Override
    public void onViewTap(View view, float x, float y) {

        // Each tap flips the flag before it is applied, so two taps go from shown to hidden and
        // back.
        isBarVisible = !isBarVisible;
        updateActionBar();
    }
}
