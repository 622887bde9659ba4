/*
 * A TypefaceSpan that draws its text in a given Typeface object instead of a family looked up by
 * name; the family string only goes to the superclass. Drawing and measuring apply the same
 * typeface, so measured widths match the drawn text.
 */
package android.seattletimes.com.seattletimesmobile.widgets;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    private static void applyStyle(Paint paint, Typeface tf) {

        int oldStyle;

        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // Style bits the old typeface had but the new one lacks are faked; e.g. old BOLD|ITALIC
        // (3) and a plain new typeface (0) give fake 3, so both fake bold and a -0.25 skew are
        // set.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyStyle(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyStyle(paint, typeface);
    }
}
