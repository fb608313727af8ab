/*
 * Plays one video of a YouTube playlist chosen from the videoIndex extra, and on back opens the
 * menu that index belongs to. onCreate compares the index with the duah, surah, wudhu and
 * obligatory start indexes from resources to pick the back target, the playlist, a base index to
 * subtract and an offset to add; only the wudhu and obligatory ranges set a playlist. Once the
 * player view initializes, onInitializationSuccess loads that playlist at the computed position,
 * and a recoverable failure shows a dialog whose result re-runs initialization.
 */
package renrivan.renrivan;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;

public class PrayersYouTubePlayerActivity extends YouTubeBaseActivity implements OnInitializedListener {

    private static final int RECOVERY_REQUEST = 1;
    private YouTubePlayerView youTubeView;
    private String YOUTUBE_API_KEY;
    private int pos;
    private int posOffset;
    private int posRestorer;
    private String playlist;
    /**
     * Back target kept when no extras arrive or the index matches no range.
     */
    private Class prevActivity = PrayersSelectActivity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayers_you_tube_player);

        YOUTUBE_API_KEY = getApplicationContext().getResources().getString(R.string.youtube_api_key);

        Bundle bPlayerExtras = getIntent().getExtras();
        pos = -1;
        if(bPlayerExtras != null) {
            pos = bPlayerExtras.getInt("videoIndex");
            Resources res = getApplicationContext().getResources();
            // Ranges are tested in ascending order, so each branch covers indexes from the
            // previous start up to, but not including, its own start.
            if(pos < res.getInteger(R.integer.duah_start_index)){
                prevActivity = PrayersDuahSelectActivity.class;
                posRestorer = 0;
            } else if(pos < res.getInteger(R.integer.surah_start_index)) {
                prevActivity = PrayersSurahSelectActivity.class;
                posRestorer = res.getInteger(R.integer.duah_start_index);
            } else if(pos < res.getInteger(R.integer.wudhu_start_index)) {
                prevActivity = PrayersWudhuSelectActivity.class;
                posRestorer = res.getInteger(R.integer.surah_start_index);
                playlist = getApplicationContext().getResources().getString(R.string.wudhu_playlist);
                // Example: the wudhu grid cell at position 3 arrives as surah_start_index + 3 and
                // plays playlist item 3 + 1 = 4.
                posOffset = 1;
            } else if(pos < res.getInteger(R.integer.obligatory_start_index)) {
                prevActivity = PrayersObligatorySelectActivity.class;
                posRestorer = res.getInteger(R.integer.wudhu_start_index);
                playlist = getApplicationContext().getResources().getString(R.string.obligatory_playlist);
                posOffset = 0;
            }
        } else {
            // Without extras back returns to the prayers menu.
            new RenrivanDialogBox(this, "Sad.", "Ooops!");
        }

        youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        youTubeView.initialize(YOUTUBE_API_KEY, this);
    }

    @Override
    public void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps its own state, so the playlist is loaded only on a fresh start;
        // the last argument is the start time in milliseconds.
        if (!wasRestored) {
            int posForPlaylist = pos + posOffset - posRestorer;
            player.loadPlaylist(playlist, posForPlaylist, 0);
        }
    }

    @Override
    public void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason) {
        // Recoverable errors show the library's dialog, whose outcome comes back to
        // onActivityResult under RECOVERY_REQUEST.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_REQUEST).show();
        } else {
            String error = String.format(getString(R.string.player_error), errorReason.toString());
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_REQUEST) {
            // Retry initialization if user performed a recovery action
            getYouTubePlayerProvider().initialize(YOUTUBE_API_KEY, this);
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }

    /**
     * Finishes and opens the menu chosen in onCreate rather than going back through the activity
     * stack.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
        Intent aPrayerActivity = new Intent(getApplicationContext(), prevActivity);
        startActivity(aPrayerActivity);
    }
}
