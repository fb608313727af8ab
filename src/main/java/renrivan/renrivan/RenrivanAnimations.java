/*
 * Provides a short zoom pulse for a view through a chained ZoomIn object that holds target scales
 * and timings. animate() grows the view, then after a delay scales it back to its base size.
 * setView must come before animate().
 */
package renrivan.renrivan;

import android.os.Handler;
import android.view.View;

public class RenrivanAnimations {

    public ZoomIn zoomIn(){

        return new ZoomIn();
    }

    class ZoomIn{


        private View v;
        private float baseX, baseY;
        private float zoomX, zoomY;
        private long animDuration;
        private long handlerDuration;



        /**
         * By default the view grows to 1.2 times its size over 80 ms. The return starts 100 ms
         * after the call, which is 20 ms after the growth ends.
         */
        ZoomIn(){
            baseX = 1f;
            baseY = 1f;
            zoomX = 1.2f;
            zoomY = 1.2f;
            animDuration = 80;
            handlerDuration = 100;
        }

        ZoomIn setView(View v){
            this.v = v;
            return this;
        }

        ZoomIn setBaseX(float baseX){
            this.baseX = baseX;
            return this;
        }
        ZoomIn setBaseY(float baseY){
            this.baseY = baseY;
            return this;
        }

        ZoomIn setZoomX(float zoomX){
            this.zoomX = zoomX;
            return this;
        }
        ZoomIn setZoomY(float zoomY){
            this.zoomY = zoomY;
            return this;
        }

        ZoomIn setAnimDuration(long animDuration){
            this.animDuration = animDuration;
            return this;
        }

        ZoomIn setHandlerDuration(long handlerDuration){
            this.handlerDuration = handlerDuration;
            return this;
        }

        void animate(){
            v.animate().scaleX(zoomX).setDuration(animDuration);
            v.animate().scaleY(zoomY).setDuration(animDuration);


            // A Handler made without arguments binds to the calling thread's looper, so animate()
            // must run on a thread that has one, such as the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.animate().scaleX(baseX).setDuration(animDuration);
                    v.animate().scaleY(baseY).setDuration(animDuration);
                }
            }, handlerDuration);
        }
    }

}
