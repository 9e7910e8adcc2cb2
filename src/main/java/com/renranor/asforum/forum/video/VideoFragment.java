/*
 * Plays a video in a platform VideoView with a MediaController, starting as soon as setupVideo
 * runs, while the close button removes this fragment. Fields are filled by VideoFragment_ before
 * setupVideo is called.
 */
package com.renranor.asforum.forum.video;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class VideoFragment extends Fragment {

    String videoPath;

    VideoView videoView;

    Button closeButton;

    void setupVideo(){
        videoView.setMediaController(new MediaController(getActivity()));
        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.start();

        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Removes only this fragment, in a new transaction of its own.
                getFragmentManager().beginTransaction().remove(VideoFragment.this).commit();
            }
        });
    }
}
