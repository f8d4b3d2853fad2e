/*
 * Paints the view black, then draws either a colored grid of electric potential or a set of yellow
 * polylines. Callers pass charges or lines in through the two setters, which keep the list and
 * request a redraw. The static MainActivity.potentialMode flag, read in onDraw, picks which stored
 * list is painted, so each list stays until replaced.
 */
package com.efs.electricfieldsimulator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class MyView extends View {
    /**
     * Each inner list is one polyline, and each point holds x at index 0 and y at index 1.
     */
    private ArrayList<ArrayList<float[]>> lines;
    /**
     * Each entry is read as x, y and charge value at indexes 0, 1 and 2.
     */
    private ArrayList<double[]> charges;
    Paint paint = new Paint();
    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void drawPotentialMap(ArrayList<double[]> charges)
    {
        this.charges = charges;
        invalidate();
    }

    protected void drawLines(ArrayList<ArrayList<float[]>> lines)
    {
        this.lines = lines;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = canvas.getWidth();
        float height = canvas.getHeight();
        canvas.drawColor(Color.BLACK);

        if (MainActivity.potentialMode) {

            if (charges != null && !charges.isEmpty()) {
                // There are 125 cells of 0.008 of the size each, so together they span the whole
                // canvas. A 1000-pixel width gives 8-pixel cells.
                float hScale = width * 0.008F;
                float vScale = height * 0.008F;
                float[] hsv = {0, 1, 1};

                for (int j = 0; j < 125; j++) {
                    for (int i = 0; i < 125; i++) {
                        double summ = 0;
                        // Adds charge times 100 over the distance from the cell's top-left corner.
                        for (double[] charge : charges) {
                            summ += (charge[2] * 100)
                                    / (Math.sqrt((i * hScale - charge[0])
                                    * (i * hScale - charge[0]) + (j * vScale - charge[1]) * (j * vScale - charge[1])));
                        }
                        // Map the potential onto a hue between 0 and 240. A sum of 0 takes the
                        // neutral limit, and a corner on a charge the limit of an infinite sum.
                        double t = Double.isInfinite(summ) ? -Math.signum(summ)
                                : summ == 0 ? 0 : ((1 - Math.sqrt(summ * summ + 1)) / summ);
                        // t lies between -1 and 1, so the hue runs from 0 for a large positive
                        // sum, through 120 at zero, to 240 for a large negative sum. A sum of 1
                        // gives t of about -0.414, then 0.586 and a hue near 70.
                        t += 1;
                        hsv[0] = (float)(t) * 120F;

                        paint.setColor(Color.HSVToColor(hsv));
                        canvas.drawRect(i * hScale, j * vScale, (i + 1) * hScale, (j + 1) * vScale, paint);
                    }
                }
            }

        } else {

            if (lines != null && !lines.isEmpty()) {
                paint.setColor(Color.YELLOW);
                paint.setStrokeWidth(3);

                for (ArrayList<float[]> line : lines) {
                    // Joins each point to the one before it, so a line with fewer than two points
                    // draws nothing.
                    for (int i = 1; i < line.size(); i++) {
                        canvas.drawLine((line.get(i - 1))[0], (line.get(i - 1))[1], (line.get(i))[0], (line.get(i))[1], paint);
                    }
                }
            }

        }
    }
}
