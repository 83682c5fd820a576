/*
 * Shows comment rows from a Cursor in a list. newView inflates a row and attaches a ViewHolder
 * holding the three text views with their fonts already set, and bindView copies the content,
 * formatted publication date and user of the cursor's current row into that holder. Column
 * positions are looked up by name and cached in fields. Every cursor handed in through the
 * constructor, swapCursor or changeCursor refreshes them, so binds read the columns of the cursor
 * in use.
 */
package com.renmetor.flux.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmetor.flux.utils.DateUtils;
import com.renmetor.flux.utils.TextViewFontsUtils;
import com.renmetor.sportsauvergne.R;

public class AdapterCommentaires extends CursorAdapter {

    private final Context context;
    /**
     * Cached by updateColumnIndices; Cursor.getColumnIndex gives -1 when the named column is
     * absent.
     */
    private int contentColumnIndex;
    private int dateColumnIndex;
    private int userColumnIndex;

    public AdapterCommentaires(Context context, Cursor c) {
        super(context, c, 0);
        this.context = context;
        updateColumnIndices(c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Only views built by newView carry a ViewHolder tag; any other view is left untouched.
        if (view != null && view.getTag() != null && view.getTag() instanceof ViewHolder) {
            ViewHolder vh = (ViewHolder) view.getTag();
            long dateLong = cursor.getLong(dateColumnIndex);
            // The date is stored as a long and formatted by DateUtils; a null result blanks the
            // field rather than leaving the text a recycled row showed before.
            String dateString = DateUtils.formatShortDateAndTime(dateLong, context);
            if (dateString != null) {
                vh.dateView.setText(dateString);
            } else {
                vh.dateView.setText("");
            }

            String content = cursor.getString(contentColumnIndex);
            if (content != null) {
                vh.contentView.setText(content);
            } else {
                vh.contentView.setText("");
            }

            String utilisateur = cursor.getString(userColumnIndex);
            if (utilisateur != null) {
                vh.userView.setText(utilisateur);
            } else {
                vh.userView.setText("");
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.list_item_commentaire, parent, false);
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Indices are refreshed before the cursor reaches the superclass so later binds use
        // positions matching the new cursor; a null cursor keeps the previous values.
        updateColumnIndices(newCursor);
        return super.swapCursor(newCursor);
    }

    @Override
    public void changeCursor(Cursor cursor) {
        updateColumnIndices(cursor);
        super.changeCursor(cursor);
    }

    private void updateColumnIndices(Cursor cursor) {
        if (cursor != null) {
            contentColumnIndex = cursor.getColumnIndex("contenu");
            dateColumnIndex = cursor.getColumnIndex("date_publication");
            userColumnIndex = cursor.getColumnIndex("utilisateur");
        }
    }

    private class ViewHolder {
        private TextView contentView;
        private TextView dateView;
        private TextView userView;

        public ViewHolder(View view) {
            contentView = (TextView) view.findViewById(R.id.textview_contenu_commentaire);
            dateView = (TextView) view.findViewById(R.id.textview_date_commentaire);
            userView = (TextView) view.findViewById(R.id.textview_utilisateur_commentaire);
            // Fonts are applied once per inflated row rather than on each bind; context here is
            // the adapter's field, reachable because ViewHolder is an inner class.
            userView.setTypeface(TextViewFontsUtils.getOpenSansBold(context));
            dateView.setTypeface(TextViewFontsUtils.getOpenSansItalic(context));
            contentView.setTypeface(TextViewFontsUtils.getOpenSansRegular(context));
        }
    }
}
