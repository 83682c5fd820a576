/*
 * Renders a flat list of menu pages. Each row has an optional section header, an upper-cased title
 * and an icon picked by resource name. Rows are inflated only when no recycled view is given, but
 * their subviews are looked up again on every call. Position 0 always carries the news header.
 * Later pages show a padded header only when flagged needSeparator, and a page whose index is 20
 * gets no icon and an indented title.
 */
package com.renmetor.flux.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.flux.model.Page;
import com.renmetor.flux.utils.TextViewFontsUtils;
import com.renmetor.sportsauvergne.R;

import java.util.List;
import java.util.Locale;

public class AdapterSlidingMenu extends ArrayAdapter {

    private final Context context;
    private final List<Page> pages;
    /**
     * Left padding in pixels for the title on index-20 rows, whose icon is hidden.
     */
    private final int paddingMenuCommunes;
    /**
     * The title's left padding as the layout gives it, restored on rows that are not index-20 pages.
     */
    private int paddingTitle;

    //region Constructors

    public AdapterSlidingMenu(final Context context, final int layoutResourceId, final List objects) {
        super(context, layoutResourceId, objects);
        // Kept by reference, so getView and getPage read whatever the list currently holds.
        this.pages = objects;
        this.context = context;
        paddingMenuCommunes = context.getResources().getDimensionPixelSize(R.dimen.padding_menu_communes);
    }

    //endregion

    //region Override methods

    @Override
    public Object getItem(final int position) {
        return getPage(position);
    }

    //endregion

    //region Public methods

    public Page getPage(final int position) {
        // Returns null for a null or empty list, or for a position at or past its size.
        Page page = null;

        if (null != pages && pages.size() > 0) {
            if (position < pages.size()) {
                page = pages.get(position);
            }
        }

        return page;
    }

    //endregion

    //region View

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_sliding, parent, false);
            // Read only when a row is first inflated; each new inflation reads the layout's value
            // again and overwrites the field.
            paddingTitle = convertView.findViewById(R.id.item_sliding_pagetitle).getPaddingLeft();
        }

        RelativeLayout headerLayout = (RelativeLayout) convertView.findViewById(R.id.relative_layout_header_sliding);
        boolean shouldShowHeader = false;
        boolean addTopPadding = false;

        //Filling textview separator
        TextView separator = (TextView) convertView.findViewById(R.id.textview_separator);
        separator.setTypeface(TextViewFontsUtils.getOpenSansRegular(context));

        // Read straight from the list, without getPage's range check.
        Page page = pages.get(position);

        // Position 0 shows the news header with no top padding, and a flagged page shows its own
        // separator name with extra top padding. All other rows hide the header. Padding is set
        // both ways because rows are recycled.
        if (position == 0) {
            separator.setText(context.getString(R.string.actualites));
            shouldShowHeader = true;
        } else if (page.needSeparator) {
            separator.setText(context.getString(page.idSeparatorName));
            shouldShowHeader = true;
            addTopPadding = true;
        }

        if (shouldShowHeader) {
            headerLayout.setVisibility(View.VISIBLE);
            if (addTopPadding) {
                headerLayout.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.height_padding_separator_sliding), 0, 0);
            } else {
                headerLayout.setPadding(0, 0, 0, 0);
            }
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        TextView pageTitle = (TextView) convertView.findViewById(R.id.item_sliding_pagetitle);
        String pageTitleString = page.titre;
        // Upper-casing uses the device locale. A null title clears the text but keeps whatever
        // typeface the recycled view had.
        if (null != pageTitleString) {
            pageTitle.setText(pageTitleString.toUpperCase(Locale.getDefault()));
            pageTitle.setTypeface(TextViewFontsUtils.getOpenSansBold(context));
        } else {
            pageTitle.setText("");
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview_sliding);

        // For every page except index 20, the icon comes from drawable names resolved at runtime.
        // It uses the secondary image on press (or the primary if the secondary is not found) and
        // the primary otherwise. An unknown primary name falls back to the edition selector, and a
        // null name to the communes selector.
        if (page.index != 20L) {
            imageView.setVisibility(View.VISIBLE);
            pageTitle.setPadding(paddingTitle, 0, 0, 0);
            if (page.primaryImageName != null) {
                int primaryImageIdentifier = context.getResources().getIdentifier(page.primaryImageName, "drawable", context.getPackageName());
                int secondaryImageIdentifier = context.getResources().getIdentifier(page.secondaryImageName, "drawable", context.getPackageName());
                StateListDrawable stateListDrawable = new StateListDrawable();

                if (primaryImageIdentifier != 0) {
                    stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(secondaryImageIdentifier == 0 ? primaryImageIdentifier : secondaryImageIdentifier));
                    stateListDrawable.addState(new int[]{}, context.getResources().getDrawable(primaryImageIdentifier));
                    imageView.setImageDrawable(stateListDrawable);
                } else {
                    imageView.setImageResource(R.drawable.selector_edition);
                }

            } else {
                imageView.setImageResource(R.drawable.selector_communes);
            }
        } else {
            // INVISIBLE keeps the icon's space, and the larger title padding pushes the title
            // further in.
            imageView.setVisibility(View.INVISIBLE);

            pageTitle.setPadding(paddingMenuCommunes, 0, 0, 0);
        }

        return convertView;
    }

    //endregion
}
