/*
 * Stand-in for the EqualizerView of es.claucookie.miniequalizerlibrary, which no registry here
 * serves: a View made from XML that draws three plain solid bars; a() sets them moving and b()
 * stops them.
 */
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class EqualizerView extends View {
    private final Paint paint = new Paint();
    private boolean moving;
    private int step;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step++;
            invalidate();
            postDelayed(this, 150);
        }
    };

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x15, 0x65, 0xC0));
    }

    public void a() {
        if (!moving) {
            moving = true;
            post(tick);
        }
    }

    public void b() {
        moving = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / 5f;
        for (int bar = 0; bar < 3; bar++) {
            float level = moving ? ((step + bar * 2) % 5 + 1) / 5f : 0.2f;
            canvas.drawRect(bar * 2 * width, getHeight() * (1 - level), (bar * 2 + 1) * width, getHeight(), paint);
        }
    }
}
