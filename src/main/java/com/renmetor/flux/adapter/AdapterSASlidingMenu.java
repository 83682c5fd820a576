/*
 * Feeds an expandable menu from an ordered map of pages to their section lists. Each map entry is
 * one group row, and every section after the first is a child row, because the first section
 * stands for the page itself. Group and child rows share one layout and one ViewHolder kept in the
 * view tag, so each bind resets every visibility, margin and padding it touches. Group 0 gets an
 * upper-cased title and its own margin, and group 1 always shows the news header. Tapping the
 * arrow of a group that has children reports the wanted state to the ExpandCollapseGroupListener,
 * which does the actual expanding or collapsing.
 */
package com.renmetor.flux.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.flux.listener.ExpandCollapseGroupListener;
import com.renmetor.flux.model.Page;
import com.renmetor.flux.model.Section;
import com.renmetor.flux.utils.TextViewFontsUtils;
import com.renmetor.sportsauvergne.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdapterSASlidingMenu extends BaseExpandableListAdapter {

    private Context context;
    /**
     * LinkedHashMap keeps insertion order, which is what lets a group position map to the same
     * page on every call.
     */
    private Map<Page, List<Section>> sectionsByPage = new LinkedHashMap();
    private LayoutInflater inflater;
    /**
     * Left padding in pixels given to child titles so they sit indented under their page.
     */
    private final int paddingMenuCommunes;
    private ExpandCollapseGroupListener expandCollapseListener;
    /**
     * Left margin of the row layout for every group except the first, and for all child rows.
     */
    private final int marginSlidingPage;
    /**
     * Left margin of the row layout used only for group 0.
     */
    private final int marginDivider;

    //region Constructors

    public AdapterSASlidingMenu(Context context, Map<Page, List<Section>> sectionsByPage, final ExpandCollapseGroupListener expandCollapseListener) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // A null map leaves the adapter with zero groups instead of failing. Later puts or removes
        // on the caller's map are not seen here.
        if (sectionsByPage != null) {
            this.sectionsByPage.putAll(sectionsByPage);
        }
        paddingMenuCommunes = context.getResources().getDimensionPixelSize(R.dimen.padding_menu_communes);
        marginSlidingPage = context.getResources().getDimensionPixelSize(R.dimen.margin_sliding_page);
        marginDivider = context.getResources().getDimensionPixelSize(R.dimen.margin_divider);
        this.expandCollapseListener = expandCollapseListener;
    }

    //endregion

    //region Public methods

    @Override
    public int getGroupCount() {
        return sectionsByPage.size();
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // Groups are found by index through an array of the key set, so each call is linear in the
        // group count. The page's own first section is not a child: 3 sections give 2 children, 1
        // gives 0, and an empty list stays at 0.
        List<Section> sections = sectionsByPage.get(sectionsByPage.keySet().toArray()[groupPosition]);
        // on retire la première section (vaut la page)
        return sections.size() >= 1 ? sections.size() - 1 : sections.size();
    }

    @Override
    public Object getGroup(final int groupPosition) {
        // Negative or too-large positions return a fresh empty Page instead of throwing, so
        // getGroupView still gets a Page to read.
        Page defaultValue = new Page();
        Object[] keys = sectionsByPage.keySet().toArray();
        return keys.length > groupPosition && groupPosition >= 0 ? keys[groupPosition] : defaultValue;
    }

    /**
     * Child 0 maps to section index 1, so childPosition 2 reads index 3 of the page's list. Unlike
     * getGroup, there is no range guard.
     */
    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        // la première section vaut la page, il faut donc ajouter 1 à la position de l'objet souhaité
        return sectionsByPage.get(sectionsByPage.keySet().toArray()[groupPosition]).get(childPosition + 1);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    //endregion

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Rows are inflated once and then recycled, and the holder stored in the tag spares
        // repeated view lookups.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_sliding_menu_sa, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        // Typefaces are applied on every bind, whether the row is new or recycled.
        holder.titleText.setTypeface(TextViewFontsUtils.getRobotoMedium(context));
        holder.separatorText.setTypeface(TextViewFontsUtils.getRobotoBold(context));

        Page page = (Page) getGroup(groupPosition);
        String pageTitle = page.titre == null ? "" : page.titre;

        // The arrow shows only when the page has at least two sections, that is, one child or
        // more. Its icon follows the expanded state the list passes in.
        if (getChildrenCount(groupPosition) <= 0) {
            holder.arrow.setVisibility(View.GONE);
        } else {

            holder.arrow.setVisibility(View.VISIBLE);
            if (isExpanded) {
                holder.arrow.setImageResource(R.drawable.ic_moins);
            } else {
                holder.arrow.setImageResource(R.drawable.ic_plus);
            }

            // The handler captures this bind's isExpanded and groupPosition. It swaps the icon at
            // once and asks the listener for the opposite state, and each bind of a recycled row
            // replaces the previous handler.
            final ViewHolder clickHolder = holder;

            holder.arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isExpanded) {
                        clickHolder.arrow.setImageResource(R.drawable.ic_plus);
                    } else {
                        clickHolder.arrow.setImageResource(R.drawable.ic_moins);
                    }
                    expandCollapseListener.onGroupExpandedChanged(!isExpanded, groupPosition);
                }
            });
        }

        // Only the first group's title is upper-cased with French rules and uses marginDivider.
        // The cast assumes the row layout sits inside a LinearLayout.
        if (groupPosition == 0) {
            pageTitle = pageTitle.toUpperCase(Locale.FRANCE);
            ((LinearLayout.LayoutParams) holder.layout.getLayoutParams()).setMargins(marginDivider, 0, 0, 0);
        } else {
            ((LinearLayout.LayoutParams) holder.layout.getLayoutParams()).setMargins(marginSlidingPage, 0, 0, 0);
        }
        holder.titleText.setText(pageTitle);

        // Reset to zero because child rows set a left padding on this same view.
        holder.titleText.setPadding(0, 0, 0, 0);

        // Group 1 always gets the news label. Other groups use the page's separator string
        // resource when its id is non-zero; otherwise the label stays empty.
        String separatorTitle = "";
        if (groupPosition == 1) {
            separatorTitle = context.getString(R.string.actualites).toUpperCase(Locale.FRANCE);

        } else if (page.idSeparatorName != 0) {
            separatorTitle = context.getString(page.idSeparatorName).toUpperCase(Locale.FRANCE);
        }
        holder.separatorText.setText(separatorTitle);

        // The header shows for group 1 or any page flagged needSeparator. The grey line shows only
        // on rows without a header, and never on group 0. For example, group 3 without the flag
        // shows the line, and with the flag shows the header instead.
        boolean shouldShowHeader = false;
        if (groupPosition == 1 || page.needSeparator) {
            shouldShowHeader = true;
        }
        if (shouldShowHeader) {
            holder.headerLayout.setVisibility(View.VISIBLE);
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }
        if ((groupPosition > 0) && (!shouldShowHeader)) {
            holder.separatorLine.setVisibility(View.VISIBLE);
        } else {
            holder.separatorLine.setVisibility(View.GONE);
        }
        holder.image.setVisibility(View.VISIBLE);
        // Image names are resolved to drawable ids at runtime. An unknown primary name gives id 0
        // and hides the icon while keeping its space. The pressed state uses the secondary image,
        // falling back to the primary when the secondary name is not found.
        if (!TextUtils.isEmpty(page.primaryImageName)) {
            int primaryImageIdentifier = context.getResources().getIdentifier(page.primaryImageName, "drawable", context.getPackageName());
            int secondaryImageIdentifier = context.getResources().getIdentifier(page.secondaryImageName, "drawable", context.getPackageName());
            if (primaryImageIdentifier != 0) {
                StateListDrawable stateListDrawable = new StateListDrawable();
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, context.getResources().getDrawable(secondaryImageIdentifier == 0 ? primaryImageIdentifier : secondaryImageIdentifier));
                stateListDrawable.addState(new int[]{}, context.getResources().getDrawable(primaryImageIdentifier));
                holder.image.setImageDrawable(stateListDrawable);
                holder.image.setImageDrawable(stateListDrawable);
                holder.image.setVisibility(View.VISIBLE);
            } else {
                holder.image.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.image.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Child rows hide every group-only element and indent the title by paddingMenuCommunes, so a
     * view that last showed a group loses its header, line, arrow and icon.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_sliding_menu_sa, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        Section section = (Section) getChild(groupPosition, childPosition);
        String sectionTitle = section.titre == null ? "" : section.titre;
        holder.titleText.setText(sectionTitle);

        holder.image.setVisibility(View.INVISIBLE);
        holder.headerLayout.setVisibility(View.GONE);
        holder.separatorText.setVisibility(View.GONE);
        holder.headerLayout.setVisibility(View.GONE);
        holder.separatorLine.setVisibility(View.GONE);
        holder.titleText.setPadding(paddingMenuCommunes, 0, 0, 0);
        holder.arrow.setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) holder.layout.getLayoutParams()).setMargins(marginSlidingPage, 0, 0, 0);

        return convertView;
    }

    /**
     * Caches the row's subviews. Group and child rows both build it from the same
     * item_sliding_menu_sa layout.
     */
    private class ViewHolder {

        View separatorLine;
        TextView titleText;
        TextView separatorText;
        LinearLayout headerLayout;
        ImageView image;
        RelativeLayout layout;
        ImageView arrow;

        public ViewHolder(View convertView) {
            this.separatorLine = convertView.findViewById(R.id.item_sliding_view_line_gray);
            this.titleText = (TextView) convertView.findViewById(R.id.item_sliding_pagetitle);
            this.separatorText = (TextView) convertView.findViewById(R.id.textview_separator);
            this.headerLayout = (LinearLayout) convertView.findViewById(R.id.item_sliding_menu_sa_minearlayout_header);
            this.image = (ImageView) convertView.findViewById(R.id.imageview_sliding);
            this.layout = (RelativeLayout) convertView.findViewById(R.id.item_sliding_menu_sa_linearlayout);
            this.arrow = (ImageView) convertView.findViewById(R.id.item_sliding_menu_sa_arrow);
        }

    }
}
