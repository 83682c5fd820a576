/*
 * An article detail page that tints its comment, related-article and action-button views with a
 * color passed as a string, hides the search menu item and shows up to three related articles. The
 * factories put the article and color in the arguments and hand the purchase listener to the new
 * instance directly. onCreate reads the color and onViewCreated applies it, so the base class
 * views must exist by then. populateRelatedArticles adds a row for each shown article and records
 * every cursor row's uid, so a row's tag indexes that list.
 */
package com.renmetor.flux.fragments;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.flux.listener.AchatInAppListener;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.net.PicassoHelper;
import com.renmetor.flux.utils.TextViewFontsUtils;
import com.renmetor.sportsauvergne.R;
import com.squareup.picasso.Callback;

import java.util.Locale;

public class FragmentArticleDetailItemSA extends FragmentArticleDetailItem {

    /**
     * Color string from the arguments; null or empty means no tint.
     */
    private String color;

    public static FragmentArticleDetailItemSA newInstanceWithColor(Article article, AchatInAppListener achatInAppListener, final String color) {

        FragmentArticleDetailItemSA f = new FragmentArticleDetailItemSA();

        Bundle bundle = new Bundle();

        bundle.putSerializable("arg_article", article);
        bundle.putString("color", color);

        f.setArguments(bundle);
        // The listener is a field, not an argument, so only the instance built here holds it.
        f.achatListener = achatInAppListener;

        return f;
    }

    /**
     * Same as newInstanceWithColor, plus the "arg_connexe_comments" flag.
     */
    public static FragmentArticleDetailItemSA newInstanceWithConnexeComments(Article article, AchatInAppListener achatInAppListener, final String color, boolean artConnexesAndComments) {

        FragmentArticleDetailItemSA f = new FragmentArticleDetailItemSA();

        Bundle bundle = new Bundle();

        bundle.putSerializable("arg_article", article);
        bundle.putString("color", color);
        bundle.putBoolean("arg_connexe_comments", artConnexesAndComments);

        f.setArguments(bundle);
        f.achatListener = achatInAppListener;

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // theme color identifier
            color = getArguments().getString("color");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!TextUtils.isEmpty(color)) {
            // Color.parseColor accepts forms such as #RRGGBB and throws on any other text. The
            // bold fonts below are set only when a color is given.
            int intColor = Color.parseColor(color);

            fabSpeedDial.setFabColor(intColor);
            commentsHeader.setBackgroundColor(intColor);
            allCommentsLayout.setBackgroundColor(intColor);
            relatedHeaderView.setTextColor(intColor);

            relatedHeaderView.setTypeface(TextViewFontsUtils.getRobotoBold(getActivity()));
            allCommentsTextView.setTypeface(TextViewFontsUtils.getRobotoBold(getActivity()));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        // findItem returns null when the menu has no search item, hence the check.
        MenuItem itemSearch = menu.findItem(R.id.menu_actionbar_search);
        if (itemSearch != null) {
            itemSearch.setVisible(false);
        }
    }

    @Override
    protected void populateRelatedArticles(Cursor cursor) {

        // A detached fragment has no context to inflate rows or load images.
        if (getActivity() == null) {
            return;
        }

        relatedHeaderView.setVisibility(View.VISIBLE);

        // The uid list is rebuilt from this cursor alone.
        relatedArticleUids.clear();

        final int titleColumn = cursor.getColumnIndex("titre");
        final int imageUrlIdColumn = cursor.getColumnIndex("image_url");
        final int uidColumn = cursor.getColumnIndex("uid");

        // At most three rows are shown: a cursor of 5 shows 3, and one of 2 shows 2.
        final int maxItem = (cursor.getCount() < 3) ? cursor.getCount() : 3;

        for (int i = 0; i < maxItem; i++) {

            cursor.moveToPosition(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_article_connexe, relatedArticlesLayout, false);

            final TextView titleTextView = (TextView) view.findViewById(R.id.ListItem_TextView_Titre);
            final ImageView imageView = (ImageView) view.findViewById(R.id.ListItem_ImageView_Article);

            String imageUrl = cursor.getString(imageUrlIdColumn);
            // A blank or null URL skips loading and keeps the layout's image.
            if (imageUrl != null && imageUrl.trim().length() > 0) {
                PicassoHelper.getInstance(getActivity()).picasso
                        .load(imageUrl)
                        .placeholder(R.drawable.logo_splash)
                        .error(R.drawable.logo_splash)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Center crop is set only after a real image loads, so the
                                // placeholder and error logo keep their own scale type.
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }

                            @Override
                            public void onError() {
                            }
                        });
            }

            final String articleTitle;
            // A missing column or a null title shows as empty text instead of failing on
            // toUpperCase.
            if ((titleColumn == -1) || (cursor.getString(titleColumn) == null)) {
                articleTitle = "";
            } else {
                articleTitle = cursor.getString(titleColumn);
            }
            titleTextView.setText(articleTitle.toUpperCase(Locale.FRANCE));
            titleTextView.setTypeface(TextViewFontsUtils.getRobotoBold(getActivity()));

            // The row's index is its tag, and it matches the uid at that index in
            // relatedArticleUids.
            view.setTag(R.id.tag_articles_connexes, i);
            view.setOnClickListener(this);
            relatedArticlesLayout.addView(view);
        }

        // The uids of all rows are stored in cursor order, not only those of the three rows shown.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            long uid = cursor.getLong(uidColumn);
            relatedArticleUids.add(uid);
        }
    }
}
