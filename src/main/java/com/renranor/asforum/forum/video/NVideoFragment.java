/*
 * Shows a video from a URL in two stages: first a still frame as a thumbnail with a play button,
 * then inline playback in a VideoView driven by a MediaController. Once the views are bound,
 * refreshControls checks videoUrl, and if it is set a 960x540 frame is extracted by loadThumbnail
 * and handed to showThumbnail, which swaps the progress indicator for the play button. Pressing
 * play calls showVideo, which hides the thumbnail, shows progress and configures the player;
 * onPrepared later hides progress and starts playback. The view fields are shared by all these
 * steps and must be bound before refreshControls runs.
 */
package com.renranor.asforum.forum.video;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renranor.asforum.base.BaseFragment;
import com.renranor.asforum.emoji.VideoFrameUtil;
import com.renranor.asforum.widget.CustumVideoView;
import com.zhl.library.handler.TagLogger;
import com.zhl.library.util.StringUtils;

import org.androidannotations.annotations.UiThread;

public class NVideoFragment extends BaseFragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    /**
     * Source of both the thumbnail frame and playback; it is parsed with Uri.parse in setupPlayer,
     * so it must be set before showVideo runs.
     */
    String videoUrl;
    CustumVideoView videoView;
    /**
     * Progress indicator shown while the thumbnail is being extracted and again while the player
     * prepares.
     */
    LinearLayout progressContainer2;
    TextView errorText;

    RelativeLayout videoLayout;
    ImageView thumbnailImg;
    ImageButton playButton;

    /**
     * Created anew on each setupPlayer call and attached to videoView as its controller.
     */
    private MediaController mediaController;


    @Override
    protected void onRefresh() {

    }

    /**
     * Entry point once the views are bound; currently it only drives the thumbnail and play-button
     * state.
     */
    void refreshControls() {
        updateThumbnailVisibility();
    }

    /**
     * With no URL the play button stays hidden and nothing is loaded. With a URL, progress is
     * shown and the play button ends up hidden until showThumbnail reveals it after the frame
     * arrives.
     */
    private void updateThumbnailVisibility() {
        if (StringUtils.isEmpty(videoUrl)) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
            progressContainer2.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            // Requests a 960x540 frame; in this class the call is synchronous, but NVideoFragment_
            // overrides loadThumbnail to run it off the main thread.
            loadThumbnail(videoUrl, 960, 540);
        }
    }

    @UiThread
    void showThumbnail(Bitmap thumbnail) {
        BitmapDrawable drawable = new BitmapDrawable(thumbnail);
        // The frame is set as the ImageView background rather than its image, so it is stretched
        // to the view's bounds.
        thumbnailImg.setBackgroundDrawable(drawable);
        // Ends the loading state begun in updateThumbnailVisibility.
        progressContainer2.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
    }

    void loadThumbnail(String videoUrl, int width, int height) {
        // Runs on whichever thread calls loadThumbnail; the result goes straight to showThumbnail.
        Bitmap thumbnail = VideoFrameUtil.extractFrame(videoUrl, width, height);
        showThumbnail(thumbnail);
    }

    /**
     * Click handler for the play button; progress stays visible until onPrepared hides it.
     */
    void showVideo() {
        playButton.setVisibility(View.GONE);
        thumbnailImg.setVisibility(View.GONE);
        progressContainer2.setVisibility(View.VISIBLE);
        videoLayout.setVisibility(View.VISIBLE);
        setupPlayer();
    }

    private void setupPlayer() {
        // Only prepared and error listeners are registered here; starting playback is left to
        // onPrepared.
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.requestFocus();
        mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);
        // Keeps the screen on while the controller's view is attached to a window.
        mediaController.setKeepScreenOn(true);
        videoView.setMediaController(mediaController);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        TagLogger.getInstance("通知").info("完成");
    }

    /**
     * Logs the URL and the names of the what and extra codes; codes not listed pass through both
     * switches without a debug line. Returns false, so the error is reported as not handled by
     * this listener.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        StringUtils.logError("Paly error, please check url exist!\n" + videoUrl);
        TagLogger.getInstance("通知").info("播放中出现错误");
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_ERROR_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_ERROR_IO");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_ERROR_MALFORMED");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_ERROR_TIMED_OUT");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_ERROR_UNSUPPORTED");
                break;
        }
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_ERROR_IO");
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_ERROR_MALFORMED");
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_ERROR_TIMED_OUT");
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_ERROR_UNSUPPORTED");
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_INFO_BAD_INTERLEAVING");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_INFO_BUFFERING_START");
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_INFO_METADATA_UPDATE");
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_INFO_NOT_SEEKABLE");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_INFO_BUFFERING_END");
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_INFO_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_INFO_VIDEO_TRACK_LAGGING");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                TagLogger.getInstance("Streaming Media").debug("MEDIA_INFO_VIDEO_RENDERING_START");
                break;
        }
        return false;
    }

    /**
     * Fires once the video set in setupPlayer is ready, so nothing plays before preparation
     * completes.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        progressContainer2.setVisibility(View.GONE);
        videoView.start();
    }
}
