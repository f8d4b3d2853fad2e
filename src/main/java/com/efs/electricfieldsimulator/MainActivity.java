/*
 * Lets the user drag point charges from an 8-by-2 palette onto the screen and redraws either field
 * lines or a potential map after each change. A palette touch creates an icon that follows the
 * finger; on release it is either discarded or becomes a {x, y, q} record in the static charges
 * list, which stays index-aligned with the images list. Placed icons get their own listener that
 * moves or deletes the matching record. Each accepted change goes to MyView, either as traced
 * paths from createLines or as the raw charges for the potential map. The calculating flag makes
 * touches return false during a recompute, and absCharge holds the summed magnitude that line mode
 * caps at 121.
 */
package com.efs.electricfieldsimulator;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends AppCompatActivity {

    /**
     * Palette cell size in pixels, one eighth of the real screen width; placed charge icons are
     * w/2 square, so w/4 is the offset from an icon's top-left corner to its centre.
     */
    private int w;
    private MyView myView;
    private ConstraintLayout cl;
    protected static boolean potentialMode;
    private ConstraintLayout.LayoutParams param;
    /**
     * Placed charge icons; index k always refers to the same charge as charges index k, and every
     * add or remove touches both lists at the same index.
     */
    protected static ArrayList<ImageView> images;
    /**
     * Each entry is {centreX, centreY, q}, with q a signed whole number from -8 to 8, never 0.
     */
    protected static ArrayList<double[]> charges;
    private int[] plus;
    private int[] minus;
    /**
     * Sum of |q| over all placed charges, kept as an int because each q is whole.
     */
    private int absCharge = 0;
    private boolean calculating = false;
    /**
     * Grows by 0.4 on each ad close and is compared with Math.random() in [0,1); the banner hides
     * with chance 0.4 on the first close, 0.8 on the second, and always from the third (1.2).
     */
    private double adParam = 0;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_main);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        adView = findViewById(R.id.adView);          // reference to the actual layout and initiating the banner load
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
                                 @Override
                                 public void onAdLoaded() {


                                 }

                                 @Override
                                 public void onAdFailedToLoad(LoadAdError loadAdError) {
                                 }

                                 @Override
                                 public void onAdOpened() {
                                 }

                                 @Override
                                 public void onAdClicked() {

                                 }

                                 @Override
                                 public void onAdClosed() {
                                     adParam = adParam + 0.4;

                                     if (adParam > Math.random()) {
                                         adView.setVisibility(View.GONE);
                                         adView.setEnabled(false);

                                     }
                                 }
                             });

                // getRealSize gives the full display size in pixels; for a 1080-pixel-wide screen
                // w is 135, icons are 67 and w/4 is 33, all by integer division.
                Display display = getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getRealSize(point);
                w = point.x / 8;


                PaletteListener listener = new PaletteListener();


                ImageView[] imageView = new ImageView[8 * 2];
                cl = findViewById(R.id.parent);
                myView = findViewById(R.id.canvas);
                GridLayout gl = findViewById(R.id.gridLayout);
                GridLayout.LayoutParams[] glParams = new GridLayout.LayoutParams[8 * 2];

                charges = new ArrayList<>(20);
                images = new ArrayList<>(20);

                // The MATCH_PARENT values are overwritten at once; this single LayoutParams
                // instance is set on every charge icon placed later.
                param = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT);
                param.width = w / 2;
                param.height = w / 2;

                plus = new int[]{R.drawable.plus1, R.drawable.plus2, R.drawable.plus3, R.drawable.plus4,
                        R.drawable.plus5, R.drawable.plus6, R.drawable.plus7, R.drawable.plus8};
                minus = new int[]{R.drawable.minus1, R.drawable.minus2, R.drawable.minus3, R.drawable.minus4,
                        R.drawable.minus5, R.drawable.minus6, R.drawable.minus7, R.drawable.minus8};


                for (int i = 0; i < 8; i++) {

                    imageView[i * 2] = new ImageView(MainActivity.this);
                    imageView[i * 2 + 1] = new ImageView(MainActivity.this);
                    glParams[i * 2] = new GridLayout.LayoutParams();
                    glParams[i * 2 + 1] = new GridLayout.LayoutParams();
                    glParams[i * 2].columnSpec = GridLayout.spec(i);
                    glParams[i * 2 + 1].columnSpec = GridLayout.spec(i);
                    glParams[i * 2].rowSpec = GridLayout.spec(0);
                    glParams[i * 2 + 1].rowSpec = GridLayout.spec(1);
                    glParams[i * 2].width = w;
                    glParams[i * 2 + 1].width = w;
                    glParams[i * 2].height = w;
                    glParams[i * 2 + 1].height = w;

                    imageView[i * 2].setLayoutParams(glParams[i * 2]);
                    imageView[i * 2 + 1].setLayoutParams(glParams[i * 2 + 1]);


                    imageView[i * 2].setOnTouchListener(listener);
                    imageView[i * 2 + 1].setOnTouchListener(listener);

                    // The id encodes the cell: id/2 is the column and gives magnitude id/2+1, id%2
                    // is the row and gives the sign (0 positive, 1 negative); id 5 is column 2,
                    // row 1, charge -3.
                    imageView[i * 2].setId(i * 2);
                    imageView[i * 2 + 1].setId(i * 2 + 1);


                    gl.addView(imageView[i * 2]);
                    gl.addView(imageView[i * 2 + 1]);
                }

                imageView[0].setImageResource(plus[0]);
                imageView[1].setImageResource(minus[0]);
                imageView[2].setImageResource(plus[1]);
                imageView[3].setImageResource(minus[1]);
                imageView[4].setImageResource(plus[2]);
                imageView[5].setImageResource(minus[2]);
                imageView[6].setImageResource(plus[3]);
                imageView[7].setImageResource(minus[3]);
                imageView[8].setImageResource(plus[4]);
                imageView[9].setImageResource(minus[4]);
                imageView[10].setImageResource(plus[5]);
                imageView[11].setImageResource(minus[5]);
                imageView[12].setImageResource(plus[6]);
                imageView[13].setImageResource(minus[6]);
                imageView[14].setImageResource(plus[7]);
                imageView[15].setImageResource(minus[7]);


                final Button reset = findViewById(R.id.reset);
                reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the placed icons from the layout and empties both parallel
                        // lists, so indices restart at 0 and the 121 cap counts from zero again.
                        for (ImageView iv : images) {
                            cl.removeView(iv);
                        }
                        charges.clear();
                        images.clear();
                        myView.drawLines(null);
                        absCharge = 0;

                    }
                });

                final RadioButton line = findViewById(R.id.line);
                final RadioButton potential = findViewById(R.id.potential);

                line.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (potentialMode) {
                            // drop the oldest charges until the total charge is small enough for line drawing
                            while (absCharge - 121 > 0) {
                                images.get(0).setVisibility(View.INVISIBLE);
                                images.remove(0);
                                absCharge -= Math.abs(charges.get(0)[2]);
                                charges.remove(0);
                            }
                        }
                        potentialMode = false;
                        myView.drawLines(createLines(charges));
                    }
                });
                // Potential mode skips the 121 trim, so the total may exceed it there; switching
                // back to line mode trims the oldest charges first.
                potential.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        potentialMode = true;
                        myView.drawPotentialMap(charges);
                    }
                });


            }


    private class PaletteListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            float eventX = motionEvent.getX();
            float eventY = motionEvent.getY();

            int viewId = view.getId();
            int numberOfCharges;
            numberOfCharges = images.size();

            // Returning false leaves the event unconsumed while a redraw is running.
            if (calculating) return false;

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    images.add(new ImageView(getApplicationContext()));
                    images.get(numberOfCharges).setLayoutParams(param);
                    cl.addView(images.get(numberOfCharges));
                    // eventX and eventY are relative to the touched cell; adding w times its
                    // column and row moves them into the grid's frame, and subtracting w/4 centres
                    // the w/2 icon under the finger.
                    images.get(numberOfCharges).setX(eventX + w * (viewId / 2) - w / 4);
                    images.get(numberOfCharges).setY(eventY + w * (viewId % 2) - w / 4);
                    if (viewId % 2 == 0) {
                        images.get(numberOfCharges).setImageResource(plus[viewId / 2]);
                    } else {
                        images.get(numberOfCharges).setImageResource(minus[viewId / 2]);
                    }


                    break;

                case MotionEvent.ACTION_MOVE:
                    images.get(numberOfCharges - 1).setX(eventX + w * (viewId / 2) - w / 4);
                    images.get(numberOfCharges - 1).setY(eventY + w * (viewId % 2) - w / 4);
                    break;

                case MotionEvent.ACTION_UP:

                    calculating = true;
                    // Adding w*row gives the drop height measured from the grid's top; with w =
                    // 135 a drop above 303 (9w/4) or within 1.5w of the layout bottom is
                    // discarded, using integer pixel math.
                    if (((eventY - w * 9 / 4) < -w * (viewId % 2)) ||
                            ((eventY + w * 3 / 2) > cl.getHeight() - w * (viewId % 2))) {
                        images.get(numberOfCharges - 1).setVisibility(View.INVISIBLE);
                        // Only images had been appended for this drag, so removing it there keeps
                        // images and charges aligned.
                        images.remove(numberOfCharges - 1);

                    } else {

                        // Only kept icons get a ChargeListener, which finds its record by position
                        // in images.
                        images.get(numberOfCharges - 1).setOnTouchListener(new ChargeListener());
                        if (viewId % 2 == 0) {
                            // Adding w/4 stores the icon centre, which is the point the field sums
                            // use.
                            charges.add(new double[]{images.get(numberOfCharges - 1).getX() + w / 4,
                                    images.get(numberOfCharges - 1).getY() + w / 4,
                                    1 + viewId / 2});
                            absCharge += 1 + viewId / 2;
                        } else {
                            charges.add(new double[]{images.get(numberOfCharges - 1).getX() + w / 4,
                                    images.get(numberOfCharges - 1).getY() + w / 4,
                                    (double) -(1 + viewId) / 2});
                            absCharge += (1 + viewId) / 2;
                        }

                        if (potentialMode) {
                            myView.drawPotentialMap(charges);

                        } else {
                            // Drops the oldest charges until the total is at most 121; with a
                            // total of 118, adding +8 makes 126, and the loop removes from index 0
                            // until 121 or less remains.
                            while (absCharge - 121 > 0) {
                                images.get(0).setVisibility(View.INVISIBLE);
                                images.remove(0);
                                absCharge -= Math.abs(charges.get(0)[2]);
                                charges.remove(0);
                            }

                            myView.drawLines(createLines(charges));
                        }
                    }
                    calculating = false;
                    break;
            }
            return true;
        }
    }

    private class ChargeListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {


            if (calculating) return false;

            // Works only because images and charges share indices; the icon's position in images
            // is the index of its record.
            int viewIndex = images.indexOf(view);

            switch (motionEvent.getAction()) {


                case MotionEvent.ACTION_MOVE:
                    // motionEvent coordinates are relative to the icon, so adding the icon's own X
                    // and Y gives the finger's layout position, and minus w/4 keeps the finger at
                    // the icon centre.
                    view.setX(view.getX() + motionEvent.getX() - w / 4);
                    view.setY(view.getY() + motionEvent.getY() - w / 4);
                    break;

                case MotionEvent.ACTION_UP:

                    calculating = true;
                    // getY is the icon's top edge; a top above 2w (over the two palette rows) or
                    // below height - 7w/4 deletes the charge.
                    if ((view.getY() < w*2) || (view.getY() > cl.getHeight() - w * 7 / 4)) {
                        view.setVisibility(View.INVISIBLE);
                        // The magnitude is subtracted before removal because viewIndex still
                        // points at the record here.
                        absCharge -= Math.abs(charges.get(viewIndex)[2]);
                        charges.remove(viewIndex);
                        images.remove(viewIndex);
                    } else {
                        // The stored array is updated in place, so the list keeps the same object
                        // with the new centre.
                        charges.get(viewIndex)[0] = (view.getX() + w / 4);
                        charges.get(viewIndex)[1] = (view.getY() + w / 4);

                    }

                    if (potentialMode) {
                        myView.drawPotentialMap(charges);
                    } else {
                        myView.drawLines(createLines(charges));
                    }

                    calculating = false;
                    break;
            }
            return true;
        }
    }


    /**
     * Traces field lines as polylines of 5-pixel steps; positive charges launch lines along the
     * field, and negative charges then launch lines against it only into angular gaps that
     * arriving lines left open.
     */
    private ArrayList<ArrayList<float[]>> createLines(ArrayList<double[]> charges) {
        ArrayList<ArrayList<float[]>> chargesLines = new ArrayList<>();
        ArrayList<double[]> negCharges = new ArrayList<>();
        float chargeSumX;
        float chargeSumY;
        float checkX;
        float checkY;
        float dx;
        float dy;
        float dR;
        for (double[] charge : charges) {
            if (charge[2] < 0) {
                negCharges.add(charge);
            }
        }

        // For each negative charge, the angles at which lines from positive charges were caught
        // near it.
        ArrayList<Double>[] lineNeg = new ArrayList[negCharges.size()];
        for (int n = 0; n < negCharges.size(); n++) {
            lineNeg[n] = new ArrayList<>();
        }

        ArrayList<float[]> lineGPS;
        float[] lineBetweenGPS;
        float mX; //x-coordinate of start point
        float mY; //y-coordinate of start point
        // lines starting at positive charges, 8 per unit of charge
        for (double[] charge : charges) {
            // The bound 8*q is negative for a negative charge, so only positive charges launch
            // here; q = 2 gives 16 starts spaced π/8 apart, one pixel from the centre.
            for (int a = 0; a < 8 * charge[2]; a++) {
                lineGPS = new ArrayList<>();
                mX = (float) (charge[0] + Math.cos(a * 0.25 * Math.PI / charge[2]));
                mY = (float) (charge[1] + Math.sin(a * 0.25 * Math.PI / charge[2]));
                chargeSumX = 0;
                chargeSumY = 0;
                for (double[] charge2 : charges) {
                    dx = (float) (mX - charge2[0]);
                    dy = (float) (mY - charge2[1]);
                    // Each charge adds q·d/|d|³ to the sum, the Coulomb field with its constant
                    // left out, since only the direction is used.
                    dR = (float) Math.pow(dx * dx + dy * dy, -1.5);
                    chargeSumX += charge2[2] * dx * dR;
                    chargeSumY += charge2[2] * dy * dR;
                }
                // Normalising the summed field and scaling by 5 gives a step of exactly 5 pixels
                // along the field direction.
                checkX = (float) (5 * chargeSumX / Math.sqrt(chargeSumX * chargeSumX + chargeSumY * chargeSumY));
                checkY = (float) (5 * chargeSumY / Math.sqrt(chargeSumX * chargeSumX + chargeSumY * chargeSumY));
                lineBetweenGPS = new float[]{mX + checkX, mY + checkY};
                lineGPS.add(new float[]{mX, mY});
                lineGPS.add(lineBetweenGPS);


                int i = 2;
                // Tracing stops once a point leaves the layout width or the band between the two
                // palette rows (y > 2w) and the last w pixels at the bottom.
                while ((lineBetweenGPS[0] > 0) && (lineBetweenGPS[0] < cl.getWidth())
                        && (lineBetweenGPS[1] > w * 2) && (lineBetweenGPS[1] < cl.getHeight() - w)) {
                    chargeSumX = 0;
                    chargeSumY = 0;
                    for (double[] charge2 : charges) {
                        dx = (float) (lineBetweenGPS[0] - charge2[0]);
                        dy = (float) (lineBetweenGPS[1] - charge2[1]);
                        dR = (float) Math.pow(dx * dx + dy * dy, -1.5);
                        chargeSumX += charge2[2] * dx * dR;
                        chargeSumY += charge2[2] * dy * dR;
                    }
                    checkX = (float) (5 * chargeSumX / Math.sqrt(chargeSumX * chargeSumX + chargeSumY * chargeSumY));
                    checkY = (float) (5 * chargeSumY / Math.sqrt(chargeSumX * chargeSumX + chargeSumY * chargeSumY));
                    lineBetweenGPS = new float[]{lineBetweenGPS[0] + checkX, lineBetweenGPS[1] + checkY};
                    lineGPS.add(lineBetweenGPS);
                    // dx, dy is the newest step and checkX, checkY the one before; both are about
                    // 5 long, so their dot product lies in [-25, 25], and below -20 means a turn
                    // of more than about 143 degrees.
                    dx = lineBetweenGPS[0] - lineGPS.get(i - 1)[0];
                    dy = lineBetweenGPS[1] - lineGPS.get(i - 1)[1];
                    checkX = lineGPS.get(i - 1)[0] - lineGPS.get(i - 2)[0];
                    checkY = lineGPS.get(i - 1)[1] - lineGPS.get(i - 2)[1];
                    // the line turned back sharply, so it has run into a charge
                    if (dx * checkX + dy * checkY < (-20)) {

                        // Matches the first negative charge within 6 pixels on both axes; if none
                        // matches, the line still stops and no angle is recorded.
                        for (int n = 0; n < negCharges.size(); n++) {
                            if ((Math.abs(negCharges.get(n)[0] - lineBetweenGPS[0]) < 6) &
                                    Math.abs(negCharges.get(n)[1] - lineBetweenGPS[1]) < 6) {
                                lineNeg[n].add(Math.atan2(dy, dx));//calculate angle between terminator and neg charge
                                break;
                            }
                        }
                        break;
                    }
                    i++;
                }


                // Every traced line is kept, including one that leaves the bounds after its first
                // step.
                chargesLines.add(lineGPS);

            }

        }

        // lines starting at negative charges, filling the angular gaps not reached by the lines above
        double dA; //increment angle
        for (int n = 0; n < negCharges.size(); n++) {
            // q is negative, so dA is positive: π/(4|q|), giving 8|q| evenly spaced directions
            // around the charge.
            dA = -Math.PI / 4 / negCharges.get(n)[2];
            if (lineNeg[n].size() == 0) {
                lineNeg[n].add(0d);
                // With no arrivals, the whole circle from 0 is treated as one gap; ending it one dA
                // past 2π gives 8|q| lines, the last of them at 2π, the same as 0.
                lineNeg[n].add(dA + 2 * Math.PI);
            } else {
                // Sorting and appending the first angle plus 2π makes the list close the circle,
                // so the gap after the last arrival is filled too.
                Collections.sort(lineNeg[n]);
                lineNeg[n].add(lineNeg[n].get(0) + 2 * Math.PI);
            }

            double tempA = lineNeg[n].get(0);

            int a = 1;
            // A line is placed dA past tempA only while at least 1.5·dA remains before the next
            // arrival; for q = -1 (dA ≈ 0.785) and arrivals {0, 2.0}, lines go at 0.785, 1.571,
            // then jump to 2.0, then 2.785, 3.570, 4.356 and 5.141, for 8 with the two arrivals.
            while (a < lineNeg[n].size()) {
                if ((tempA + 1.5 * dA) < lineNeg[n].get(a)) {
                    tempA += dA;
                    lineGPS = new ArrayList<>();
                    mX = (float) (negCharges.get(n)[0] + Math.cos(tempA));
                    mY = (float) (negCharges.get(n)[1] + Math.sin(tempA));
                    chargeSumX = 0;
                    chargeSumY = 0;
                    for (double[] charge2 : charges) {
                        dx = (float) (mX - charge2[0]);
                        dy = (float) (mY - charge2[1]);
                        dR = (float) Math.pow(dx * dx + dy * dy, -1.5);
                        chargeSumX += charge2[2] * dx * dR;
                        chargeSumY += charge2[2] * dy * dR;
                    }
                    // The -5 factor steps against the field, tracing the line backwards away from
                    // the negative charge.
                    float[] lineBGPS = new float[]{mX + (float) (-5 * chargeSumX / Math.sqrt(chargeSumX * chargeSumX +
                            chargeSumY * chargeSumY)), mY + (float) (-5 * chargeSumY / Math.sqrt(chargeSumX * chargeSumX +
                            chargeSumY * chargeSumY))};

                    lineGPS.add(new float[]{mX, mY});
                    lineGPS.add(lineBGPS);

                    int i = 2;

                    while ((lineBGPS[0] > 0) && (lineBGPS[0] < cl.getWidth())
                            && (lineBGPS[1] > w * 2) && (lineBGPS[1] < cl.getHeight() - w)) {
                        chargeSumX = 0;
                        chargeSumY = 0;
                        for (int n2 = 0; n2 < charges.size(); n2++) {
                            dx = (float) (lineBGPS[0] - charges.get(n2)[0]);
                            dy = (float) (lineBGPS[1] - charges.get(n2)[1]);
                            dR = (float) Math.pow(dx * dx + dy * dy,
                                    -1.5);
                            chargeSumX += charges.get(n2)[2] * dx * dR;
                            chargeSumY += charges.get(n2)[2] * dy * dR;
                        }
                        checkX = (float) (-5 * chargeSumX / Math.sqrt(chargeSumX * chargeSumX + chargeSumY * chargeSumY));
                        checkY = (float) (-5 * chargeSumY / Math.sqrt(chargeSumX * chargeSumX + chargeSumY * chargeSumY));
                        lineBGPS = new float[]{lineBGPS[0] + checkX, lineBGPS[1] + checkY};
                        lineGPS.add(lineBGPS);
                        // The same sharp-turn test as for positive lines, but here the line just
                        // ends and no angle is recorded.
                        if (((lineBGPS[0] - lineGPS.get(i - 1)[0]) *
                                (lineGPS.get(i - 1)[0] - lineGPS.get(i - 2)[0])) +
                                ((lineBGPS[1] - lineGPS.get(i - 1)[1]) * (lineGPS.get(i - 1)[1] -
                                        lineGPS.get(i - 2)[1])) < -20) {
                            break;
                        }
                        i++;

                    }

                    chargesLines.add(lineGPS);


                } else {
                    // No room for another line before this arrival, so the walk restarts from the
                    // arrival's own angle.
                    tempA = lineNeg[n].get(a);
                    a++;
                }
            }

        }

        return chargesLines;
    }


}
