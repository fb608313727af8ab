/*
 * Robolectric tests follow the prayers section. The menu opens four grids, and grid cells start
 * PrayersPlayerActivity or PrayersYouTubePlayerActivity with videoIndex and isEmbedded extras.
 * Each player returns to the grid whose range holds its index: from the boundary checks, 0 to 3
 * for duah, 4 and 5 for surah, 6 to 17 for wudhu and 18 to 22 for obligatory prayers. Some tests
 * create files in the external cache so that a cell counts as downloaded. Intents are compared by
 * the class name of their component through target().
 */
package renrivan.renrivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PrayersTest {

    @Before
    public void setUp() {
        Host.clipsPlay();
    }

    /**
     * Needs an explicit intent; one without a component fails with NullPointerException.
     */
    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Callers choose isEmbedded; the boundary test sets it to true for indices below 10, which
     * agrees with the embedded duah and surah videos and the wudhu intro at 6.
     */
    private static Intent video(Class<? extends Activity> player, int videoIndex, boolean isEmbedded) {
        return new Intent(RuntimeEnvironment.getApplication(), player)
                .putExtra("videoIndex", videoIndex).putExtra("isEmbedded", isEmbedded);
    }

    @Test
    public void menusOpenTheirGridsAndHomeAndBackReturn() {
        // Tile order in the prayers menu is duah, surah, wudhu, obligatory. Home and back on each
        // grid lead to the prayers menu, and on the menu itself they lead to MainActivity with
        // firstTime 1.
        Class<?>[] grids = {PrayersDuahSelectActivity.class, PrayersSurahSelectActivity.class,
                PrayersWudhuSelectActivity.class, PrayersObligatorySelectActivity.class};
        for (int tile = 0; tile < grids.length; tile++) {
            assertEquals(grids[tile].getName(), target(Host.tapCell(PrayersSelectActivity.class, tile)));
            for (Intent menu : Host.homeAndBack(grids[tile].asSubclass(Activity.class))) {
                assertEquals(PrayersSelectActivity.class.getName(), target(menu));
            }
        }
        for (Intent main : Host.homeAndBack(PrayersSelectActivity.class)) {
            assertEquals(MainActivity.class.getName(), target(main));
            assertEquals(1, main.getIntExtra("firstTime", -1));
        }
    }

    @Test
    public void duahAndSurahTilesPlayTheirEmbeddedVideo() {
        // Duah tile 2 keeps index 2, while surah tile 1 becomes index 5, since surah indices start
        // at 4, after the four duah videos.
        Intent duah = Host.tapCell(PrayersDuahSelectActivity.class, 2);
        assertEquals(PrayersPlayerActivity.class.getName(), target(duah));
        assertEquals(2, duah.getIntExtra("videoIndex", -1));
        assertTrue(duah.getBooleanExtra("isEmbedded", false));
        Intent surah = Host.tapCell(PrayersSurahSelectActivity.class, 1);
        assertEquals(5, surah.getIntExtra("videoIndex", -1));
        assertTrue(surah.getBooleanExtra("isEmbedded", false));

        // Clearing the log first means the Played match can come only from this player launch.
        ShadowLog.clear();
        PrayersPlayerActivity player = Robolectric.buildActivity(PrayersPlayerActivity.class, surah).setup().get();
        VideoView view = player.findViewById(R.id.prayer_video_view);
        // The expected path is the package's android.resource address followed by the raw resource
        // id, so the embedded clip plays from the app's own resources.
        assertEquals("android.resource://renrivan.renrivan/" + R.raw.g_tydpmv, shadowOf(view).getVideoPath());
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(log -> log.msg.contains("Played g_tydpmv")));
    }

    @Test
    public void playerReturnsToTheGridOfTheIndexAtEachRangeBoundary() {
        // The first and last index of each range: 5 is the last surah and 6 the first wudhu, so a
        // range test off by one sends one of them to the wrong grid. Home and back must both start
        // the same grid.
        int[] indices = {3, 4, 5, 6, 17, 18, 22};
        Class<?>[] grids = {PrayersDuahSelectActivity.class, PrayersSurahSelectActivity.class,
                PrayersSurahSelectActivity.class, PrayersWudhuSelectActivity.class, PrayersWudhuSelectActivity.class,
                PrayersObligatorySelectActivity.class, PrayersObligatorySelectActivity.class};
        for (int i = 0; i < indices.length; i++) {
            PrayersPlayerActivity player = Robolectric.buildActivity(PrayersPlayerActivity.class,
                    video(PrayersPlayerActivity.class, indices[i], indices[i] < 10)).setup().get();
            Host.tap(player, R.id.btn_home, 1000);
            assertEquals(grids[i].getName(), target(Host.next(player)));
            // A new player is built for the back check, since the home tap leaves the first one.
            player = Robolectric.buildActivity(PrayersPlayerActivity.class,
                    video(PrayersPlayerActivity.class, indices[i], indices[i] < 10)).setup().get();
            player.onBackPressed();
            Host.idle(500);
            assertEquals(grids[i].getName(), target(Host.next(player)));
        }
    }

    @Test
    public void wudhuAndSalahCellsPlayStreamOrPlayTheDownloadByTheCatalog() throws Exception {
        // Wudhu cell 0 maps to index 6 and plays embedded; cell 4 maps to 10 with no file created
        // for it and opens the streaming player.
        Intent embedded = Host.tapCell(PrayersWudhuSelectActivity.class, 0);
        assertEquals(PrayersPlayerActivity.class.getName(), target(embedded));
        assertEquals(6, embedded.getIntExtra("videoIndex", -1));
        assertTrue(embedded.getBooleanExtra("isEmbedded", false));

        Intent stream = Host.tapCell(PrayersWudhuSelectActivity.class, 4);
        assertEquals(PrayersYouTubePlayerActivity.class.getName(), target(stream));
        assertEquals(10, stream.getIntExtra("videoIndex", -1));

        // Creating this file in the external cache makes obligatory cell 0, index 18, count as
        // downloaded, so it opens the local player with isEmbedded false instead of streaming.
        File downloaded = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Yb_G-oIR");
        assertTrue(downloaded.createNewFile());
        Intent play = Host.tapCell(PrayersObligatorySelectActivity.class, 0);
        assertEquals(PrayersPlayerActivity.class.getName(), target(play));
        assertEquals(18, play.getIntExtra("videoIndex", -1));
        assertEquals(false, play.getBooleanExtra("isEmbedded", true));
    }

    @Test
    public void cellsShowNamesThumbnailsAndTheDownloadOrDeleteButton() throws Exception {
        // This cache file makes the sixth wudhu cell show the delete button, while the fifth, with
        // no file, shows the download arrow and the intro has no button.
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "do09aKsR").createNewFile());
        Activity grid = Robolectric.buildActivity(PrayersWudhuSelectActivity.class).setup().get();
        GridView cells = grid.findViewById(R.id.gridView1);
        assertEquals(12, cells.getAdapter().getCount());
        View intro = cells.getAdapter().getView(0, null, cells);
        View step5 = cells.getAdapter().getView(4, null, cells);
        View step6 = cells.getAdapter().getView(5, null, cells);
        assertEquals("INTRO", ((TextView) intro.findViewById(R.id.android_gridview_text)).getText().toString());
        assertNotNull(((ImageView) intro.findViewById(R.id.android_gridview_image)).getDrawable());
        assertEquals(View.GONE, intro.findViewById(R.id.btn_download).getVisibility());
        assertEquals(R.drawable.btn_down_arrow, drawableOf(step5));
        assertEquals(R.drawable.btn_delete, drawableOf(step6));

        // A cell recycled for another position shows that position's label and button.
        View recycled = cells.getAdapter().getView(5, intro, cells);
        assertEquals("STEP 6", ((TextView) recycled.findViewById(R.id.android_gridview_text)).getText().toString());
        assertEquals(R.drawable.btn_delete, drawableOf(recycled));
    }

    /**
     * Resource id the download button's image was made from, which tells the down arrow apart from
     * the delete image.
     */
    private static int drawableOf(View cell) {
        return shadowOf(((ImageView) cell.findViewById(R.id.btn_download)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void streamingLoadsTheRangePlaylistAtTheOffsetIndexAndBackReturns() {
        // Each streamed index maps to an entry in its range's playlist: wudhu 6 gives 1 and 17
        // gives 12, so wudhu subtracts 5; obligatory 18 gives 0 and 22 gives 4, so it subtracts
        // 18.
        int[] indices = {6, 17, 18, 22};
        String[] playlists = {"wudhu_playlist", "wudhu_playlist", "obligatory_playlist", "obligatory_playlist"};
        int[] entries = {1, 12, 0, 4};
        Class<?>[] grids = {PrayersWudhuSelectActivity.class, PrayersWudhuSelectActivity.class,
                PrayersObligatorySelectActivity.class, PrayersObligatorySelectActivity.class};
        for (int i = 0; i < indices.length; i++) {
            PrayersYouTubePlayerActivity player = Robolectric.buildActivity(PrayersYouTubePlayerActivity.class,
                    video(PrayersYouTubePlayerActivity.class, indices[i], false)).setup().get();
            // The test reads playlist and playlistIndex straight from the view.
            YouTubePlayerView view = player.findViewById(R.id.youtube_view);
            assertEquals(playlists[i], view.playlist);
            assertEquals(entries[i], view.playlistIndex);
            // Back must start the grid of the same range, checked with no idle in between.
            player.onBackPressed();
            assertEquals(grids[i].getName(), target(Host.next(player)));
        }
        // Opened without a video, back returns to the prayers menu.
        PrayersYouTubePlayerActivity player = Robolectric.buildActivity(PrayersYouTubePlayerActivity.class).setup().get();
        player.onBackPressed();
        assertEquals(PrayersSelectActivity.class.getName(), target(Host.next(player)));
    }

    @Test
    public void initialisationFailureShowsTheRecoveryDialogOrTheErrorToast() {
        PrayersYouTubePlayerActivity player = Robolectric.buildActivity(PrayersYouTubePlayerActivity.class,
                video(PrayersYouTubePlayerActivity.class, 10, false)).setup().get();
        YouTubePlayerView view = player.findViewById(R.id.youtube_view);
        // SERVICE_MISSING must leave a dialog showing, while DEVELOPER_KEY_INVALID shows a toast
        // whose text ends with the result's name.
        player.onInitializationFailure(view, YouTubeInitializationResult.SERVICE_MISSING);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        player.onInitializationFailure(view, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
        assertEquals("Error initializing YouTube player: DEVELOPER_KEY_INVALID", ShadowToast.getTextOfLatestToast());
    }
}
