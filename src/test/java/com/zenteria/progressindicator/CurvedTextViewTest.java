package com.zenteria.progressindicator;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurvedTextViewTest {
    @Test
    public void drawsItsTextOnAnArcOverItsCentreWithThePinnedResources() {
        CurvedTextView view = new CurvedTextView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(600, 600));
        view.setText("Compliance");
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        // 600 by 600 at 240, 660, so centreX and centreY below come to 300, not 540 and 960.
        view.layout(240, 660, 840, 1260);
        Object[] drawn = draw(view);

        Resources res = view.getResources();
        float padding = res.getDimension(R.dimen.curvedTextPadding), radius = res.getDimension(R.dimen.curvedTextRadius);
        // The canvas is the view's own, so the arc is centred on the view's middle, not its place in a parent.
        float centreX = view.getWidth() / 2, centreY = view.getHeight() / 2;
        // The oval is 2 × padding wider than high, and its centre sits padding above the view's
        // middle.
        float rx = padding * 4 + radius, ry = padding * 2 + radius, ovalCentreY = centreY - padding;
        assertEquals("Compliance", drawn[0]);
        assertEquals(res.getColor(R.color.black), drawn[2]);
        // The text size comes from the dimension, and the vertical offset is 10.
        assertEquals(res.getDimension(R.dimen.curvedTextViewTextSize) + "/10.0", drawn[3]);
        // "Compliance" (10 letters) runs from -110 degrees (the top is -90) through 110 degrees of sweep.
        float[] ends = (float[]) drawn[1];
        assertEquals(centreX + rx * Math.cos(Math.toRadians(-110)), ends[0], 1);
        assertEquals(ovalCentreY + ry * Math.sin(Math.toRadians(-110)), ends[1], 1);
        // -110 + 110 = 0 degrees, so the arc ends at the oval's rightmost point.
        assertEquals(centreX + rx, ends[2], 1);
        assertEquals(ovalCentreY, ends[3], 1);

        // A new, styled text is drawn on its own arc alone: "Go" runs from -94 degrees through 102.
        SpannableString styled = new SpannableString("Go");
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, 0);
        view.setText(styled);
        drawn = draw(view);
        ends = (float[]) drawn[1];
        assertEquals("Go", drawn[0]);
        assertEquals(centreX + rx * Math.cos(Math.toRadians(-94)), ends[0], 1);
        assertEquals(ovalCentreY + ry * Math.sin(Math.toRadians(-94)), ends[1], 1);
        // -94 + 102 = 8 degrees, just below the horizontal, as y grows downwards.
        assertEquals(centreX + rx * Math.cos(Math.toRadians(8)), ends[2], 1);
        assertEquals(ovalCentreY + ry * Math.sin(Math.toRadians(8)), ends[3], 1);
    }

    /** Draws the view and returns the text, the arc's end points, the colour and "size/offset" it drew with. */
    private static Object[] draw(View view) {
        // An entry stays null if the view draws no text on a path.
        final Object[] drawn = new Object[4];
        view.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
                // 0.5 is the allowed error in pixels; the first triple is the arc's start and the
                // last its end.
                float[] points = path.approximate(0.5f); // fraction, x, y of each point along the arc
                drawn[0] = text;
                drawn[1] = new float[] {points[1], points[2], points[points.length - 2], points[points.length - 1]};
                drawn[2] = paint.getColor();
                // Size and offset go in one string so that one assertion checks both.
                drawn[3] = paint.getTextSize() + "/" + vOffset;
            }
        });
        return drawn;
    }
}
