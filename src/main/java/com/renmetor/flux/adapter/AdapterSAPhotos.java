/*
 * Shows a cursor of photo articles as RecyclerView rows with a picture, an upper-cased title
 * indented past a coloured icon, and a date. Column indices are looked up by name in the
 * constructor and again in swapCursor. bindViewHolder reads them for the current row, falling back
 * to a default image, text or colour when a column is -1 or its value is empty. onCreateViewHolder
 * inflates the row and fixes sizes and fonts once, and tapping a row opens ActivityPhotosArticles
 * for the article's uid.
 */
package com.renmetor.flux.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renmetor.flux.activities.ActivityPhotosArticles;
import com.renmetor.flux.net.PicassoHelper;
import com.renmetor.flux.provider.CFContract;
import com.renmetor.flux.utils.DateUtils;
import com.renmetor.flux.utils.ImageUtils;
import com.renmetor.flux.utils.TextViewFontsUtils;
import com.renmetor.sportsauvergne.R;

import java.util.Locale;

public class AdapterSAPhotos extends CursorRecyclerAdapter<AdapterSAPhotos.ViewHolder> {

	private int imageUrlColumn;
	private int titleColumn;
	private int dateColumn;
	private int sectionColumn;
	private int iconColumn;
	private int colorColumn;
	private int imageSize;
	//indentation du titre
	private int titleIndent = 0;
	private Context context;


	public AdapterSAPhotos(Context context, Cursor cursor) {
		super(cursor);
		this.context = context;

		updateColumnIndices(cursor);

		imageSize = context.getResources().getDimensionPixelSize(R.dimen.size_photo_en_images);

		//on récupère la taille de l'icône
		int sizeIcon = context.getResources().getDimensionPixelSize(R.dimen.size_icon_en_images);

		//on calcule la taille d'un espace
		Paint p = new Paint();
		// Space width comes from a default Paint, not the title's font, so the indent only
		// approximates the icon width. Example: with a 4 px space and a 30 px icon the loop counts
		// 7 (currentSize going from 4 up to 32), and 2 more gives 9 spaces.
		float widthSpace = p.measureText(" ");

		//on décale le titre

		float currentSize = widthSpace;
		//on rajoute un espace tant que la taille est inférieure à celle de l'icône
		while (currentSize < sizeIcon) {
			titleIndent++;
			currentSize += widthSpace;
		}

		//on rajoute deux espaces supplémentaires
		titleIndent += 2;
	}

	@Override
	public void bindViewHolder(ViewHolder holder, Cursor cursor) {

		if (imageUrlColumn != -1) {
			String picUrl = cursor.getString(imageUrlColumn);
			if (!TextUtils.isEmpty(picUrl)) {
				// The URL is rewritten for an imageSize square before Picasso fits and
				// center-crops it, with the splash logo shown while loading.
				picUrl = ImageUtils.buildResizedImageUrl(imageSize, imageSize, picUrl, context);
				PicassoHelper.getInstance(context).picasso.load(picUrl)
						.placeholder(R.drawable.logo_splash)
						.fit()
						.centerCrop()
						.noFade()
						.into(holder.mImageView);
			} else {
				holder.mImageView.setImageResource(R.drawable.logo_splash);
			}
		} else {
			holder.mImageView.setImageResource(R.drawable.logo_splash);
		}

		String title = "";

		if (titleColumn != -1) {
			String strIndent = "";
			for (int i = 0; i < this.titleIndent ; i++) {
				strIndent += " ";
			}
			// The indent goes before the text, and then the whole title is upper-cased with French
			// rules.
			title = strIndent + cursor.getString(titleColumn);
			if(!TextUtils.isEmpty(title)) {
				holder.mTextViewTitre.setText(title.toUpperCase(Locale.FRANCE));
				holder.mTextViewTitre.setVisibility(View.VISIBLE);
			} else {
				holder.mTextViewTitre.setVisibility(View.GONE);
			}
		} else {
			holder.mTextViewTitre.setVisibility(View.GONE);
		}

		if (dateColumn != -1) {
			long publiDate = cursor.getLong(dateColumn);
			String fromDate = DateUtils.formatShortDate(publiDate, context);
			holder.mTextViewDate.setText(fromDate);
		} else {
			holder.mTextViewDate.setText("");
		}

		String sectionTitre = "";
		if (sectionColumn != -1) {
			sectionTitre = cursor.getString(sectionColumn);
		}
		holder.mTextViewSection.setText(sectionTitre);

		//On n'affiche pas le texte
		holder.mTextViewSection.setVisibility(View.GONE);
		holder.mTextViewSeparator.setVisibility(View.GONE);

		// The icon name from the cursor is resolved as a drawable of this package; getIdentifier
		// returns 0 when no such drawable exists, which selects the default icon.
		if (iconColumn != -1 && cursor.getString(iconColumn) != null) {
			String iconName = cursor.getString(iconColumn);
			int id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
			if (id != 0) {
				holder.mImageViewIcon.setImageResource(id);
			} else {
				holder.mImageViewIcon.setImageResource(R.drawable.icon_primary_edition);
			}
		} else {
			holder.mImageViewIcon.setImageResource(R.drawable.icon_primary_edition);
		}

		int colorCode = context.getResources().getColor(R.color.colorPrimary);
		if (colorColumn != -1) {
			String colorString = cursor.getString(colorColumn);
			if (!TextUtils.isEmpty(colorString)) {
				// Color.parseColor accepts forms such as #RRGGBB and throws
				// IllegalArgumentException for a string it can't parse.
				colorCode = Color.parseColor(colorString);
			}
		}
		// mutate gives this row's background its own drawable state, so setting the colour doesn't
		// recolour other rows sharing the same background. The background must be a
		// GradientDrawable.
		GradientDrawable shapeDrawable = (GradientDrawable) holder.mImageViewIcon.getBackground().mutate();
		shapeDrawable.setColor(colorCode);

		// The click passes the indented title, not the upper-cased one, to the article screen.
		final String nameArticle = title;
		int uidIndex = cursor.getColumnIndex(CFContract.Article.Columns.UID.getColumnName());
		if (uidIndex != -1) {
			final long uid = cursor.getLong(uidIndex);
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityPhotosArticles.start(context, uid, 0,  nameArticle);
				}
			});
		}
	}



	@Override
	public Cursor swapCursor(Cursor cursor) {
		// Indices are refreshed before the superclass swaps in the cursor, so any binding that
		// follows reads the new cursor's columns.
		updateColumnIndices(cursor);
		return super.swapCursor(cursor);
	}

	private void updateColumnIndices(Cursor cursor) {
		// A null or closed cursor leaves the previous indices as they are.
		if (cursor != null && !cursor.isClosed()) {
			imageUrlColumn = cursor.getColumnIndex("image_url");
			titleColumn = cursor.getColumnIndex("titre_article");
			dateColumn = cursor.getColumnIndex("date_publication");
			sectionColumn = cursor.getColumnIndex("titre_section");
			iconColumn = cursor.getColumnIndex("primaryImageName");
			colorColumn = cursor.getColumnIndex("color");
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// inflate the row layout from xml when needed
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_photo_item_sa, parent, false);
		ViewHolder vh = new ViewHolder(v);

		// LinearLayout params fix the picture to an imageSize square, the same size requested from
		// buildResizedImageUrl.
		vh.mImageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));

		// Fonts are set once per holder because they don't vary by row.
		vh.mTextViewTitre.setTypeface(TextViewFontsUtils.getRobotoBold(context));

		vh.mTextViewSection.setTypeface(TextViewFontsUtils.getRobotoMediumItalic(context));
		vh.mTextViewDate.setTypeface(TextViewFontsUtils.getRobotoMediumItalic(context));
		vh.mTextViewSeparator.setTypeface(TextViewFontsUtils.getRobotoMediumItalic(context));

		return vh;
	}

	// Provide a reference to the views for each data item
	static class ViewHolder extends RecyclerView.ViewHolder {

		@Bind(R.id.fragment_photos_item_imageview)
		ImageView mImageView;

		@Bind(R.id.fragment_photos_item_imageview_icon)
		ImageView mImageViewIcon;

		@Bind(R.id.fragment_photos_item_textview_title)
		TextView mTextViewTitre;
		@Bind(R.id.fragment_photos_item_textview_section)
		TextView mTextViewSection;
		@Bind(R.id.fragment_photos_item_textview_separator)
		TextView mTextViewSeparator;
		@Bind(R.id.fragment_photos_item_textview_date)
		TextView mTextViewDate;
		@Bind(R.id.fragment_photo_item_arrow)
		ImageView mFragmentPhotoItemArrow;
		@Bind(R.id.fragment_photo_item_sa_view_separator)
		View mFragmentPhotoItemSaViewSeparator;


		ViewHolder(View v) {
			super(v);
			// Fills the @Bind fields from v, so each one is non-null once the constructor returns.
			ButterKnife.bind(this, v);
		}
	}
}
