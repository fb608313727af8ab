/*
 * Paint preset for stroke drawing that carries a Path to trace along. The five-argument
 * constructor sets style, join, cap, colour and width at once with dithering and creates the path.
 * The no-argument form enables anti-aliasing instead, and its underscore setters return this so
 * build() ends the chain.
 */
package renrivan.renrivan;

import android.graphics.Paint;
import android.graphics.Path;

public class TracingPaint extends Paint {

    private Path path;

    public TracingPaint(int int_StrokeColor, int int_StrokeWidth, Paint.Style Style_, Paint.Join  Join_, Paint.Cap Cap_) {

        super(Paint.DITHER_FLAG);
        setStyle(Style_);
        setStrokeJoin(Join_);
        setStrokeCap(Cap_);
        setColor(int_StrokeColor);
        setStrokeWidth(int_StrokeWidth);
        this.path = new Path();
    }

    //Builder Pattern methods
    public TracingPaint() {
        // No Path is created on this route, so getPath() returns null for a paint built this way.
        super(Paint.ANTI_ALIAS_FLAG);
    }

    public TracingPaint _setStyle(Paint.Style Style_) {
        super.setStyle(Style_);
        return this;
    }
    public TracingPaint _setStrokeJoin(Paint.Join Join_) {
        super.setStrokeJoin(Join_);
        return this;
    }
    public TracingPaint _setStrokeCap(Paint.Cap Cap_) {
        super.setStrokeCap(Cap_);
        return this;
    }
    public TracingPaint _setStrokeWidth(int int_StrokeWidth_) {
        super.setStrokeWidth(int_StrokeWidth_);
        return this;
    }
    public TracingPaint _setColor(int int_StrokeColor_) {
        super.setColor(int_StrokeColor_);
        return this;
    }
    public TracingPaint build() {
        return this;
    }

    public Path getPath() {
        return path;
    }

}
