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
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();

        } catch (Exception e){
            new RenrivanDialogBox(this.currentActivity, e.toString(), "Ooops!");
        }

    }

}
