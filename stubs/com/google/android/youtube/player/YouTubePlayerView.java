// Stand-in for the YouTube Android Player API: the player view. It refuses an empty developer
// key, as the real service does; otherwise it hands back a player that records the playlist and
// index it was asked to load, where the real one would stream them.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

    public String playlist;
    public int playlistIndex = -1;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        if (developerKey == null || developerKey.isEmpty()) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            return;
        }
        // Calls back before initialize returns; the real view answers asynchronously.
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            @Override
            public void loadPlaylist(String playlistId, int startIndex, int timeMillis) {
                Log.i("YouTubePlayer", "loadPlaylist " + playlistId + " " + startIndex + " " + timeMillis);
                playlist = playlistId;
                playlistIndex = startIndex;
            }
        }, false);
    }
}
