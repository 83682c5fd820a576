/*
 * Builds a cast payload for one photo in a series: its caption, or empty text, with a counter
 * appended, plus that single image URL under the article-detail type.
 */
package com.renmetor.flux.chromecast;

import android.content.Context;

import com.renmetor.flux.model.AbstractArticleChromecast;
import com.renmetor.flux.model.ChromecastType;
import com.renmetor.flux.model.Image;

import java.util.ArrayList;

public class ArticleChromecastPhoto extends AbstractArticleChromecast {

    public ArticleChromecastPhoto(Context context, Image image, int position, int nombre) {
        super(context);

        mTitre = (image.legende == null ? "" : image.legende);
        // position is zero-based, so position 0 of 12 photos gives " (1/12)".
        mTitre += " (" + (position+1) + "/" + nombre + ")";
        mSubtitle = "";

        mImages = new ArrayList<>();
        mImages.add(image.url);

        mType = ChromecastType.CFFChromeCastJsonObjectTypeArticleDetail.getId();
    }

}
