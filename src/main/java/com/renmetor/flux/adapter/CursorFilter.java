/*
 * Runs a filter query through a client adapter and swaps the resulting cursor into it. Filter
 * calls performFiltering on a worker thread, where the client's runQuery produces the cursor.
 * publishResults then runs on the UI thread and hands that cursor to changeCursor.
 */
package com.renmetor.flux.adapter;

import android.database.Cursor;
import android.widget.Filter;

/**
 * Permet de créer un filtre pour un Adapter basé sur un Cursor.
 */
class CursorFilter extends Filter {
    /**
     * Interface pour les Adapter utilisant le filtre
     */
    interface CursorFilterClient {
        Cursor runQuery(CharSequence constraint);

        Cursor getCursor();

        CharSequence convertToString(Cursor cursor);
        void changeCursor(Cursor cursor);
    }

    CursorFilterClient client;

    CursorFilter(CursorFilterClient client) {
        this.client = client;
    }

    /**
     * {@inheritDoc}

     */
    @Override
    public CharSequence convertResultToString(Object resultValue) {
        // The result value is expected to be a Cursor produced by performFiltering.
        return client.convertToString((Cursor) resultValue);
    }

    /**
     * {@inheritDoc }
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = client.runQuery(constraint);
        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            // A null query result is reported as an empty result with no values.
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    /**
     * {@inheritDoc }
     */
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = client.getCursor();
        // Nothing changes when the query gave no cursor or the very cursor already in use.
        if (results.values != null && results.values != oldCursor) {
            client.changeCursor((Cursor) results.values);
        }
    }
}
