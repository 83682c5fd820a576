/*
 * Pager of article detail fragments built from cursor rows, with one shared title string handed to
 * every page. Pages are identified by the row's "uid" column. After swapCursor notifies, each
 * existing fragment is placed again by looking up its article uid in the new cursor.
 */
package com.renmetor.flux.adapter;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renmetor.flux.decorator.ArticleDecorator;
import com.renmetor.flux.fragments.FragmentArticleDetailItem;
import com.renmetor.flux.listener.AchatInAppListener;
import com.renmetor.flux.model.Article;

public class AdapterViewPagerListDetail extends FragmentPagerAdapter {

    private Cursor cursor;
    private AchatInAppListener listener;
    private String title;

    public AdapterViewPagerListDetail(FragmentManager fm, Cursor cursor, AchatInAppListener listener, String title) {
        super(fm);
        this.cursor = cursor;
        this.listener = listener;
        this.title = title;
    }

    @Override
    public Fragment getItem(int position) {
        FragmentArticleDetailItem fragment = null;
        // récupère l'article
        if (cursor.moveToPosition(position)) {
            ArticleDecorator decorator = new ArticleDecorator().loadFromCursor(cursor);
            if (decorator != null && decorator.getArticle() != null) {
                fragment = FragmentArticleDetailItem.newInstance(decorator.getArticle(), listener, title);
            }
        }
        return fragment;
    }

    /**
     * Pages are kept by article uid, so a swapped cursor with other articles gets their own pages.
     */
    @Override
    public long getItemId(int position) {
        // When the row cannot be reached, the position itself is the id. For example, position 5
        // in a 3-row cursor gives 5.
        return cursor.moveToPosition(position) ? cursor.getLong(cursor.getColumnIndex("uid")) : position;
    }

    /**
     * A page moves with its article, and is dropped when the new cursor no longer holds it.
     */
    @Override
    public int getItemPosition(Object object) {
        // Relies on each page storing its Article under "arg_article". A null article skips the
        // loop and the page is dropped.
        Article article = (Article) ((Fragment) object).getArguments().getSerializable("arg_article");
        // Linear scan in which every getItemId call moves the cursor, so placing n pages costs up
        // to n times the row count.
        for (int i = 0; article != null && i < getCount(); i++) {
            if (getItemId(i) == article.uid) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        // notifyDataSetChanged makes the pager call getItemPosition for each live page against the
        // new cursor.
        notifyDataSetChanged();
    }
}
