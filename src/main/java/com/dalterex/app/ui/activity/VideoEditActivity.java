package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.widget.VideoView;

import com.dalterex.app.ui.activity.abs.BaseActivity;

/** Shows the video to edit (extras key_src_video_path, key_video_duration in ms), playing it once. */
public class VideoEditActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoPath(getIntent().getStringExtra("key_src_video_path"));
        videoView.start();
    }
}
