// Stand-in for the Brightcove Player SDK's com.brightcove.player.model.Video (not on Maven Central):
// a video described by the path or URL it plays.
package com.brightcove.player.model;

public class Video {

    private final String url;

    private Video(String url) {
        this.url = url;
    }

    public static Video createVideo(String url) {
        return new Video(url);
    }

    public String getUrl() {
        return url;
    }
}
