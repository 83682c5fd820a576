/*
 * Binds article cursor rows to one of three item layouts, treating headline and most-read rows
 * (view types 1 and 2) specially: their titles are indented with spaces to clear the header icon,
 * their text gets a black shadow, and their background takes a translucent color from the row.
 * Column indices are cached per cursor and refreshed on swapCursor; newView inflates a layout and
 * a ViewHolder kept in the view tag, and bindView fills it. Titles and sections are upper-cased
 * with French rules, and row 6 carries a middle banner ad whose unit setAdUnitId can replace.
 */
package com.renmetor.flux.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.flux.net.PicassoHelper;
import com.renmetor.flux.utils.AdsUtils;
import com.renmetor.flux.utils.DateUtils;
import com.renmetor.flux.utils.ImageUtils;
import com.renmetor.flux.utils.TextViewFontsUtils;
import com.renmetor.sportsauvergne.R;
import com.squareup.picasso.Picasso;

import java.util.Locale;

/**
 * Adapter for list of articles
 */
public class AdapterArticlesSA extends CursorAdapter {

    /**
     * When true, getSectionTitle returns the à la une string rather than a row's section.
     */
    private final boolean aLaUne;
    private final LayoutInflater inflater;
    private final int imageSize;
    private final Picasso picasso;
    private int imageUrlColumn;
    private int titleColumn;
    private int formatColumn;
    private int dateColumn;
    private int sectionColumn;
    private int typeColumn;
    private int primaryImageColumn;
    /**
     * Cursor column indices, -1 when the current cursor lacks the column.
     */
    private int titlePageColumn;
    private int colorColumn;
    private int colorTransparentColumn;
    private String adUnitId;
    /**
     * Shadow offset and radius used for text of view types 1 and 2.
     */
    private float shadowDx;
    private float shadowDy;
    private int shadowRadius;

    /**
     * Extra spaces needed to indent titles past the header icon, computed once in the constructor.
     */
    private int indentSpaces = 0;

    public AdapterArticlesSA(Context context, Cursor c, boolean aLaUne, int imageSize, String pubId) {
        super(context, c, 0);
        this.picasso = PicassoHelper.getInstance(context).picasso;
        this.aLaUne = aLaUne;
        this.inflater = LayoutInflater.from(context);
        // A null or closed initial cursor leaves every index at its default of 0 until swapCursor
        // receives an open one.
        updateColumnIndices(c);

        this.imageSize = imageSize;

        // One space is added per step until the spaces reach the icon's width. With a 4px space
        // and a 48px icon this gives 11, then 12 spaces are prepended. The width comes from a
        // default Paint, not the title's font.
        final int indentDimen = context.getResources().getDimensionPixelSize(R.dimen.size_icon_article);
        Paint paint = new Paint();
        float spaceWidth = paint.measureText(" ");
        while (spaceWidth < indentDimen) {
            spaceWidth = spaceWidth + paint.measureText(" ");
            indentSpaces++;
        }

        shadowDx = 2.0f;
        shadowDy = 2.0f;
        shadowRadius = 5;

        // A null pubId is stored as the empty string.
        if (pubId == null) {
            this.adUnitId = "";
        } else {
            this.adUnitId = pubId;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getCount() {
        // Returns 0 instead of querying a closed cursor.
        return (getCursor() != null && getCursor().isClosed()) ? 0 : super.getCount();
    }

    /**
     * Return the view type to use
     *
     * @return the item view type (default view = 0; first view = 1; plus lu = 2)
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        // Moves the adapter's cursor to the row to read its format. bindView calls this with the
        // cursor's own position, so the move leaves the row being bound in place; row 0 returns 1
        // without moving.
        if (!getCursor().isClosed() && formatColumn != -1) {
            getCursor().moveToPosition(position);
            return getCursor().getInt(formatColumn);
        }
        return 0;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        if (view == null || !(view.getTag() instanceof ViewHolder) || cursor.isClosed()) {
            return;
        }
        int type = -1;
        // Get data
        ViewHolder holder = (ViewHolder) view.getTag();
        // Picto visibility depends on the article type
        if (typeColumn != -1) {
            // Type 3 shows the picto; type 4 later gets the publi section and header icon and no
            // date. Without a type column, type stays -1 and matches no special case.
            type = getCursor().getInt(typeColumn);
            if (type == 3 && holder.picto != null) {
                holder.picto.setVisibility(View.VISIBLE);
            } else {
                if (holder.picto != null) {
                    holder.picto.setVisibility(View.GONE);
                }
            }
        }
        holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        String imageId = cursor.getString(imageUrlColumn);
        if (imageId != null && imageId.trim().length() > 0) {
            // Every row loads at imageSize by the headline height, whatever its view type; a null
            // or blank id shows the splash logo.
            String imageUrl = ImageUtils.buildResizedImageUrl(imageSize, mContext.getResources().getDimensionPixelSize(R.dimen.height_image_article_a_la_une), imageId,
                    mContext);
            picasso.load(imageUrl).placeholder(R.drawable.logo_splash).fit().centerCrop().error(R.drawable.logo_splash).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.logo_splash);
        }

        String prepend = "";
        // Only view types 1 and 2 are indented, so their title starts past the icon width measured
        // in the constructor; other rows start flush.
        if (getItemViewType(cursor.getPosition()) == 1 || getItemViewType(cursor.getPosition()) == 2) {
            prepend = " ";
            for (int i = 0; i < indentSpaces; i++) {
                prepend = prepend + " ";
            }
        }

        String title = (titleColumn != -1 && cursor.getString(titleColumn) != null) ? cursor.getString(titleColumn) : "";
        title = prepend + title;
        // A row with no title yields only spaces, so trimming detects it and the title view is
        // hidden.
        if (!TextUtils.isEmpty(title.trim())) {
            holder.title.setText(title.toUpperCase(Locale.FRANCE));
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        // Section text comes from the titre_page column, while the page-title label below uses
        // titre_section.
        String section = "";
        if (type == 4) {
            section = mContext.getString(R.string.section_publi_redactionnel);
        } else {
            if (titlePageColumn != -1 && cursor.getString(titlePageColumn) != null) {
                section = cursor.getString(titlePageColumn);
            }
        }
        holder.section.setText(section.toUpperCase(Locale.FRANCE));

        String date = "";
        if (type == 4) {
            date = "";
        } else {
            if (dateColumn != -1) {
                long dateMs = cursor.getLong(dateColumn);
                // Type-1 rows get the long date format, others the short one; type 4 rows and rows
                // without a date column get an empty date.
                if (getItemViewType(cursor.getPosition()) == 1) {
                    date = DateUtils.formatLongDateAndTime(dateMs, mContext);
                } else {
                    date = DateUtils.formatShortDateAndTime(dateMs, mContext);
                }
            }
        }
        holder.date.setText(date);

        // The separator shows only when both date and section are non-empty and the row is not
        // type 4.
        if (type == 4 || (TextUtils.isEmpty(date) || TextUtils.isEmpty(section))) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }

        String pageTitle = "";
        if (sectionColumn != -1) {
            pageTitle = cursor.getString(sectionColumn);
        }
        // The page-title label hides when titre_section is null or empty.
        if (TextUtils.isEmpty(pageTitle)) {
            holder.pageTitle.setVisibility(View.GONE);
        } else {
            holder.pageTitle.setVisibility(View.VISIBLE);
            holder.pageTitle.setText(pageTitle);
        }

        if (type == 4) {
            holder.headerImage.setImageResource(R.drawable.icon_primary_publi);
        } else {
            // The header icon is resolved by drawable name from the row; a null or unknown name
            // (getIdentifier returns 0) falls back to the primary edition icon, for every row
            // position.
            if (primaryImageColumn != -1 && cursor.getString(primaryImageColumn) != null) {
                String primaryImageName = cursor.getString(primaryImageColumn);
                int id = mContext.getResources().getIdentifier(primaryImageName, "drawable", mContext.getPackageName());
                if (id != 0) {
                    holder.headerImage.setImageResource(id);
                } else {
                    holder.headerImage.setImageResource(R.drawable.icon_primary_edition);
                }
            } else {
                holder.headerImage.setImageResource(R.drawable.icon_primary_edition);
            }
        }

        int pageTitleBackgroundColor;
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException otherwise; empty or absent values use colorPrimary.
        if (colorColumn != -1) {
            String colorString = cursor.getString(colorColumn);
            if (!TextUtils.isEmpty(colorString)) {
                pageTitleBackgroundColor = Color.parseColor(colorString);
            } else {
                pageTitleBackgroundColor = context.getResources().getColor(R.color.colorPrimary);
            }
        } else {
            pageTitleBackgroundColor = context.getResources().getColor(R.color.colorPrimary);
        }
        holder.pageTitle.setBackgroundColor(pageTitleBackgroundColor);

        // Only view types 1 and 2 get the black text shadow.
        if (getItemViewType(cursor.getPosition()) == 2 || getItemViewType(cursor.getPosition()) == 1) {
            holder.section.setShadowLayer(shadowRadius, shadowDx, shadowDy, context.getResources().getColor(R.color.black));
            holder.separator.setShadowLayer(shadowRadius, shadowDx, shadowDy, context.getResources().getColor(R.color.black));
            holder.title.setShadowLayer(shadowRadius, shadowDx, shadowDy, context.getResources().getColor(R.color.black));
            holder.date.setShadowLayer(shadowRadius, shadowDx, shadowDy, context.getResources().getColor(R.color.black));
        }

        int color;
        // Types 1 and 2 take the row's translucent color when present; every other row, and rows
        // lacking the value, use the default translucent menu background.
        if (getItemViewType(cursor.getPosition()) == 2 || getItemViewType(cursor.getPosition()) == 1) {
            if (colorTransparentColumn != -1) {
                String transparentColorString = cursor.getString(colorTransparentColumn);
                if (!TextUtils.isEmpty(transparentColorString)) {
                    color = Color.parseColor(transparentColorString);
                } else {
                    color = context.getResources().getColor(R.color.sliding_menu_background_transparent);
                }
            } else {
                color = context.getResources().getColor(R.color.sliding_menu_background_transparent);
            }
        } else {
            color = context.getResources().getColor(R.color.sliding_menu_background_transparent);
        }
        holder.relativeLayout.setBackgroundColor(color);

        // Only row 6 shows the middle ad frame; other rows hide it, since recycled views may have
        // shown it.
        if (holder.pubFrame != null) {
            if (cursor.getPosition() == 6) {
                holder.pubFrame.setVisibility(View.VISIBLE);
                AdsUtils.loadBannerAdIfConnected(adUnitId, holder.pubFrame, mContext.getString(R.string.pub_middle));
            } else {
                holder.pubFrame.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        View view = null;
        // Row 0 is type 1; others use the format column, and a closed cursor or missing column
        // gives type 0.
        int type = 0;
        // Index 0 : header
        if (!cursor.isClosed()) {
            if (cursor.getPosition() == 0) {
                type = 1;
            } else {
                if (formatColumn != -1) {
                    type = cursor.getInt(formatColumn);
                }
            }
        }
        switch (type) {
            case 1: // Main (A la une)
                view = inflater.inflate(R.layout.list_item_article_a_la_une, parent, false);
                break;
            case 2: // articles les plus lus
                view = inflater.inflate(R.layout.list_item_article_plus_lu, parent, false);
                holder.pubFrame = (FrameLayout) view.findViewById(R.id.item_list_article_framelayout_pub_middle);
                break;
            default:
                // Formats other than 1 and 2 use the SA default layout, the only one with a picto;
                // the headline layout leaves pubFrame null.
                view = inflater.inflate(R.layout.list_item_article_default_sa, parent, false);
                holder.picto = (ImageView) view.findViewById(R.id.imageview_picto);
                holder.pubFrame = (FrameLayout) view.findViewById(R.id.item_list_article_framelayout_pub_middle);
        }

        holder.image = (ImageView) view.findViewById(R.id.ListItem_ImageView_Article);
        holder.title = (TextView) view.findViewById(R.id.ListItem_TextView_Titre);
        holder.date = (TextView) view.findViewById(R.id.textview_date);
        holder.section = (TextView) view.findViewById(R.id.textview_section);
        holder.headerImage = (ImageView) view.findViewById(R.id.image_view_header_article);

        // bindView uses pageTitle and relativeLayout without null checks, so each of the three
        // layouts must contain these ids.
        holder.pageTitle = (TextView) view.findViewById(R.id.list_item_a_la_une_textview_titre_page);
        holder.pageTitle.setTypeface(TextViewFontsUtils.getRobotoMedium(mContext));
        holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.list_item_relativelayout);

        holder.separator = (TextView) view.findViewById(R.id.textview_separator);

        holder.title.setTypeface(TextViewFontsUtils.getRobotoBold(mContext));
        holder.section.setTypeface(TextViewFontsUtils.getRobotoMedium(mContext));
        holder.date.setTypeface(TextViewFontsUtils.getRobotoMediumItalic(mContext));

        // For a new view at row 6 the ad is requested here as well as in bindView.
        if (!cursor.isClosed() && cursor.getPosition() == 6) {
            AdsUtils.loadBannerAdIfConnected(adUnitId, holder.pubFrame, mContext.getString(R.string.pub_middle));
        } else {
            if (holder.pubFrame != null) {
                holder.pubFrame.setVisibility(View.GONE);
            }
        }
        view.setTag(holder);
        return view;
    }

    @Override
    public Cursor swapCursor(Cursor newcursor) {
        // Indices are refreshed before the superclass takes the cursor, so any rebinding it
        // triggers reads the new column positions.
        updateColumnIndices(newcursor);
        return super.swapCursor(newcursor);
    }

    /**
     * Update id de page de la publicité
     */
    public void setAdUnitId(final String adUnitId) {
        // The new unit applies to later binds of row 6; unlike the constructor, a null argument is
        // stored as is.
        this.adUnitId = adUnitId;
    }

    /**
     * Return the section title of the cursor's current row, or the "à la une" title
     */
    public String getSectionTitle(int position) {
        String title = "";
        if (!aLaUne) {
            // The section is read from whatever row the cursor is on; position is only compared
            // with the row count and the cursor is not moved to it.
            if (getCursor() != null && !getCursor().isClosed() && getCursor().getCount() > position && sectionColumn != -1) {
                title = getCursor().getString(sectionColumn);
            }
        } else {
            title = mContext.getString(R.string.title_a_la_une);
        }
        return title;
    }

    /**
     * Update all column indices (as they might change on swapCursor()/changeCursor())
     */
    private void updateColumnIndices(Cursor c) {
        // A null or closed cursor keeps the previous indices; getColumnIndex returns -1 for an
        // absent column.
        if (c != null && !c.isClosed()) {
            this.imageUrlColumn = c.getColumnIndex("image_url");
            this.titleColumn = c.getColumnIndex("titre_article");
            this.formatColumn = c.getColumnIndex("mise_en_forme");
            this.dateColumn = c.getColumnIndex("date_publication");
            this.sectionColumn = c.getColumnIndex("titre_section");
            this.typeColumn = c.getColumnIndex("type");
            this.primaryImageColumn = c.getColumnIndex("primaryImageName");
            this.titlePageColumn = c.getColumnIndex("titre_page");
            this.colorColumn = c.getColumnIndex("color");
            this.colorTransparentColumn = c.getColumnIndex("colorTransparent");
        }
    }

    /**
     * Holder for list items
     */
    private static final class ViewHolder {
        /**
         * Fields stay null when the inflated layout lacks the view, such as pubFrame in the
         * headline layout and picto outside the SA default layout.
         */
        private ImageView image, headerImage, picto;
        private TextView title, date, section, separator, pageTitle;
        private FrameLayout pubFrame;
        private RelativeLayout relativeLayout;

    }

}
