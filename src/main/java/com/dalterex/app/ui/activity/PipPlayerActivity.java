package com.dalterex.app.ui.activity;

/** Plays the album's picture-in-picture videos (from = 4). */
public class PipPlayerActivity extends LocalVideoPlayerActivity {
}
