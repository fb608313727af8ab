package renrivan.renrivan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** What the tests need of the host: clips that play for 300 ms, taps, and time passing. */
final class Host {

    private Host() {
    }

    static void clipsPlay() {
        // Every data source reports a 300 ms duration and no preparation delay, so clips prepare
        // at once and end after 300 ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Lets the main looper run until the condition holds, for work on other threads. */
    static void until(java.util.function.BooleanSupplier condition) {
        // Runs up to 200 rounds of 50 ms looper time and 20 ms real sleep: 10 s of looper time and
        // about 4 s real. The sleep gives background threads time to progress.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a condition met in the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static void tap(Activity activity, int id, long millis) {
        activity.findViewById(id).performClick();
        idle(millis);
    }

    /** Taps a grid cell and returns the screen it opens. */
    static Intent tapCell(Class<? extends Activity> gridClass, int position) {
        Activity grid = Robolectric.buildActivity(gridClass).setup().get();
        GridView cells = grid.findViewById(R.id.gridView1);
        cells.performItemClick(cells.getAdapter().getView(position, null, cells), position, 0);
        idle(700);
        return next(grid);
    }

    static int cellCount(Class<? extends Activity> gridClass) {
        GridView cells = Robolectric.buildActivity(gridClass).setup().get().findViewById(R.id.gridView1);
        return cells.getAdapter().getCount();
    }

    /** Taps home on one copy of the screen and presses back on another; returns what each opens. */
    static Intent[] homeAndBack(Class<? extends Activity> screen) {
        // Separate instances, so each press starts from a fresh screen.
        Activity home = Robolectric.buildActivity(screen).setup().get();
        tap(home, R.id.btn_home, 500);
        Intent byHome = next(home);
        Activity back = Robolectric.buildActivity(screen).setup().get();
        back.onBackPressed();
        idle(500);
        return new Intent[] {byHome, next(back)};
    }

    /**
     * The grids queue catalog fetches that no test waits for; lets them end before a test starts a
     * server. AsyncTask runs them one at a time, so a task queued behind them runs once they have.
     */
    static void fetchesEnd() {
        java.util.concurrent.CountDownLatch behind = new java.util.concurrent.CountDownLatch(1);
        // This runs only after every task queued on the serial executor before it.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(behind::countDown);
        until(() -> behind.getCount() == 0);
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** A player that a screen or view keeps in the named field. */
    static android.media.MediaPlayer player(Object owner, String field) {
        try {
            // getDeclaredField sees only fields declared by the owner's own class, not its
            // superclasses.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return (android.media.MediaPlayer) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Makes a player fail, as a device's does, when it is used in a state that forbids it. */
    static android.media.MediaPlayer strict(android.media.MediaPlayer player) {
        // With ASSERT, a call made in a state the player forbids fails instead of being ignored.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        return player;
    }

    static boolean released(android.media.MediaPlayer player) {
        // END is the state a player reaches once released.
        return shadowOf(player).getState() == ShadowMediaPlayer.State.END;
    }
}
