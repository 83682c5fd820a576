/*
 * Builds a placeholder cast payload with empty texts, no images and the unknown type id;
 * ChromecastHolder starts with it as its current item.
 */
package com.renmetor.flux.chromecast;

import android.content.Context;

import com.renmetor.flux.model.AbstractArticleChromecast;
import com.renmetor.flux.model.ChromecastType;

public class ArticleChromecastEmpty extends AbstractArticleChromecast {

    public ArticleChromecastEmpty(Context context) {
        super(context, "", "", null, ChromecastType.CFFChromeCastJsonObjectTypeUnknown.getId(), "");
    }

}
