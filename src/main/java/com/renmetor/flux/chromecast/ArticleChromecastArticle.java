/*
 * Builds a cast payload from an article. The title and standfirst fall back to empty text when
 * null, and the type is the article-detail id. The image list takes each non-empty URL from the
 * article's images, or else one resized copy of its single image URL.
 */
package com.renmetor.flux.chromecast;

import android.content.Context;
import android.text.TextUtils;

import com.renmetor.flux.model.AbstractArticleChromecast;
import com.renmetor.flux.model.Article;
import com.renmetor.flux.model.ChromecastType;
import com.renmetor.flux.model.Image;
import com.renmetor.flux.utils.ImageUtils;

import java.util.ArrayList;

public class ArticleChromecastArticle extends AbstractArticleChromecast {

    public ArticleChromecastArticle(Context context, Article article) {
        super(context);

        mTitre = (article.titre == null ? "" : article.titre);
        mSubtitle = (article.chapo == null ? "" : article.chapo);

        mImages = new ArrayList<>();
        // The resized fallback is used only when the image list is empty, so a list whose URLs are
        // all empty leaves mImages empty.
        if (!article.images.isEmpty()) {
            for (Image image : article.images) {
                if (!TextUtils.isEmpty(image.url)) {
                    mImages.add(image.url);
                }
            }
        } else if (!TextUtils.isEmpty(article.imageURL)) {
            String urlImage = ImageUtils.buildResizedImageUrl(ImageUtils.maxWidth, ImageUtils.maxHeight, article.imageURL, context);
            mImages.add(urlImage);
        }

        mType = ChromecastType.CFFChromeCastJsonObjectTypeArticleDetail.getId();
    }

}
