/*
 * Plays a URL in a JCVideoPlayerStandard and shows a 960x540 frame from the video as its
 * thumbnail. setupPlayer configures the player, starts thumbnail loading and installs
 * VideoEventLogger; the frame is stored in thumbnail and reaches the main thread through handler
 * message 1001.
 */
package com.renranor.asforum.forum.video;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.bumptech.glide.util.Util;
import com.renranor.asforum.base.BaseFragment;
import com.renranor.asforum.emoji.VideoFrameUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.androidannotations.api.BackgroundExecutor;

public class VideoFragment2 extends BaseFragment {

    String videoUrl;

    JCVideoPlayerStandard videoPlayer;


    Bitmap thumbnail;
    /**
     * Set in onDestroy so a late 1001 message does not touch the player.
     */
    private boolean destroyed;

    @Override
    protected void onRefresh() {
    }

    void setupPlayer(){
        videoPlayer.setUp(videoUrl, 0, "");
        loadThumbnail(videoUrl, 960, 540);
        // A static setter, so the logger is set on the JCVideoPlayer class rather than on this
        // player alone.
        JCVideoPlayer.setJcUserAction(new VideoEventLogger());
    }

    void loadThumbnail(String videoUrl, int width, int height){
        thumbnail = VideoFrameUtil.extractFrame(videoUrl, width, height);
        // Only a signal is sent; the bitmap travels through the shared thumbnail field.
        handler.sendEmptyMessage(1001);
    }

    // Message 1001: the thumbnail has been loaded and can be shown on the player
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(Util.isOnMainThread() && !destroyed && videoPlayer != null)
                videoPlayer.thumbImageView.setImageBitmap(thumbnail);
        }
    };

    @Override
    public void onDestroy() {
        destroyed = true;
        // Pending 1001 messages are dropped and running thumbnail tasks are cancelled with
        // interruption.
        handler.removeMessages(1001);
        BackgroundExecutor.cancelAll("getVideoThumbnail", true);
        BackgroundExecutor.cancelAll("setVideoThumbnail", true);
        super.onDestroy();
    }
}
