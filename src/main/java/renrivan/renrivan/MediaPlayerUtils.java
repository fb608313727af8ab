/*
 * Collects media players in a stack through chained add calls; releaseAll pops them, last added
 * first, and for each non-null one turns off looping, stops it if playing, resets and releases it.
 */
package renrivan.renrivan;

import android.media.MediaPlayer;

import java.util.Stack;

public class MediaPlayerUtils {

    private Stack<MediaPlayer> mediaPlayers;

    public MediaPlayerUtils() {
        mediaPlayers = new Stack<>();
    }

    public MediaPlayerUtils add(MediaPlayer m){
        mediaPlayers.push(m);
        return this;
    }

    public MediaPlayerUtils collect(){
        return this;
    }

    public void releaseAll(){
        while(!mediaPlayers.isEmpty())
            _release(mediaPlayers.pop());
    }

    private void _release(MediaPlayer m){
        if(m != null) {
            if(m.isLooping()) m.setLooping(false);
            if(m.isPlaying()) m.stop();
            m.reset();
            m.release();
        }
    }
}
