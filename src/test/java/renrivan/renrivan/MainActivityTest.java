/*
 * Robolectric tests drive MainActivity and two helpers, PermissionsManager and
 * RenrivanMediaPlayer. They check which views show, which intents start, what is logged under the
 * AppEventsLogger tag, and which toasts and dialogs appear. Most tests launch through launch(),
 * which builds the activity through its full setup and calls Host.idle before any assertion. With
 * no extras the menu shows, and with firstTime 0 the start screen shows. Permission tests answer
 * the storage request themselves by calling onRequestPermissionsResult with request code 1. The
 * grant test also starts a local VideoServer and runs AsyncTasks inline, so the file work is done
 * when its checks run.
 */
package renrivan.renrivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import vdn.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Permissions in the exact order the activity must request them, because assertArrayEquals on
     * requestedPermissions fails if the order differs; the grant test passes this same array back
     * to the callback.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        // Runs before each test, so every player and clip check below, such as a player still
        // playing after launch, is made under what Host.clipsPlay sets up.
        Host.clipsPlay();
    }

    /**
     * Builds the activity through create, start and resume with the given intent, which may be
     * null for a launch with no extras, then calls Host.idle(2000) before returning, so each
     * caller's checks come after that step.
     */
    private static MainActivity launch(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Host.idle(2000);
        return main;
    }

    /**
     * True if any entry logged under the AppEventsLogger tag contains the text; entries gather
     * across all launches in one test, so a match may come from an earlier launch in the same
     * test.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(log -> log.msg.contains(message));
    }

    @Test
    public void launchShowsMenuWithoutExtrasAndStartScreenForFirstTimeZero() {
        // With no extras the menu buttons show and the start button is hidden.
        MainActivity menu = launch(null);
        assertTrue(logged("activateApp"));
        assertEquals("1.0.11", ((TextView) menu.findViewById(R.id.build_text)).getText().toString());
        assertTrue(Host.shown(menu.findViewById(R.id.btn_letters)));
        assertTrue(Host.shown(menu.findViewById(R.id.btn_share)));
        assertFalse(Host.shown(menu.findViewById(R.id.btn_start)));

        // firstTime 0 switches to the start screen, where the menu buttons are hidden instead.
        MainActivity start = launch(new Intent().putExtra("firstTime", 0));
        assertTrue(Host.shown(start.findViewById(R.id.btn_start)));
        assertTrue(Host.shown(start.findViewById(R.id.intro_logo)));
        assertFalse(Host.shown(start.findViewById(R.id.btn_letters)));
    }

    @Test
    public void startOpensTheMenuInLandscapeAndTheSmallLogoReturnsToTheStartScreen() {
        MainActivity main = launch(new Intent().putExtra("firstTime", 0));
        // The start button switches the activity to landscape and shows the menu; the small logo
        // reverses both.
        Host.tap(main, R.id.btn_start, 1200);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertTrue(Host.shown(main.findViewById(R.id.btn_numbers)));
        assertFalse(Host.shown(main.findViewById(R.id.btn_start)));
        Host.tap(main, R.id.small_logo, 1200);
        assertTrue(Host.shown(main.findViewById(R.id.btn_start)));
        assertFalse(Host.shown(main.findViewById(R.id.btn_numbers)));
    }

    @Test
    public void aboutShowsTheBoardAndCloseShutsIt() {
        MainActivity main = launch(null);
        Host.tap(main, R.id.btn_about, 800);
        for (int id : new int[] {R.id.about_board, R.id.about_logo, R.id.about_sponsors, R.id.about_text, R.id.btn_board_close}) {
            assertTrue(Host.shown(main.findViewById(id)));
        }
        // getCreatedFromResId gives the drawable resource the background was made from, so this
        // proves which sponsors image was set.
        assertEquals(R.drawable.word_sponsors, shadowOf(main.findViewById(R.id.about_sponsors).getBackground()).getCreatedFromResId());
        assertFalse(Host.shown(main.findViewById(R.id.btn_letters)));
        Host.tap(main, R.id.btn_board_close, 1200);
        assertFalse(Host.shown(main.findViewById(R.id.about_board)));
        assertFalse(Host.shown(main.findViewById(R.id.btn_board_close)));
        assertTrue(Host.shown(main.findViewById(R.id.btn_letters)));
    }

    @Test
    public void shareSendsTheTextAndRateOpensTheMarket() {
        MainActivity main = launch(null);
        Host.tap(main, R.id.btn_share, 100);
        Intent share = Host.next(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out Ta'allam"));
        Host.tap(main, R.id.btn_rate, 100);
        Intent rate = Host.next(main);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // With nothing registered to check against, the rate button's intent uses the market
        // scheme.
        assertEquals("market://details?id=com.example.kidsapp", rate.getDataString());

        // A device with a browser but no store opens the store's web page.
        Application app = RuntimeEnvironment.getApplication();
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents
        // nothing resolves, so the market intent now fails and the activity falls back to the
        // https address, which the browser registered below can handle.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        Host.tap(main, R.id.btn_rate, 100);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.kidsapp", Host.next(main).getDataString());
    }

    @Test
    public void eachResumePlaysTheIntroWithNewPlayersAndReleasesTheOldOnes() {
        // Built without launch() so the controller can be paused and resumed; the players are read
        // by field name through Host.player.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MediaPlayer intro = Host.player(controller.get(), "mediaPlayer");
        MediaPlayer bubble = Host.player(controller.get(), "mediaPlayer_ArrowBubble");
        // One pause and resume must release both first players and leave a new intro player
        // playing in the same field.
        controller.pause().resume();
        assertTrue(Host.released(intro));
        assertTrue(Host.released(bubble));
        assertTrue(Host.player(controller.get(), "mediaPlayer").isPlaying());
    }

    @Test
    public void menuButtonsLogTheirEventAndOpenTheirGrid() {
        int[] buttons = {R.id.btn_letters, R.id.btn_numbers, R.id.btn_prayers};
        String[] events = {"Accessed Letters Menu", "Accessed Numbers Menu", "Accessed Prayers Menu"};
        Class<?>[] grids = {LettersSelectActivity.class, NumbersSelectActivity.class, PrayersSelectActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh launch for each button, since each tap finishes the activity it was made on.
            MainActivity main = launch(null);
            Host.tap(main, buttons[i], 600);
            assertTrue(logged(events[i]));
            assertTrue(main.isFinishing());
            assertEquals(grids[i].getName(), Host.next(main).getComponent().getClassName());
        }
    }

    @Test
    public void thePermissionDialogAsksForStorageAndComesBackWhenCancelled() {
        MainActivity main = launch(null);
        // The storage dialog appears on launch without any tap; cancelling it must bring up a
        // different dialog instance that is showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Request Permissions", shadowOf(dialog).getTitle().toString());
        dialog.cancel();
        Host.idle(100);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        // Confirming the dialog makes the system request with request code 1.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void grantingMakesTheFolderFetchesAndCopiesTheCatalogAndDeletesTheOldFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.fetchesEnd();
        // Serves the files under stubs/vdn at the address held in the app's vdn_url string, which
        // is where the catalog compared below comes from.
        HttpServer server = VideoServer.start(new File("stubs/vdn"), app.getString(R.string.vdn_url));
        // Runs each AsyncTask on the calling thread, so the folder cleanup and file copies have
        // finished when onRequestPermissionsResult returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File folder = new File(Environment.getExternalStorageDirectory(), "renrivan");
        folder.mkdirs();
        // A file left in the renrivan folder on external storage; after the grant it must be gone,
        // while the fetched catalog sits in that same folder.
        assertTrue(new File(folder, "old").createNewFile());

        MainActivity main = launch(null);
        // Also grants the permissions in the shadow application, so any permission check the
        // activity makes during the callback sees them as granted.
        shadowOf(app).grantPermissions(STORAGE);
        main.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowToast.showedToast("Thanks!"));
        assertFalse(new File(folder, "old").exists());
        String embedded = new String(Files.readAllBytes(new File("src/main/assets/renrivan.json").toPath()), StandardCharsets.UTF_8);
        String copied = new String(Files.readAllBytes(new File(app.getExternalCacheDir(), "renrivan.json").toPath()), StandardCharsets.UTF_8);
        // The bundled asset and its copy in the external cache are compared after parsing, so
        // whitespace differences between them don't fail the test; the fetched catalog, by
        // contrast, must match the stub byte for byte.
        assertEquals(new JSONObject(embedded).toString(), new JSONObject(copied).toString());
        assertArrayEquals(Files.readAllBytes(new File("stubs/vdn/catalog/renrivan.json").toPath()),
                Files.readAllBytes(new File(folder, "renrivan.json").toPath()));
        server.stop(0);
    }

    @Test
    public void aDenialOrAnEmptyResultToastsDeniedAndAsksAgain() {
        MainActivity main = launch(null);
        // A denied result and an empty grant array both count as denial: each must toast Denied!
        // and open a new request dialog, checked against the dialog that was showing before that
        // call.
        for (int[] result : new int[][] {{PackageManager.PERMISSION_DENIED}, {}}) {
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            main.onRequestPermissionsResult(1, STORAGE, result);
            assertEquals("Denied!", ShadowToast.getTextOfLatestToast());
            assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
            assertEquals("Request Permissions", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
    }

    @Test
    public void permissionsManagerToastsOnlyForItsRequestCode() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionsManager permissions = new PermissionsManager();
        // The manager reacts only to request code 1: code 2 leaves no toast at all, a granted code
        // 1 toasts Thanks!, and an empty array under code 1 toasts Denied!.
        permissions.onRequestPermissionResultWrapper(app, 2, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getLatestToast());
        permissions.onRequestPermissionResultWrapper(app, 1, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Thanks!", ShadowToast.getTextOfLatestToast());
        permissions.onRequestPermissionResultWrapper(app, 1, new int[] {});
        assertEquals("Denied!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mediaPlayerPlaysAnAssetClipOnItsThreadOrShowsOoops() throws Exception {
        MainActivity main = launch(null);
        // RenrivanMediaPlayer runs as a Thread; once start and join have returned, its mediaPlayer
        // field must be playing the asset clip.
        RenrivanMediaPlayer clip = new RenrivanMediaPlayer(main, "letters/letter_teacher.wav");
        clip.start();
        clip.join();
        assertTrue(Host.player(clip, "mediaPlayer").isPlaying());

        // After Host.idle(400) the same player must have been released.
        Host.idle(400);
        assertTrue(Host.released(Host.player(clip, "mediaPlayer")));

        // For an asset that does not exist, the constructor already shows the Ooops! dialog before
        // the thread starts.
        RenrivanMediaPlayer missing = new RenrivanMediaPlayer(main, "letters/missing.wav");
        assertEquals("Ooops!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Its thread fails too, and shows that on the UI thread instead of ending the app.
        List<Throwable> crashes = new ArrayList<>();
        // The handler collects anything that escapes run; the list must stay empty, and the dialog
        // whose message names NullPointerException must appear after Host.idle(100).
        missing.setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        missing.start();
        missing.join();
        Host.idle(100);
        assertEquals("[]", crashes.toString());
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("NullPointerException"));
    }
}
