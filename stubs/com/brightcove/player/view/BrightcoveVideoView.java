// Stand-in for the Brightcove Player SDK's com.brightcove.player.view.BrightcoveVideoView (not on
// Maven Central). A plain player: it keeps the videos it is given (getList()), renders nothing and
// reports the start of rendering to its info listener once started with a video.
package com.brightcove.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.brightcove.player.model.Video;

import java.util.ArrayList;
import java.util.List;

public class BrightcoveVideoView extends FrameLayout {

    private final List<Video> videos = new ArrayList<Video>();
    private MediaController mediaController;
    private MediaPlayer.OnInfoListener onInfoListener;

    public BrightcoveVideoView(Context context) {
        super(context);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaController(MediaController mediaController) {
        this.mediaController = mediaController;
    }

    public void add(Video video) {
        videos.add(video);
    }

    public void start() {
        // Nothing is rendered here; once it has a video, the player reports that rendering started
        // (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START), after the caller's current work.
        if (!videos.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (onInfoListener != null) {
                        onInfoListener.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public List<Video> getList() {
        return videos;
    }
}
