/*
 * Pages through one commune's articles in a ViewPager, opened at the position tapped in the
 * commune list. It reads the same provider URIs with the same selection as the list, so that
 * position lands on the same article. The base class drives loading, paging and state saving. This
 * class supplies the arguments, the two commune loaders, the next-page network query and the
 * action-bar title.
 */
package com.renmetor.flux.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.renmetor.flux.activities.ActivityArticlesCommunesDetail;
import com.renmetor.flux.autoscrollloader.PageLoaderListener;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.rest.QueryFactory;
import com.renmetor.flux.rest.events.EventsManager;
import com.renmetor.sportsauvergne.R;

public class FragmentListArticlesCommunesDetail extends AbstractFragmentArticleDetail implements
        LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, PageLoaderListener, EventsManager.EventSubscriberMainThread {

    private final static String TAG = FragmentListArticlesCommunesDetail.class.getSimpleName();

    /**
     * The code arrives already padded from the list fragment, which is what the loader selection
     * needs to match stored rows.
     */
    public static FragmentListArticlesCommunesDetail newInstance(int position,
                                                                 String inseeCode,
                                                                 String oasPage, String nameCommune) {
        FragmentListArticlesCommunesDetail fragment = new FragmentListArticlesCommunesDetail();
        Bundle args = new Bundle();
        args.putInt("pos_article", position);

        args.putString("code_insee", inseeCode);
        args.putString("oas_page", oasPage);
        args.putString("nom de la commune", nameCommune);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void readArguments(Bundle savedInstanceState) {
        currentPosition = getArguments().getInt("pos_article");
        // The ad page argument is kept in the uidsSections field.
        uidsSections = getArguments().getString("oas_page");
        title = getArguments().getString("nom de la commune");
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // These keys must match the spelling used in onSaveInstanceState, or the restored values
        // fall back to defaults.
        currentPosition = savedInstanceState.getInt("curent_position");
        firstLoad = savedInstanceState.getBoolean("fist_call_to_ws");
    }

    @Override
    protected void restoreArguments(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("curent_position", currentPosition);
        outState.putBoolean("fist_call_to_ws", firstLoad);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        // Reads the code from the arguments without a null check, so this fragment must be created
        // through newInstance.
        String inseeCode = getArguments().getString("code_insee");
        String[] inseeCodes = new String[]{inseeCode};
        if (id == R.id.loader_articles) {
            // Same URI, selection and argument as the list's articles loader, so the rows come
            // back in the same order.
            loader = new CursorLoader(context, CFContract.Commune.buildArticleUri(), null, inseeCode, inseeCodes, null);
        } else if (id == R.id.loader_articles_pr) {
            loader = new CursorLoader(getActivity().getApplicationContext(),
                                      CFContract.PubliReportage.buildCommuneUri(),
                                      null,
                                      inseeCode,
                                      inseeCodes,
                                      "date_publication");
        } else {
            // Any other loader id is handled by the base class.
            loader = super.onCreateLoader(id, args);
        }
        return loader;
    }

    @Override
    protected void updateWithCursor(Cursor cursor) {
    }

    @Override
    protected void fetchNextPage() {
        Context context = getActivity().getApplicationContext();
        if (getArguments() != null) {
            String inseeCode = getArguments().getString("code_insee");
            // The offset skips the pages already fetched: page 3 with itemsPerPage 10 requests
            // from row 30.
            QueryFactory.getInstance().fetchCommunesArticles(context, inseeCode, itemsPerPage, page * itemsPerPage);
        }
    }

    @Override
    protected void updateTitle(String currentTitle) {
        // The cast requires the host to be ActivityArticlesCommunesDetail; any other host throws
        // ClassCastException.
        if (getActivity() != null && currentTitle != null) {
            ((ActivityArticlesCommunesDetail) getActivity()).getSupportActionBar().setTitle(currentTitle);
        }
    }

}
