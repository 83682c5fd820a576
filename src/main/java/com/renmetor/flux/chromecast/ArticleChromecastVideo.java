/*
 * Builds a video cast payload holding the video's title, description and stream URL under the
 * video type id. ChromecastHolder reads the title and URL through the two getters when it loads
 * the stream on the receiver's media player.
 */
package com.renmetor.flux.chromecast;

import android.content.Context;

import com.renmetor.flux.model.AbstractArticleChromecast;
import com.renmetor.flux.model.ChromecastType;
import com.renmetor.flux.model.Video;

public class ArticleChromecastVideo extends AbstractArticleChromecast {
    private static final String TAG = ArticleChromecastVideo.class.getSimpleName();

    public ArticleChromecastVideo(Context context, Video video) {
        super(context);

        mTitre = video.titre;
        mSubtitle = video.description;
        mUrlVideo = video.urlVideo;
        mType = ChromecastType.CFFChromeCastJsonObjectTypeVideo.getId();
    }

    public String getTitre() {
        return mTitre;
    }

    public String getUrlVideo() {
        return mUrlVideo;
    }
}
