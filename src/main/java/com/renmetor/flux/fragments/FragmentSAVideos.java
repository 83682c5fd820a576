package com.renmetor.flux.fragments;

import android.database.Cursor;
import android.os.Bundle;

import com.renmetor.flux.adapter.AdapterSAVideos;
import com.renmetor.flux.adapter.CursorRecyclerAdapter;
import com.renmetor.flux.autoscrollloader.AutoLoadScrollRecyclerListener;
import com.renmetor.sportsauvergne.R;

public class FragmentSAVideos extends FragmentVideos {

    private AdapterSAVideos adapter;

    /**
     * Returns a fresh instance with no arguments.
     */
    public static FragmentSAVideos newInstance() {
        return new FragmentSAVideos();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so it replaces any column count the parent sets there.
        columnCount = 1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setPadding(0, 0, 0, 0);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.very_light_grey));
        recyclerView.removeItemDecoration(spacingDecoration);
    }

    @Override
    protected void updateVideos(Cursor videos) {
        if (getActivity() != null) {
            // The adapter and auto-load listener are created once per view. Later cursors are
            // swapped in, so the listener is never added twice.
            if (adapter == null || recyclerView.getAdapter() == null) {
                adapter = new AdapterSAVideos(getActivity(), videos);
                recyclerView.setAdapter(adapter);
                recyclerView.addOnScrollListener(new AutoLoadScrollRecyclerListener(this));
            } else {
                adapter.swapCursor(videos);
            }
            // Restores the saved scroll once, on the first cursor after it. Position 0 needs no scroll.
            if (scrollPosition > 0) {
                recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
                scrollPosition = 0;
            }
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected CursorRecyclerAdapter getVideoAdapter() {
        return adapter;
    }

}
