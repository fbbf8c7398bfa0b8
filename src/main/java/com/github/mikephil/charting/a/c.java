package com.github.mikephil.charting.a;

import com.github.mikephil.charting.data.BarEntry;

/**
 * Buffer class for horizontal bar rendering.
 */
public class c extends b {

    public c(int size, int dataSetCount, boolean containsStacks) {
        super(size, dataSetCount, containsStacks);
    }

    /**
     * Uses the same bar and stack computation as b. Only the order in which each rect is written
     * differs.
     */
    @Override
    public void a(com.github.mikephil.charting.d.b.a_2 data) {

        float size = data.q()* c;

        float barWidthHalf = k / 2f;

        for (int i = 0; i < size; i++) {

            BarEntry e = data.c(i);

            if(e == null)
                continue;

            float x = e.h();
            float y = e.b();

            float[] vals = e.a();

            // this.i is the field, since the loop counter i shadows it.
            if (!this.i || vals == null) {

                float left = x - barWidthHalf;
                float right = x + barWidthHalf;
                float bottom, top;

                if (j) {
                    bottom = y >= 0 ? y : 0;
                    top = y <= 0 ? y : 0;
                } else {
                    top = y >= 0 ? y : 0;
                    bottom = y <= 0 ? y : 0;
                }

                // scale the height of the rect
                if (top > 0)
                    top *= d;
                else
                    bottom *= d;

                // Value coordinates go into the first and third slots and the x span into the
                // second and fourth, with right before left. For x 3, width 0.8, y 5 and d 1, b
                // writes 2.6, 5, 3.4, 0 while this writes 0, 3.4, 5, 2.6.
                a(bottom, right, top, left);

            } else {

                float posY = 0f;
                float negY = -e.f();
                float yStart = 0f;

                // fill the stack
                for (int k = 0; k < vals.length; k++) {

                    float value = vals[k];

                    if (value >= 0f) {
                        y = posY;
                        yStart = posY + value;
                        posY = yStart;
                    } else {
                        y = negY;
                        yStart = negY + Math.abs(value);
                        negY += Math.abs(value);
                    }

                    float left = x - barWidthHalf;
                    float right = x + barWidthHalf;
                    float bottom, top;

                    if (j) {
                        bottom = y >= yStart ? y : yStart;
                        top = y <= yStart ? y : yStart;
                    } else {
                        top = y >= yStart ? y : yStart;
                        bottom = y <= yStart ? y : yStart;
                    }

                    // scale the height of the rect
                    top *= d;
                    bottom *= d;

                    // Each stack segment uses the same slot mapping as a single bar.
                    a(bottom, right, top, left);
                }
            }
        }

        a();
    }
}
