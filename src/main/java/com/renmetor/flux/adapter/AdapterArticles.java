/*
 * Binds rows of an article cursor to list items in three layouts: a headline item for the first
 * row, and for later rows a layout chosen by the row's format column. Column indices are looked up
 * by name once per cursor and cached in fields, refreshed on swapCursor and changeCursor, so
 * binding only reads by index. newView inflates the layout and stores a ViewHolder as the view's
 * tag; bindView reads that holder to set image, title, date, section, header icon and, at row 6, a
 * middle banner ad. Missing columns give index -1 and their parts fall back to defaults.
 */
package com.renmetor.flux.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.flux.net.PicassoHelper;
import com.renmetor.flux.utils.AdsUtils;
import com.renmetor.flux.utils.DateUtils;
import com.renmetor.flux.utils.ImageUtils;
import com.renmetor.flux.utils.TextViewFontsUtils;
import com.renmetor.sportsauvergne.R;
import com.squareup.picasso.Picasso;

/**
 * Adapter for list of articles
 */
public class AdapterArticles extends CursorAdapter {

    /**
     * When true, header icons are the fixed à la une ones and getSectionTitle returns the à la une
     * string instead of a row's section.
     */
    private final boolean aLaUne;
    private final LayoutInflater inflater;
    /**
     * Width in pixels of headline-sized images; defaultImageSize is the square size used for
     * ordinary rows.
     */
    private final int imageSize;
    private final int defaultImageSize;
    private final Picasso picasso;
    /**
     * Cursor column indices, -1 when the current cursor lacks the column.
     */
    private int imageUrlColumn;
    private int titleColumn;
    private int formatColumn;
    private int dateColumn;
    private int sectionColumn;
    private int secondaryImageColumn;
    private int typeColumn;
    private int primaryImageColumn;
    /**
     * Banner ad unit used at row 6; a null pubId is stored as the empty string.
     */
    private String adUnitId;

    public AdapterArticles(Context context, Cursor c, boolean aLaUne, int imageSize, String pubId) {
        super(context, c, 0);
        this.picasso = PicassoHelper.getInstance(context).picasso;
        this.aLaUne = aLaUne;
        this.inflater = LayoutInflater.from(context);
        // A null or closed initial cursor leaves every index at its default of 0 until a later
        // swap or change with an open cursor.
        updateColumnIndices(c);
        this.imageSize = imageSize;
        this.defaultImageSize = mContext.getResources().getDimensionPixelSize(R.dimen.height_width_img_default_article);
        if (pubId != null) {
            this.adUnitId = pubId;
        } else {
            this.adUnitId = "";
        }
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 instead of asking the superclass about a closed cursor.
        return (getCursor() != null && getCursor().isClosed()) ? 0 : super.getItemId(position);
    }

    @Override
    public int getViewTypeCount() {
        // Matches the layouts in newView: 0 default, 1 headline, 2 most read. Format values
        // outside 0 to 2 are not valid view types for this count.
        return 3;
    }

    @Override
    public int getCount() {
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
        // Moves the adapter's cursor to the row to read its format, so the cursor position changes
        // as a side effect. Row 0 is type 1 whatever its format.
        if (!getCursor().isClosed() && formatColumn != -1) {
            getCursor().moveToPosition(position);
            return getCursor().getInt(formatColumn);
        }
        return 0;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Views without this adapter's holder, and closed cursors, are left untouched.
        if (view == null || !(view.getTag() instanceof ViewHolder) || cursor.isClosed()) {
            return;
        }
        // Get data
        ViewHolder holder = (ViewHolder) view.getTag();
        String imageId = cursor.getString(imageUrlColumn);
        String title = (titleColumn != -1 && cursor.getString(titleColumn) != null) ? cursor.getString(titleColumn) : "";
        int type = 0;
        // Picto visibility depends on the article type
        if (typeColumn != -1) {
            // Type 3 shows the picto, any other type hides it; type 4 also drops the date and uses
            // a fixed section label below. Without a type column, type stays 0.
            type = getCursor().getInt(typeColumn);
            if (type == 3 && holder.picto != null) {
                holder.picto.setVisibility(View.VISIBLE);
            } else {
                if (holder.picto != null) {
                    holder.picto.setVisibility(View.GONE);
                }
            }
        }

        int format = (formatColumn != -1) ? cursor.getInt(formatColumn) : 0;
        if (imageId != null && imageId.trim().length() > 0) {
            int height;
            int width;
            // Only format-0 rows after the first get the square default size; row 0 and other
            // formats use imageSize by the headline height. For example row 3 with format 0 loads
            // at defaultImageSize square, while row 0 loads at imageSize wide.
            if (format == 0 && cursor.getPosition() > 0) {
                width = defaultImageSize;
                height = defaultImageSize;
            } else {
                width = imageSize;
                height = mContext.getResources().getDimensionPixelSize(R.dimen.height_item_liste_article_a_la_une);
            }
            // The image column holds an id that ImageUtils turns into a resized URL; a null or
            // blank id shows the splash logo instead.
            String url = ImageUtils.buildResizedImageUrl(width, height, imageId, mContext);

            picasso.load(url).placeholder(R.drawable.logo_splash).fit().centerCrop().noFade().error(R.drawable.logo_splash).into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.logo_splash);
        }

        // The premium label exists only in some layouts and is always hidden here.
        if (holder.premium != null) {
            holder.premium.setVisibility(View.GONE);
        }

        holder.title.setText(title);
        // Type 4 rows never show a date, even when the date column exists.
        if (dateColumn != -1 && type != 4) {
            long dateMs = cursor.getLong(dateColumn);
            String date = DateUtils.formatShortDateAndTime(dateMs, mContext);
            holder.date.setText(date);
            holder.date.setVisibility(View.VISIBLE);
        } else {
            holder.date.setVisibility(View.GONE);
        }

        // Type 4 rows take a fixed section string and hide the separator; others show the section
        // column if present, else an empty section without separator.
        if (type == 4) {
            holder.section.setText(mContext.getString(R.string.section_publi_redactionnel));
            holder.separator.setVisibility(View.GONE);
        } else {
            if (sectionColumn != -1) {
                String sectionTitle = cursor.getString(sectionColumn);
                holder.section.setText(sectionTitle);
                holder.separator.setVisibility(View.VISIBLE);
            } else {
                holder.separator.setVisibility(View.GONE);
                holder.section.setText("");
            }
        }

        // Change header icon
        if (type == 4) {
            holder.headerImage.setImageResource(R.drawable.icon_secondary_publi);
        } else {
            if (aLaUne) {
                if (cursor.getPosition() == 0) {
                    holder.headerImage.setImageResource(R.drawable.icon_primary_a_la_une);
                } else {
                    holder.headerImage.setImageResource(R.drawable.icon_secondary_a_la_une);
                }
            } else {
                if (cursor.getPosition() == 0) {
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
                } else {
                    if (secondaryImageColumn != -1 && cursor.getString(secondaryImageColumn) != null) {
                        String secondaryImageName = cursor.getString(secondaryImageColumn);
                        int id = mContext.getResources().getIdentifier(secondaryImageName, "drawable", mContext.getPackageName());
                        if (id != 0) {
                            holder.headerImage.setImageResource(id);
                        } else {
                            holder.headerImage.setImageResource(R.drawable.icon_secondary_edition);
                        }
                    } else {
                        holder.headerImage.setImageResource(R.drawable.icon_secondary_edition);
                    }
                }
            }
        }

        // Only row 6 shows the middle ad frame, and the ad load is requested on each bind of that
        // row; other rows hide the frame, since recycled views may have shown it.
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
        // The layout follows the row the cursor is on: row 0 is type 1, others use the format
        // column, and a closed cursor or missing column gives type 0.
        ViewHolder holder = new ViewHolder();
        View view = null;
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
            // Any format other than 1 or 2 gets the default layout, the only one with a picto; the
            // headline layout leaves pubFrame and picto null.
            default:
                view = inflater.inflate(R.layout.list_item_article_default, parent, false);
                holder.pubFrame = (FrameLayout) view.findViewById(R.id.item_list_article_framelayout_pub_middle);
                holder.picto = (ImageView) view.findViewById(R.id.imageview_picto);
        }

        holder.image = (ImageView) view.findViewById(R.id.ListItem_ImageView_Article);
        holder.title = (TextView) view.findViewById(R.id.ListItem_TextView_Titre);
        holder.date = (TextView) view.findViewById(R.id.textview_date);
        holder.section = (TextView) view.findViewById(R.id.textview_section);
        holder.headerImage = (ImageView) view.findViewById(R.id.image_view_header_article);
        holder.premium = (TextView) view.findViewById(R.id.list_item_textview_premium);
        holder.separator = (TextView) view.findViewById(R.id.textview_separator);
        holder.view = view.findViewById(R.id.view_item_article);

        holder.title.setTypeface(TextViewFontsUtils.getOpenSansSemibold(mContext));
        holder.section.setTypeface(TextViewFontsUtils.getOpenSansSemibold(mContext));
        holder.date.setTypeface(TextViewFontsUtils.getOpenSansItalic(mContext));
        // The premium view may be missing from the inflated layout.
        if (holder.premium != null) {
            holder.premium.setTypeface(TextViewFontsUtils.getOpenSansSemiboldItalic(mContext));
        }

        // For a freshly created view at row 6 the ad is requested here; bindView then makes the
        // frame visible and requests it again.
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
     * Replace an existing Cursor with a new one.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        // Same ordering as swapCursor, for the same reason.
        updateColumnIndices(cursor);
        super.changeCursor(cursor);
    }

    /**
     * Return the section title of the cursor's current row, or the "à la une" title
     */
    public String getSectionTitle(int position) {
        // The section is read from whatever row the cursor is on; position is only compared with
        // the row count and the cursor is not moved to it.
        String title = "";
        if (!aLaUne) {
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
            this.secondaryImageColumn = c.getColumnIndex("secondaryImageName");
            this.typeColumn = c.getColumnIndex("type");
            this.primaryImageColumn = c.getColumnIndex("primaryImageName");
        }
    }

    /**
     * Holder for list items
     */
    private final static class ViewHolder {
        /**
         * Fields stay null when the inflated layout lacks the view, notably pubFrame and picto in
         * the headline layout.
         */
        private ImageView image, headerImage, picto;
        private TextView title, premium, date, section, separator;
        private FrameLayout pubFrame;
        private View view;
    }

}
