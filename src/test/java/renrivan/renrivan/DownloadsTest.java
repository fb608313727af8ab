/*
 * Drives the video grids, the player, the catalog fetch, bulk downloads and encryption under
 * Robolectric against a local HTTP server that serves a temporary folder at the app's vdn_url.
 * Each test places encrypted videos in that folder with serve, taps cells through tapButton and
 * waits with Host.until for the work the app does on other threads. Downloads are checked in the
 * external cache, decrypted copies in the private cache, and queued bulk downloads through the
 * DownloadManager shadow.
 */
package renrivan.renrivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.SecretKey;

import vdn.VideoServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    /**
     * The plain bytes every served video decrypts back to; decrypted copies are compared with them
     * byte for byte.
     */
    private static final byte[] VIDEO = "a video the test encrypts itself".getBytes(StandardCharsets.UTF_8);
    private Application app;
    /**
     * Root the server serves: catalog/ holds the catalog JSON and renrivan/ the encrypted videos.
     */
    private File served;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        Host.clipsPlay();
        // Without this, a fetch still queued from an earlier test's grid could run against the
        // server started below.
        Host.fetchesEnd();
        app = RuntimeEnvironment.getApplication();
        served = Files.createTempDirectory("vdn").toFile();
        new File(served, "catalog").mkdirs();
        new File(served, "renrivan").mkdirs();
        // The bundled catalog asset is what the server hands out, so fetches here store the same
        // entries the app ships with.
        Files.copy(new File("src/main/assets/renrivan.json").toPath(), new File(served, "catalog/renrivan.json").toPath());
        server = VideoServer.start(served, app.getString(R.string.vdn_url));
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Serves the video of a catalog entry, encrypted with its key from the app's key store. */
    private void serve(String alias, String file) throws Exception {
        File plain = new File(served, "plain");
        Files.write(plain.toPath(), VIDEO);
        Encryption encryption = new Encryption(app, alias);
        // The key is taken through decryptPrepare, the call the decrypting side makes for this
        // alias, so the file decrypts back to VIDEO when the app plays it.
        encryption.encrypt(encryption.decryptPrepare(), plain, new File(served, "renrivan/" + file));
    }

    /**
     * Downloads land in the app's external cache under the served file name.
     */
    private File cached(String name) {
        return new File(app.getExternalCacheDir(), name);
    }

    /** Decrypted copies stay in the app's private cache. */
    private File decrypted(String name) {
        return new File(app.getCacheDir(), name);
    }

    /**
     * Asks the adapter for a fresh view of the cell and clicks the download button inside it. Only
     * the button's handler runs, not the cell's item click. Half a second of main looper time then
     * lets a dialog or prompt appear.
     */
    private <T extends android.app.Activity> T tapButton(Class<T> gridClass, int position) {
        T grid = Robolectric.buildActivity(gridClass).setup().get();
        GridView cells = grid.findViewById(R.id.gridView1);
        cells.getAdapter().getView(position, null, cells).findViewById(R.id.btn_download).performClick();
        Host.idle(500);
        return grid;
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs the work the button's listener posts to the main looper.
        Host.idle(100);
    }

    @Test
    public void downloadButtonFetchesTheVideoAndThePlayerDecryptsItThenDeletesTheCopy() throws Exception {
        // With the write permission already granted, the button downloads at once instead of
        // asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        serve("wudhu_step5", "2Jr1unCd");
        PrayersWudhuSelectActivity grid = tapButton(PrayersWudhuSelectActivity.class, 4);
        // The progress dialog is up while the download runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Host.until(() -> shadowOf(grid).peekNextStartedActivity() != null);
        Intent play = Host.next(grid);
        assertEquals(PrayersPlayerActivity.class.getName(), play.getComponent().getClassName());
        // Cell 4 of the Wudhu grid maps to videoIndex 10. In later tests cell 5 gives 11 and cell
        // 6 gives 12.
        assertEquals(10, play.getIntExtra("videoIndex", -1));
        // Equal lengths show the whole encrypted file was written to the external cache.
        assertEquals(new File(served, "renrivan/2Jr1unCd").length(), cached("2Jr1unCd").length());

        PrayersPlayerActivity player = Robolectric.buildActivity(PrayersPlayerActivity.class, play).setup().get();
        // Opening the player decrypts into the private cache under the file name plus "_". No
        // decrypted copy is left in the external cache, and the video view plays the private copy.
        assertArrayEquals(VIDEO, Files.readAllBytes(decrypted("2Jr1unCd_").toPath()));
        assertFalse(cached("2Jr1unCd_").exists());
        assertEquals(decrypted("2Jr1unCd_").getPath(), shadowOf((android.widget.VideoView) player.findViewById(R.id.prayer_video_view)).getVideoPath());
        player.onBackPressed();
        Host.idle(500);
        // Back, once the looper has run, deletes the decrypted copy and returns to the grid.
        assertFalse(decrypted("2Jr1unCd_").exists());
        assertEquals(PrayersWudhuSelectActivity.class.getName(), Host.next(player).getComponent().getClassName());

        // Left another way, as by the home key and the system ending it, the copy goes too.
        org.robolectric.android.controller.ActivityController<PrayersPlayerActivity> left =
                Robolectric.buildActivity(PrayersPlayerActivity.class, play).setup();
        // A second player built from the same intent decrypts again.
        assertTrue(decrypted("2Jr1unCd_").exists());
        left.pause().stop().destroy();
        // Pausing, stopping and destroying without back also deletes the copy.
        assertFalse(decrypted("2Jr1unCd_").exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFailedDownloadShowsTheErrorLeavesNoFileAndTryAgainDownloadsItOnceServed() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // On a device an exception left on the download thread ends the app.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler ends = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions from any thread are recorded instead of ending the run, so the check at the
        // end can report them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        CountDownLatch dialogShown = new CountDownLatch(1);
        // This handler holds the answer until the title has been checked, so the failure cannot
        // change the dialog before that. It then answers 404 with a response length of -1, which
        // HttpServer takes as no body.
        server.createContext("/renrivan/do09aKsR", exchange -> {
            try {
                dialogShown.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        PrayersWudhuSelectActivity grid = tapButton(PrayersWudhuSelectActivity.class, 5);
        Dialog failed = ShadowDialog.getLatestDialog();
        TextView title = failed.findViewById(R.id.tv1);
        assertEquals("Downloading Wudhu STEP 6", title.getText().toString());
        // All the title's lines must fit in the view's height, so the title is not cut off.
        assertTrue(title.getLineCount() * title.getLineHeight() <= title.getHeight());
        dialogShown.countDown();
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The 404 surfaces as a toast that starts with the IOException's name.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error : IOException"));
        Button retry = failed.findViewById(R.id.btn_cancel_download);
        // On failure the cancel button becomes TRY AGAIN, and no partial file is left in the
        // external cache.
        Host.until(() -> "TRY AGAIN".contentEquals(retry.getText()));
        assertFalse(cached("do09aKsR").exists());

        // Once the blocking context is removed, the server's own handler serves the file that
        // serve writes next.
        server.removeContext("/renrivan/do09aKsR");
        serve("wudhu_step6", "do09aKsR");
        // Retrying from the same dialog downloads the file and opens the player.
        retry.performClick();
        Host.until(() -> shadowOf(grid).peekNextStartedActivity() != null);
        assertEquals(11, Host.next(grid).getIntExtra("videoIndex", -1));
        // The old handler is restored before the assertion, so a failure there does not leave the
        // recording handler for other tests.
        Thread.setDefaultUncaughtExceptionHandler(ends);
        // An empty list prints as "[]". Comparing strings puts any recorded exceptions into the
        // failure message.
        assertEquals("[]", crashes.toString());

        // A failed Salah download leaves no file that the grid would take as downloaded.
        tapButton(PrayersObligatorySelectActivity.class, 1);
        // Nothing was served for vb0y7Krs, so the error toast names that file, and no file is left
        // that the grid would show as downloaded.
        Host.until(() -> ShadowToast.getTextOfLatestToast().contains("vb0y7Krs"));
        assertFalse(cached("vb0y7Krs").exists());
        Dialog progress = ShadowDialog.getLatestDialog();
        // Cancel on the still-open progress dialog closes it and toasts the cancellation.
        progress.findViewById(R.id.btn_cancel_download).performClick();
        Host.idle(100);
        assertFalse(progress.isShowing());
        assertEquals("Download cancelled.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkThePromptOffersToTryAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        serve("salah_third", "L0zGDhc5");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The current network info is kept for restoring later. Setting null makes the app see no
        // active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapButton(PrayersObligatorySelectActivity.class, 2);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Can't download.", shadowOf(prompt).getTitle().toString());
        // The prompt takes the place of the download, and nothing is written.
        assertFalse(cached("L0zGDhc5").exists());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, the positive button tries again and the download runs to the
        // served file's full length.
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        Host.until(() -> cached("L0zGDhc5").length() == new File(served, "renrivan/L0zGDhc5").length());
    }

    @Test
    public void withoutPermissionTheButtonAsksAndTheGrantGoesOn() throws Exception {
        // No permission is granted in this test, so the tap asks first.
        serve("wudhu_step7", "NQEuFVDV");
        PrayersWudhuSelectActivity grid = tapButton(PrayersWudhuSelectActivity.class, 6);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Request Permissions", shadowOf(ask).getTitle().toString());
        click(ask, DialogInterface.BUTTON_POSITIVE);
        // The positive button requests the permission with request code 1, the code the grant
        // below answers with.
        assertEquals(1, shadowOf(grid).getLastRequestedPermission().requestCode);
        // Drains any started activity, so the wait below sees only the launch that follows the
        // grant.
        Host.next(grid);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The result is delivered by calling the callback directly with the same code. The grid
        // then downloads and opens the player with videoIndex 12.
        grid.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Host.until(() -> shadowOf(grid).peekNextStartedActivity() != null);
        assertEquals(12, Host.next(grid).getIntExtra("videoIndex", -1));
    }

    @Test
    public void aDownloadedVideosButtonAsksAndDeletesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An empty file under the video's name is enough for the grid to treat cell 7 as
        // downloaded, so its button asks to delete instead of downloading.
        assertTrue(cached("T9PYJB9y").createNewFile());
        tapButton(PrayersWudhuSelectActivity.class, 7);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Wudhu STEP 8", shadowOf(ask).getTitle().toString());
        click(ask, DialogInterface.BUTTON_POSITIVE);
        assertFalse(cached("T9PYJB9y").exists());
        assertEquals("Delete done.", ShadowToast.getTextOfLatestToast());
        // A fresh grid re-reads the cache, and cell 7's button shows the down arrow again, the
        // not-downloaded state.
        PrayersWudhuSelectActivity grid = Robolectric.buildActivity(PrayersWudhuSelectActivity.class).setup().get();
        GridView cells = grid.findViewById(R.id.gridView1);
        android.widget.ImageView button = cells.getAdapter().getView(7, null, cells).findViewById(R.id.btn_download);
        assertEquals(R.drawable.btn_down_arrow, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    /**
     * The path JSONFetcher writes the catalog to, under renrivan/ on external storage.
     */
    private File storedCatalog() {
        return new File(Environment.getExternalStorageDirectory(), "renrivan/renrivan.json");
    }

    /**
     * Collects the ID of every DownloadManager entry in the order the query returns them.
     * Try-with-resources closes the cursor.
     */
    private List<Long> queued() {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
        }
        return ids;
    }

    /**
     * Reads a queued request's URI through the Robolectric shadows of the DownloadManager and of
     * the request.
     */
    private String queuedUri(long id) {
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString();
    }

    @Test
    public void catalogIsFetchedAndBulkDownloadsNotifyWhenTheLastEnds() throws Exception {
        JSONVidsReader.fetchJSON(app);
        // The fetch runs in the background, so the test waits until the catalog file appears.
        Host.until(() -> storedCatalog().exists());
        VDNManager manager = new VDNManager(app);
        // Each updateVids(index) queues one video. Index 10 is 2Jr1unCd and index 18 is Yb_G-oIR,
        // in queue order.
        manager.updateVids(10);
        manager.updateVids(18);
        List<Long> ids = queued();
        assertEquals(2, ids.size());
        assertEquals(app.getString(R.string.vdn_url) + "renrivan/2Jr1unCd", queuedUri(ids.get(0)));
        assertEquals(app.getString(R.string.vdn_url) + "renrivan/Yb_G-oIR", queuedUri(ids.get(1)));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.getDownloadCompletionListener().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, ids.get(1)));
        // The second download ends first, and notification 455 is not posted while the other one
        // is still outstanding.
        assertNull(shadowOf(notifications).getNotification(455));
        manager.getDownloadCompletionListener().onReceive(app, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, ids.get(0)));
        // Only when the last queued download completes is the notification posted.
        assertEquals("All Downloads completed",
                shadowOf(shadowOf(notifications).getNotification(455)).getContentText().toString());

        // updateVids() with no index queues the catalog's whole list: 23 more on top of the 2
        // already queued.
        manager.updateVids();
        assertEquals(2 + 23, queued().size());
    }

    @Test
    public void aFailedFetchKeepsTheStoredCatalogAndBulkDownloadsSkipNamesLeavingTheFolder() throws Exception {
        storedCatalog().getParentFile().mkdirs();
        // A stored catalog with one entry whose file name climbs out of the folder and one
        // ordinary entry.
        String kept = "{\"0\":{\"file\":\"../escape\"},\"1\":{\"file\":\"kept\"}}";
        Files.write(storedCatalog().toPath(), kept.getBytes(StandardCharsets.UTF_8));
        new File(served, "catalog/renrivan.json").delete();
        // With the server's catalog gone, the fetch gets a non-200 answer and returns false before
        // writing anything. get() waits for the AsyncTask's result.
        assertFalse(new JSONFetcher(app).execute(app.getString(R.string.vdn_url) + "catalog/").get());
        assertEquals(kept, new String(Files.readAllBytes(storedCatalog().toPath()), StandardCharsets.UTF_8));

        // Bulk download from the kept catalog queues only "kept" and skips "../escape".
        new VDNManager(app).updateVids();
        List<Long> ids = queued();
        assertEquals(1, ids.size());
        assertEquals(app.getString(R.string.vdn_url) + "renrivan/kept", queuedUri(ids.get(0)));
    }

    @Test
    public void withoutAReadableStoredCatalogTheEmbeddedOneServes() throws Exception {
        // First launch: the fetch has not stored the catalog yet when the manager reads it.
        new File(served, "catalog/renrivan.json").delete();
        // With no catalog on the server or in storage, the manager falls back to the embedded one,
        // which also maps index 10 to 2Jr1unCd.
        storedCatalog().delete();
        new VDNManager(app).updateVids(10);
        assertEquals(app.getString(R.string.vdn_url) + "renrivan/2Jr1unCd", queuedUri(queued().get(0)));

        storedCatalog().getParentFile().mkdirs();
        // A truncated JSON document serves as an unreadable stored catalog.
        Files.write(storedCatalog().toPath(), "{\"6\": {\"file\"".getBytes(StandardCharsets.UTF_8));
        Intent embedded = Host.tapCell(PrayersWudhuSelectActivity.class, 0);
        assertEquals(PrayersPlayerActivity.class.getName(), embedded.getComponent().getClassName());
        // The grid still opens the player, with isEmbedded set, from the embedded catalog.
        assertTrue(embedded.getBooleanExtra("isEmbedded", false));
    }

    @Test
    public void encryptingWithANewKeyRoundTripsThroughTheDecryptPath() throws Exception {
        File plain = cached("plain");
        Files.write(plain.toPath(), VIDEO);
        // The alias has no key yet, so encryptPrepare makes one and stores it.
        Encryption encryption = new Encryption(app, "new_alias");
        SecretKey key = encryption.encryptPrepare();
        encryption.encrypt(key, plain, cached("encrypted"));
        // The encrypted bytes differ from the plain ones.
        assertFalse(java.util.Arrays.equals(VIDEO, Files.readAllBytes(cached("encrypted").toPath())));

        // A second Encryption for the same alias reads the key back from the stored key store, and
        // run decrypts the file into the private cache.
        new Encryption(app, "new_alias").run(cached("encrypted").getPath());
        // The decrypted copy is named by the first 8 characters of the alias's hash file name,
        // plus "_".
        String hash = encryption.generateHashFileName("new_alias").substring(0, 8);
        assertArrayEquals(VIDEO, Files.readAllBytes(decrypted(hash + "_").toPath()));
        // The key store, with the new key, is kept in the app's private files.
        assertTrue(new File(app.getFilesDir(), "ks").exists());
        // The key store is not written to the external cache.
        assertFalse(cached("ks").exists());
    }
}
