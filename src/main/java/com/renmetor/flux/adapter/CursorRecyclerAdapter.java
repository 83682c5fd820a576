package com.renmetor.flux.adapter;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

/**
 * A RecyclerView.Adapter which exposes a Cursor.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable, CursorFilter.CursorFilterClient {
    /**
     * False with no cursor or after the cursor reports invalidation. The adapter then shows zero
     * items.
     */
    private boolean dataValid;
    /**
     * Index of the "_id" column, which every cursor must have, or -1 without a cursor.
     */
    private int rowIdColumn;
    private DataSetObserver dataSetObserver;
    private CursorFilter cursorFilter;
    private Cursor cursor;
    private FilterQueryProvider filterQueryProvider;
    private ChangeObserver changeObserver;

    /**
     * Allocate a new instance.
     *
     * @param cursor The initial cursor.
     */
    public CursorRecyclerAdapter(Cursor cursor) {
        setCursor(cursor);
    }

    /**
     * A cursor without an "_id" column throws. Observers are created even without a cursor, so a
     * later swapCursor can register them.
     */
    void setCursor(Cursor c) {
        boolean cursorPresent = c != null;
        cursor = c;
        dataValid = cursorPresent;
        rowIdColumn = cursorPresent ? c.getColumnIndexOrThrow("_id") : -1;
        changeObserver = new ChangeObserver();
        dataSetObserver = new MyDataSetObserver();
        if (cursorPresent) {
            if (changeObserver != null) c.registerContentObserver(changeObserver);
            if (dataSetObserver != null) c.registerDataSetObserver(dataSetObserver);
        }
    }


    /**
     * Throws instead of binding stale data when the cursor is invalid or cannot reach the
     * position.
     */
    @Override
    public void onBindViewHolder(VH viewHolder, int position) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        bindViewHolder(viewHolder, cursor);
    }


    @Override
    public int getItemCount() {
        return dataValid && cursor != null ? cursor.getCount() : 0;
    }


    /**
     * Returns 0 for an invalid cursor or for a position the cursor cannot reach.
     */
    @Override
    public long getItemId(int position) {
        boolean cursorValid = dataValid && cursor != null;
        if (cursorValid && cursor.moveToPosition(position)) {
            return cursor.getLong(rowIdColumn);
        } else {
            return 0;
        }
    }

    /**
     * Returns the cursor.
     *
     * @return the cursor.
     */
    @Override
    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Closes the replaced cursor. swapCursor returns null when the same cursor is passed again, so
     * the cursor in use is never closed.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        Cursor oldCursor = swapCursor(cursor);
        if (oldCursor != null) oldCursor.close();
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.  Unlike
     * {@link #changeCursor(Cursor)}, the returned old Cursor is <em>not</em>
     * closed, so you are solely responsible for managing its lifecycle.
     *
     * @param newCursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there wasa not one.
     * If the given new Cursor is the same instance is the previously set
     * Cursor, null is also returned.
     */
    public Cursor swapCursor(Cursor newCursor) {
        Cursor oldCursor = null;
        // Passing the same instance changes nothing and returns null.
        if (newCursor != cursor) {
            oldCursor = cursor;
            // Observers move from the old cursor to the new one, so only the current cursor can
            // trigger updates.
            if (oldCursor != null) {
                if (changeObserver != null) oldCursor.unregisterContentObserver(changeObserver);
                if (dataSetObserver != null) oldCursor.unregisterDataSetObserver(dataSetObserver);
            }
            cursor = newCursor;
            if (newCursor != null) {
                if (changeObserver != null) newCursor.registerContentObserver(changeObserver);
                if (dataSetObserver != null) newCursor.registerDataSetObserver(dataSetObserver);
                rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
                dataValid = true;
                // notify the observers about the new cursor
                notifyDataSetChanged();
            } else {
                rowIdColumn = -1;
                dataValid = false;
                // notify the observers about the lack of a data set
                notifyDataSetChanged();
            }
        }
        return oldCursor;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor == null ? "" : cursor.toString();
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        // Without a query provider, filtering returns the current cursor, which publishResults
        // then ignores as unchanged.
        return filterQueryProvider != null ? filterQueryProvider.runQuery(constraint) : cursor;
    }

    @Override
    public Filter getFilter() {
        if (cursorFilter == null) {
            cursorFilter = new CursorFilter(this);
        }
        return cursorFilter;
    }

    /**
     * Called when the {@link ContentObserver} on the cursor receives a change notification. The default implementation does nothing.
     */
    protected void onContentChanged() {
    }

    /**
     * Implement this method to bind your view holder.
     *
     * @param viewHolder The view holder that was created in onCreateViewHolder.
     * @param cursor     The cursor, already moved to the correct position.
     */
    public abstract void bindViewHolder(VH viewHolder, Cursor cursor);

    /**
     * Follows the cursor's own state. A change marks the data valid and refreshes; invalidation
     * makes the adapter report zero items.
     */
    private class MyDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataValid = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Content changes only reach onContentChanged; nothing is re-queried here. The Handler
     * delivers them on the thread that created the observer, which needs a Looper.
     */
    private class ChangeObserver extends ContentObserver {
        public ChangeObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Changes made through this same observer are delivered as well.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    }
}
