/*
 * Plays one audio clip from the app's assets on a background thread. The constructor opens the
 * asset and creates a player, then run() hands the asset's descriptor, offset and length to the
 * player, prepares it and starts playback. Callers start() the thread so the blocking prepare()
 * stays off the UI thread, and failures surface as a dialog.
 */
package renrivan.renrivan;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class RenrivanMediaPlayer extends Thread {

    private String filePath;
    private Activity currentActivity;
    private AssetFileDescriptor assetFileDescriptor;

    private MediaPlayer mediaPlayer;


    public RenrivanMediaPlayer(Activity currentActivity, String filePath){


        try {
            this.filePath = filePath;
            this.currentActivity = currentActivity;
            // openFd returns a descriptor into the packaged file, so run() must pass the start
            // offset and length to reach just this clip's bytes.
            this.assetFileDescriptor = this.currentActivity.getAssets().openFd(this.filePath);

            this.mediaPlayer = new MediaPlayer();
        } catch (Exception e){
            new RenrivanDialogBox(this.currentActivity, e.toString(), "Ooops!");
        }
    }

    @Override
    public void run() {



        try {
            this.mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            // The player is released once the clip has played.
            this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();

        } catch (final Exception e){
            // A dialog is shown from the activity's UI thread, not from this one.
            this.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new RenrivanDialogBox(currentActivity, e.toString(), "Ooops!");
                }
            });
        }

    }

}
