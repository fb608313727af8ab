/*
 * Shows a grid of letter icons and opens the chosen letter's screen. A tap blocks touches, plays
 * the bubble sound, zooms the tapped cell, and after 700 ms finishes this screen and starts
 * LettersActivity2 with the tapped position as "letterIndex". The home button and back both return
 * to MainActivity with "firstTime" set to 1. One bubble player is created in onCreate, shared by
 * the tap and home paths, and released in onDestroy. ImageAdapter supplies the cells; the grid
 * position is both the icon index and the index passed on.
 */
package renrivan.renrivan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class LettersSelectActivity extends AppCompatActivity {

    GridView gridView;
    /**
     * Created once in onCreate and reused for every tap and the home button until onDestroy
     * releases it.
     */
    private MediaPlayer mediaPlayer_ArrowBubble;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_letters_select);

        mediaPlayer_ArrowBubble = MediaPlayer.create(this, R.raw.fx_bubble);
        gridView = (GridView) findViewById(R.id.gridView1);

        // The adapter is an inner class, so it reads display metrics from this activity's
        // resources.
        gridView.setAdapter(new ImageAdapter(this));

        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    final int pos, long id) {
                // Blocking touches for the whole window stops a second tap from queuing another
                // launch during the 700 ms wait; the flag is never cleared here because the screen
                // finishes.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                mediaPlayer_ArrowBubble.start();
                new RenrivanAnimations().zoomIn()
                        .setView(v)
                        .setAnimDuration(200)
                        .setHandlerDuration(400)
                        .animate();

                // The 700 ms wait leaves time for the 200 ms zoom and the bubble sound before the
                // screen is replaced.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getApplicationContext(), LettersActivity2.class);
                        Bundle bundle = new Bundle();
                        // pos is the cell's place in the grid and so the index into mThumbIds;
                        // tapping the third cell sends 2.
                        bundle.putInt("letterIndex", pos);
                        intent.putExtras(bundle);
                        // finish comes before startActivity, and overridePendingTransition right
                        // after finish sets the fade used as this screen leaves.
                        finish();
                        overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                        startActivity(intent);
                    }
                }, 700);
            }
        });
    }

    /**
     * Same delayed pattern as a grid tap, but it zooms the home button and returns to the main
     * screen after 500 ms.
     */
    public void btnHomeOnClick(View v) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        mediaPlayer_ArrowBubble.start();
        new RenrivanAnimations().zoomIn()
                .setView(findViewById(R.id.btn_home))
                .animate();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                Bundle bundle = new Bundle();
                // firstTime = 1 makes MainActivity.loadEverything show its menu rather than the
                // start screen.
                bundle.putInt("firstTime", 1);
                intent.putExtras(bundle);
                finish();
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                startActivity(intent);
            }
        }, 500);
    }

    /**
     * super is not called, so the default finish does not happen right away; this screen closes
     * only when the delayed runnable runs 500 ms later. While a tap's or an earlier back's launch
     * is pending, touches are blocked and back does nothing.
     */
    @Override
    public void onBackPressed() {
        if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) return;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("firstTime", 1);
                intent.putExtras(bundle);
                finish();
                overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
                startActivity(intent);
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing here means the player must not be started after destruction; every start call
        // sits in a click handler of this screen.
        mediaPlayer_ArrowBubble.release();
    }

    /**
     * Builds one cell per icon in mThumbIds; getCount comes from that array, so the grid has 28
     * cells, positions 0 to 27.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private JSONObject currentLetterJSON;
        private JSONArray lettersJSON;
        private Activity mActivity;

        private String path;
        private int letterIndex;
        private int JSONlength;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        /**
         * Order matters: each entry's position is the index sent as "letterIndex" when its cell is
         * tapped.
         */
        private Integer[] mThumbIds = {
                R.drawable.alif_icon_selector,
                R.drawable.baa_icon_selector,
                R.drawable.taa_icon_selector,
                R.drawable.thaa_icon_selector,
                R.drawable.jiim_icon_selector,
                R.drawable.haa_icon_selector,
                R.drawable.kha_icon_selector,
                R.drawable.daal_icon_selector,
                R.drawable.thaal_icon_selector,
                R.drawable.raa_icon_selector,
                R.drawable.zaay_icon_selector,
                R.drawable.siin_icon_selector,
                R.drawable.shiin_icon_selector,
                R.drawable.saad_icon_selector,
                R.drawable.daad_icon_selector,
                R.drawable.taa2_icon_selector,
                R.drawable.zhaa_icon_selector,
                R.drawable.ayn_icon_selector,
                R.drawable.ghayn_icon_selector,
                R.drawable.faa_icon_selector,
                R.drawable.qaaf_icon_selector,
                R.drawable.kaaf_icon_selector,
                R.drawable.laam_icon_selector,
                R.drawable.miim_icon_selector,
                R.drawable.nuun_icon_selector,
                R.drawable.ha_icon_selector,
                R.drawable.waaw_icon_selector,
                R.drawable.yaa_icon_selector
        };

        private void createDrawableArray() {

        }

        public int getCount() {
            return mThumbIds.length;
        }

        /**
         * The click listener works only from the position it receives, so no item or id lookup is
         * needed.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View gridViewAndroid;
            // The inflater is fetched from the context given to the constructor on every call.
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {

                gridViewAndroid = new View(mContext);
                // larger cell layout for xhdpi to xxhdpi screens
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                int dpi = metrics.densityDpi;

                // DENSITY_XHIGH is 320 and DENSITY_XXHIGH is 480, both inclusive: a 400 dpi screen
                // gets the xhigh cell layout, while 240 or 640 dpi get the default one.
                if (dpi >= DisplayMetrics.DENSITY_XHIGH && dpi <= DisplayMetrics.DENSITY_XXHIGH)
                    gridViewAndroid = inflater.inflate(R.layout.gridview_layout_letters_select_xhigh, null);
                else
                    gridViewAndroid = inflater.inflate(R.layout.gridview_layout_letters_select, null);

                // set the letter icon for this position
                ImageView imageView = (ImageView) gridViewAndroid
                        .findViewById(R.id.android_gridview_image);

                // Only cells built fresh reach this branch; position indexes mThumbIds directly.
                imageView.setImageResource(mThumbIds[position]);

            } else {
                // A recycled cell keeps the layout chosen when it was first inflated, so only its
                // icon is replaced for the new position.
                gridViewAndroid = convertView;
                ((ImageView) gridViewAndroid.findViewById(R.id.android_gridview_image))
                        .setImageResource(mThumbIds[position]);
            }

            return gridViewAndroid;
        }
    }


}
