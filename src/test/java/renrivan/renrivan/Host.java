package renrivan.renrivan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the tests need of the host: clips that play for 300 ms, taps, and time passing. */
final class Host {

    private Host() {
    }

    static void clipsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static void tap(Activity activity, int id, long millis) {
        activity.findViewById(id).performClick();
        idle(millis);
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
