/*
 * Bundles the paint, path, bitmap and canvas that draw one tracing layer, with plain getters and
 * setters and no checks. Each field stays null until its setter is called.
 */
package renrivan.renrivan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

//Holds The Paint, Path, Bitmap And Canvas Of One Tracing Layer
public class TracingContainer {

    private Paint paint;
    private Path path;
    /**
     * Nothing here ties the canvas to the bitmap, so whoever fills the container sets both.
     */
    private Bitmap bitmap;
    private Canvas canvas;

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }
}
