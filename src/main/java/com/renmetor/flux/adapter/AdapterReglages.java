/*
 * Backs an expandable settings list of push-notification choices: each group is a Page key of the
 * shared map and its children are that page's Section list, in the map's iteration order. Checkbox
 * changes go through the two holder listeners to setPagePushEnable or setSectionPushEnable, which
 * update the model flags, build the affected tags and hand them to updatePushTags. That method
 * moves tags between enabledTags and disabledTags, notifies the listener and rebinds the list.
 * Callers read the result through getEnabledTags and getDisabledTags.
 */
package com.renmetor.flux.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.flux.listener.CheckChangedPushsListener;
import com.renmetor.flux.model.Page;
import com.renmetor.flux.model.Section;
import com.renmetor.flux.utils.GroupUtils;
import com.renmetor.flux.utils.TextViewFontsUtils;
import com.renmetor.sportsauvergne.R;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AdapterReglages extends BaseExpandableListAdapter {

	protected final Context context;
	private int childPaddingLeft;
	private int paddingPush;

	/**
	 * Held by reference, not copied: updatePages clears and refills this same map, so the caller's
	 * map changes too. Group positions follow its key order, which is sorted when it is a TreeMap.
	 */
	protected final Map<Page, List<Section>> pages;

	protected LayoutInflater inflater;

	protected CheckChangedPushsListener listener;

	/**
	 * Tags switched on or off through the checkboxes; updatePushTags puts a tag into one of these
	 * two sets and removes it from the other.
	 */
	private Set<String> enabledTags = new HashSet<>();

	private Set<String> disabledTags = new HashSet<>();

	public AdapterReglages(Context context, Map<Page, List<Section>> pages, CheckChangedPushsListener listener) {
		this.context = context;
		this.childPaddingLeft = context.getResources().getDimensionPixelOffset(R.dimen.padding_left_sous_categ_push);
		this.paddingPush = context.getResources().getDimensionPixelOffset(R.dimen.padding_categ_push);
		this.pages = pages;

		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	@Override
	public int getGroupCount() {
		return pages.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Positions map to keys by copying the key set to an array on each call, so position n is
		// the n-th key in the map's iteration order.
		Page page = (Page) pages.keySet().toArray()[groupPosition];
		return pages.get(page).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return pages.keySet().toArray()[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Page page = (Page) pages.keySet().toArray()[groupPosition];
		return pages.get(page).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Every group and child reports id 0 and hasStableIds is false, so the list can't use ids
		// to match rows across refreshes.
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		ViewHolderHeader holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notifications_header_list, parent, false);
			holder = new ViewHolderHeader(convertView);
			holder.titleView.setTypeface(TextViewFontsUtils.getOpenSansBold(context));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderHeader) convertView.getTag();
		}

		Page groupPage = (Page) getGroup(groupPosition);

		String buttonTitle = groupPage.titre != null ? groupPage.titre : "";
		holder.titleView.setText(buttonTitle);

		//Plus de section fils à afficher
		if (getChildrenCount(groupPosition) == 0) {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.arrowView.setVisibility(View.GONE);

			// The uid is narrowed to int and read back by ViewHolderHeader as the page to toggle,
			// so setPagePushEnable only finds a page whose uid fits in an int.
			holder.checkBox.setId((int) groupPage.uid);
			// The listener is cleared before setChecked so that rebinding a recycled header
			// doesn't fire a change and toggle tags for the page.
			holder.checkBox.setOnCheckedChangeListener(null);

			holder.checkBox.setChecked(groupPage.isPushEnable);
			holder.checkBox.setOnCheckedChangeListener(holder);
		} else {
			if (isExpanded) {
				holder.arrowView.setImageResource(R.drawable.ic_arrow_bottom);

			} else {
				holder.arrowView.setImageResource(R.drawable.ic_arrow_right);

			}
			holder.arrowView.setVisibility(View.VISIBLE);
			holder.checkBox.setVisibility(View.GONE);


		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolderItem holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notifications_item_list, parent, false);
			holder = new ViewHolderItem(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderItem) convertView.getTag();
		}

		Section sousRubrique = (Section) getChild(groupPosition, childPosition);
		String buttonTitle = sousRubrique.titre != null ? sousRubrique.titre : "";
		holder.titleView.setText(buttonTitle);

		// Sections with a parent are sub-sections, drawn indented by childPaddingLeft in a lighter
		// regular font; top-level sections get even padding and a semibold font.
		if (sousRubrique.uidSectionParent != -1) {
			holder.titleView.setTypeface(TextViewFontsUtils.getOpenSansRegular(context));
			holder.titleView.setPadding(childPaddingLeft, paddingPush, paddingPush, paddingPush);
			holder.titleView.setTextColor(context.getResources().getColor(R.color.cf_gray));
		} else {
			holder.titleView.setTypeface(TextViewFontsUtils.getOpenSansSemibold(context));
			holder.titleView.setPadding(paddingPush, paddingPush, paddingPush, paddingPush);
			holder.titleView.setTextColor(context.getResources().getColor(R.color.cf_gray_text));
		}

		//On garde une référence vers la section
		holder.checkBox.setId((int) sousRubrique.uid);
		// The Section itself is kept in the tag so ViewHolderItem can pass it to
		// setSectionPushEnable without looking it up by position.
		holder.checkBox.setTag(sousRubrique);
		// As for headers, the listener is detached while the model state is applied, so binding
		// never counts as a user change.
		holder.checkBox.setOnCheckedChangeListener(null);

		holder.checkBox.setChecked(sousRubrique.isPushEnable);
		holder.checkBox.setOnCheckedChangeListener(holder);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are never selectable; changes come only through their checkboxes.
		return false;
	}

	protected class ViewHolderHeader implements CompoundButton.OnCheckedChangeListener {

		protected TextView titleView;
		protected CheckBox checkBox;
		protected ImageView arrowView;

		ViewHolderHeader(View v) {
			titleView = (TextView) v.findViewById(R.id.reglages_header_list_textivew);
			checkBox = (CheckBox) v.findViewById(R.id.regalges_item_checkbox);
			arrowView = (ImageView) v.findViewById(R.id.reglages_item_image_arrow);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			long uidPage = buttonView.getId();

			setPagePushEnable(isChecked, uidPage);

		}
	}

	/**
	 * Finds the page by uid among the map keys; when no page matches or it has no ppsTag, nothing
	 * changes and the listener is not called.
	 */
	protected void setPagePushEnable(boolean isChecked, long uidPage) {
		Page page = null;
		for (Page p : pages.keySet()) {
			if (p.uid == uidPage) {
				page = p;
				break;
			}
		}

		if (page != null && !TextUtils.isEmpty(page.ppsTag)) {

			Set<String> tags = new HashSet<String>();

			//On ajoute ou retire le tag de la page
			tags.add(page.ppsTag);

			updatePushTags(tags, isChecked);
			// updatePushTags already notified the listener before this flag was set, so the
			// listener is called again here once the page holds the new state.
			page.isPushEnable = isChecked;
			if (listener != null) {
				listener.onPushesChanged();
			}
		}
	}


	private class ViewHolderItem implements CompoundButton.OnCheckedChangeListener {

		private TextView titleView;
		private CheckBox checkBox;

		ViewHolderItem(View v) {
			titleView = (TextView) v.findViewById(R.id.reglages_item_list_textview);
			checkBox = (CheckBox) v.findViewById(R.id.regalges_item_checkbox);
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			final Section sectionCochee = (Section) buttonView.getTag();
			if (sectionCochee != null) {
				setSectionPushEnable(sectionCochee, isChecked);
			}
		}
	}

	/**
	 * The tags built depend on which case applies: the page has uid 2, the section is a
	 * sub-section, or it is a top-level section.
	 */
	protected void setSectionPushEnable(Section sectionCochee, boolean isChecked) {
		Set<String> tags = new HashSet<String>();

		// The clicked section's flag is set first, whatever branch follows and even if no tag
		// results.
		sectionCochee.isPushEnable = isChecked;

		Page page = null;
		for (Page p : pages.keySet()) {
			if (p.uid == sectionCochee.uidPage) {
				page = p;
				break;
			}
		}

		List<Section> sections = pages.get(page);

		// Pages with uid 2 use GroupUtils.formatCommuneTag and also update GroupUtils' selected
		// groups; the tag still goes through updatePushTags below.
		if (page != null && page.uid == 2) {
			//Pour la page d'uid 2, on crée le tag et on l'ajoute aux/retire des groupes sélectionnés
			String tag = GroupUtils.formatCommuneTag(sectionCochee.uid);
			if (tag != null) {
				tags.add(tag);
			}

			if (isChecked) {
				GroupUtils.addSelectedGroups(tags);
			} else {
				GroupUtils.removeSelectedGroups(tags);
			}
		} else if (sectionCochee.uidSectionParent != -1) {
			//Si l'uid de la section parent est différent de -1, c'est que la section cochée est une sous section
			Section sectionParent = null;
			for (Section s : sections) {
				if (s.uid == sectionCochee.uidSectionParent) {
					sectionParent = s;
					break;
				}
			}
			// A sub-section whose parent is not in the page's list yields no tag, although its
			// flag has already been changed.
			if (sectionParent != null) {
				String tag = GroupUtils.buildPpsTag(page, sectionParent, sectionCochee);
				if (tag != null) {
					tags.add(tag);
				}
			}
		} else if (page != null) {
			//Sinon la section cochée est une section parente
			// et on va ajouter ou retirer les tags des sous-sections
			for (Section s : sections) {
				// Toggling a parent cascades to its sub-sections: each child with a non-null tag
				// gets the same flag. Example: parent 10 with children 11 and 12 gives tags for
				// (10, 11) and (10, 12), and the parent's own tag is not added.
				if (s.uidSectionParent == sectionCochee.uid) {
					String tag = GroupUtils.buildPpsTag(page, sectionCochee, s);
					if (tag != null) {
						s.isPushEnable = isChecked;
						tags.add(tag);
					}
				}
			}

			//Si la section parent n'a aucun fils, on la push individuellement
			if (tags.isEmpty()) {
				// Reached only when no child produced a tag, so the parent's own tag is built with
				// a null parent section.
				String tag = GroupUtils.buildPpsTag(page, null, sectionCochee);
				if (tag != null) {
					tags.add(tag);
				}
			}
		}

		// Runs in every branch, even with an empty set, so the listener is still notified and the
		// list rebinds to show the cascaded child flags.
		updatePushTags(tags, isChecked);
	}

	/**
	 * Example: checking tag a gives enabled {a} and disabled {}; unchecking it then gives enabled
	 * {} and disabled {a}. A null or empty set changes neither set but still notifies the listener
	 * and refreshes the list.
	 */
	protected void updatePushTags(Set<String> tags, boolean isChecked) {
		if (tags != null && !tags.isEmpty()) {
			if (isChecked) {
				enabledTags.addAll(tags);
				disabledTags.removeAll(tags);
			} else {
				disabledTags.addAll(tags);
				enabledTags.removeAll(tags);
			}
		}
		if (listener != null) {
			listener.onPushesChanged();
		}
		notifyDataSetChanged();
	}


	/**
	 * Both getters return the live sets, so later checkbox changes show up in a set a caller
	 * already holds; the setters replace the sets that updatePushTags writes to.
	 */
	public Set<String> getEnabledTags() {
		return enabledTags;
	}

	public Set<String> getDisabledTags() {
		return disabledTags;
	}

	public void setEnabledTags(Set<String> enabledTags) {
		this.enabledTags = enabledTags;
	}

	public void setDisabledTags(Set<String> disabledTags) {
		this.disabledTags = disabledTags;
	}

	/**
	 * A null map leaves the current pages in place but still refreshes the list.
	 */
	public void updatePages(TreeMap<Page, List<Section>> pages) {
		if (pages != null) {
			this.pages.clear();
			this.pages.putAll(pages);
		}

		notifyDataSetChanged();
	}
}
