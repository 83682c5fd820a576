/*
 * Plays a single video in a Brightcove view with standard media controls and also hands it to the
 * Chromecast holder. newInstance packs the URL, title and description into arguments, and onCreate
 * reads them into a Video model. onActivityCreated then starts playback once the views exist. When
 * the fragment is destroyed the cast is cleared with castEmpty.
 */
package com.renmetor.flux.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.brightcove.player.view.BrightcoveVideoView;
import com.renmetor.flux.chromecast.ChromecastHolder;
import com.renmetor.flux.model.Video;
import com.renmetor.sportsauvergne.R;

public class FragmentVideosDetail extends AbstractFragmentCFFlux {

    private BrightcoveVideoView videoView;
    private ProgressBar progressBar;
    private Video video;

    /**
     * The argument keys must match those read in readArguments.
     */
    public static FragmentVideosDetail newInstance(String urlvideo, String titre, String desc) {
        FragmentVideosDetail fragment = new FragmentVideosDetail();
        Bundle args = new Bundle();
        args.putString("url_video", urlvideo);
        args.putString("titre_video", titre);
        args.putString("desc_video", desc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        readArguments();
    }

    private void readArguments() {
        video = new Video();
        video.urlVideo = getArguments().getString("url_video");
        video.titre = getArguments().getString("titre_video");
        video.description = getArguments().getString("desc_video");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos_detail, container, false);
        videoView = (BrightcoveVideoView) view.findViewById(R.id.fragment_video_detail_brightcove_video_view);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_videos_detail_progressbar);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            setupPlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears whatever the cast holder was showing once this screen goes away.
        ChromecastHolder.getInstance(context).castEmpty();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_chromecast, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returning true turns on the Chromecast behaviour of the superclass for this screen.
     */
    @Override
    protected boolean isChromecastEnabled() {
        return true;
    }

    private void setupPlayer() {
        // With a null or empty URL nothing is set up, and the progress bar stays visible.
        if (isCreated() && !TextUtils.isEmpty(video.urlVideo)) {
            MediaController mediaController = new MediaController(getActivity());
            videoView.setMediaController(mediaController);
            // Wraps the URL in the Brightcove Video model, a different type from the app's Video
            // field.
            videoView.add(com.brightcove.player.model.Video.createVideo(video.urlVideo));
            videoView.start();
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    // The spinner is hidden once the first frame renders.
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Returning false leaves the info event unhandled, so default handling still
                    // applies.
                    return false;
                }
            });

            // Sends the app's Video model, with its title and description, to the cast holder.
            ChromecastHolder.getInstance(context).castVideo(video);
        }
    }
}
