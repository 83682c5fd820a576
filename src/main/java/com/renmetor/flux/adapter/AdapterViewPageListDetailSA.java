/*
 * Pages through the article rows of a cursor, one detail fragment per row, and gives each fragment
 * its row's "color" value and the purchase listener. The color column index is resolved in the
 * constructor and again in swapCursor before the pager is notified.
 */
package com.renmetor.flux.adapter;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renmetor.flux.decorator.ArticleDecorator;
import com.renmetor.flux.fragments.FragmentArticleDetailItemSA;
import com.renmetor.flux.listener.AchatInAppListener;

public class AdapterViewPageListDetailSA extends FragmentPagerAdapter {

    // Données de la page
    private Cursor cursor;
    // couleur assoicée a l'article
    private int colorColumn;
    private AchatInAppListener listener;

    public AdapterViewPageListDetailSA(FragmentManager fm, Cursor cursor, AchatInAppListener listener) {
        super(fm);
        this.cursor = cursor;
        this.listener = listener;
        updateColorColumn();
    }

    @Override
    public Fragment getItem(int position) {
        FragmentArticleDetailItemSA fragment = null;
        // récupère l'article
        if (cursor.moveToPosition(position)) {
            ArticleDecorator decorator = new ArticleDecorator().loadFromCursor(cursor);
            String color = "";
            // Without a "color" column every page gets an empty color.
            if (colorColumn != -1) {
                color = cursor.getString(colorColumn);
            }
            if (decorator != null && decorator.getArticle() != null) {
                fragment = FragmentArticleDetailItemSA.newInstanceWithColor(decorator.getArticle(), listener, color);
            }
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The cursor must be non-null here and in getItem, since neither checks it.
        return cursor.getCount();
    }

    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        updateColorColumn();
        // colorColumn is updated first so that pages rebuilt after the notification read the new
        // cursor's column.
        notifyDataSetChanged();
    }

    /**
     * Met à jours les indices des colonnes
     */
    private void updateColorColumn() {
        if (cursor != null) {
            colorColumn = cursor.getColumnIndex("color");
        }
    }
}
