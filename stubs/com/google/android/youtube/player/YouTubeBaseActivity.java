// Stand-in for the YouTube Android Player API (its host program, the YouTube app, can't be had
// here): the activity that a YouTubePlayerView lives in.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
