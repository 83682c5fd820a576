package com.renmetor.flux.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.renmetor.flux.adapter.AdapterSAPhotos;
import com.renmetor.flux.adapter.CursorRecyclerAdapter;
import com.renmetor.flux.autoscrollloader.AutoLoadScrollRecyclerListener;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.sportsauvergne.R;

/**
 * Single-column photo list. It keeps the parent's loading and paging state but supplies its own
 * adapter.
 */
public class FragmentSAPhotos extends FragmentPhotos {

    private AdapterSAPhotos adapter;

    public static FragmentSAPhotos newInstance() {
        return new FragmentSAPhotos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so any value the parent sets there is replaced.
        spanCount = 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super.onActivityCreated so that recyclerView exists. It drops the parent's
        // padding and spacing decoration.
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.very_light_grey));
        recyclerView.removeItemDecoration(spacesDecoration);
    }

    @Override
    protected void setCursor(final Cursor cursor) {
        if (getActivity() != null) {
            // The adapter and auto-load listener are created once per view. Later cursors are
            // swapped in, so the scroll listener is never added twice.
            if (adapter == null || recyclerView.getAdapter() == null) {
                adapter = new AdapterSAPhotos(getActivity(), cursor);
                recyclerView.setAdapter(adapter);
                recyclerView.addOnScrollListener(new AutoLoadScrollRecyclerListener(this));
            } else {
                adapter.swapCursor(cursor);
            }
            // Applies the saved position once, on the first cursor after it. Position 0 needs no
            // scroll.
            if (currentPosition > 0) {
                recyclerView.getLayoutManager().scrollToPosition(currentPosition);
                currentPosition = 0;
            }

            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected CursorRecyclerAdapter getCursorAdapter() {
        return adapter;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        if (id == R.id.load_articles_photos) {
            loader = new CursorLoader(getActivity().getApplicationContext(),
                    CFContract.Article.buildSectionArticlePhotosSaUri(),
                    null,
                    getSectionUid(),
                    null,
                    "date_publication");
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int oldTotal = 0;
        if (loader.getId() == R.id.load_articles_photos) {
            if (data != null) {
                if (getCursorAdapter() != null) {
                    oldTotal = getCursorAdapter().getItemCount();
                }
                // itemCount is the number of rows this load added. On the first page it is the
                // whole count; otherwise it is the new total minus the adapter's count before the
                // swap, e.g. 40 now and 20 before gives 20. It must be read before setCursor
                // replaces the cursor.
                if (pageIndex == 0)
                    itemCount = data.getCount();
                else
                    itemCount = data.getCount() - oldTotal;

                isLoading = false;
                setCursor(data);

                if (data.getCount() > 0) {
                    showRecycler();
                } else {
                    showEmpty();
                }
                onPageLoaded();
            } else {
                // A null cursor clears the list and shows the empty state.
                setCursor(null);
                showEmpty();
            }
        }
    }
}
