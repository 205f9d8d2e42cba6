/*
 * Paints the view's text along an oval arc around its center instead of along a straight line. All
 * three constructors run init to build one reusable path and paint. Each onDraw rebuilds the arc
 * from the text length and draws the text along it.
 */
package com.zenteria.progressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class CurvedTextView extends TextView {


    private Path myArc;
    private Paint mPaintText;
    public CurvedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, context);
    }

    public CurvedTextView(Context context, AttributeSet attrs){
        super(context,attrs);
        init(attrs, context);
    }

    public CurvedTextView(Context context) {
        super(context);
        init(null, context);
    }

    private void init(AttributeSet attrs, Context context) {
        myArc = new Path();
        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
        // Color and size come from resources, not from the TextView's own text attributes.
        mPaintText.setColor(getResources().getColor(R.color.black));
        mPaintText.setTextSize(getResources().getDimension(R.dimen.curvedTextViewTextSize));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is in this view's own coordinates, so the center is the view's middle.
        final int centerX = getWidth() / 2;
        final int centerY = getHeight() / 2;
        final float padding = getResources().getDimension(R.dimen.curvedTextPadding);
        final float curvedTextRadius = getResources().getDimension(R.dimen.curvedTextRadius);

        // The oval reaches four paddings plus the radius sideways but three paddings up and one
        // down, so its middle sits one padding above center.
        RectF rectf = new RectF((int) (centerX - (padding * 4 + curvedTextRadius)), (int) (centerY - (padding * 3 + curvedTextRadius)),
                (int) (centerX + (padding * 4 + curvedTextRadius)), (int) (centerY + (padding * 1 + curvedTextRadius)));

        // Round the text length up to an even number; start and sweep of the arc grow with it
        int evenLength = getText().length();
        evenLength = (evenLength % 2) != 0 ? (evenLength + 1) : evenLength;
        // addArc appends to the path, so without reset each redraw would add another arc.
        myArc.reset();
        // Angles are degrees clockwise from the right, with -90 at the top: 5 characters round to
        // 6, giving start -102 and sweep 106.
        myArc.addArc(rectf, -90 - (evenLength*2), evenLength + 90 + 10);
        // Without super.onDraw only this curved text is painted, 10 pixels below the path.
        canvas.drawTextOnPath(getText().toString(), myArc, 0, 10, mPaintText);
    }
}
