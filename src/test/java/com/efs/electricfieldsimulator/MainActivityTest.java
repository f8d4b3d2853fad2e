/*
 * Robolectric tests that drive the simulator's main screen with synthetic touches, then check its
 * static charge and picture lists and the pixels of its canvas. Each test builds a fresh activity
 * in start, drags palette cells with place and placed pictures with move, then checks the {x, y,
 * charge} records or what field renders. Native graphics mode makes draw produce real pixels, so
 * line colour and potential hue can be tested.
 */
package com.efs.electricfieldsimulator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.gridlayout.widget.GridLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private MainActivity activity;
    private GridLayout palette;
    private int w;
    private int height;

    @Before
    public void start() {
        // potentialMode is static, so it is set before the activity is built, giving every test
        // line mode as its starting state.
        MainActivity.potentialMode = false;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks queued on the main thread, so layout is done and the widths and heights
        // read below are not zero.
        shadowOf(Looper.getMainLooper()).idle();
        palette = activity.findViewById(R.id.gridLayout);
        // The first cell's width serves as the side of every palette cell; place and the band
        // limits in the tests treat cells as w by w squares.
        w = palette.getChildAt(0).getWidth();
        height = activity.findViewById(R.id.parent).getHeight();
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags palette cell id to (x, y) of the layout; the cell's events are in its own coordinates. */
    private void place(int id, float x, float y) {
        View cell = palette.getChildAt(id);
        // Cells sit in two rows, at column id / 2 and row id % 2, so the cell's origin is
        // subtracted; id 5, for example, is shifted by (2w, w).
        x -= w * (id / 2);
        y -= w * (id % 2);
        touch(cell, MotionEvent.ACTION_DOWN, w / 2f, w / 2f);
        touch(cell, MotionEvent.ACTION_MOVE, x, y);
        touch(cell, MotionEvent.ACTION_UP, x, y);
    }

    /** Drags a placed charge's picture by (dx, dy). */
    private void move(View image, float dx, float dy) {
        touch(image, MotionEvent.ACTION_DOWN, w / 4f, w / 4f);
        touch(image, MotionEvent.ACTION_MOVE, w / 4f + dx, w / 4f + dy);
        // The up event returns to the grab point; the tests still expect the charge to end shifted
        // by (dx, dy).
        touch(image, MotionEvent.ACTION_UP, w / 4f, w / 4f);
    }

    private Bitmap field() {
        View view = activity.findViewById(R.id.canvas);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts only pixels exactly equal to opaque yellow, so zero means no field line is drawn;
     * pixels of any other shade are not counted.
     */
    private int linePixels() {
        Bitmap bitmap = field();
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == Color.YELLOW) count++;
            }
        }
        return count;
    }

    @Test
    public void startShowsPaletteAndControls() {
        assertEquals(16, palette.getChildCount());
        for (int id = 0; id < 16; id++) {
            ImageView cell = (ImageView) palette.getChildAt(id);
            assertEquals(id, cell.getId());
            int picture = shadowOf(cell.getDrawable()).getCreatedFromResId();
            // Even ids are positive and odd ids negative, with magnitude id / 2 + 1, so id 5 maps
            // to minus3.
            String name = (id % 2 == 0 ? "plus" : "minus") + (id / 2 + 1);
            assertEquals(name, activity.getResources().getResourceEntryName(picture));
        }
        assertTrue(((RadioButton) activity.findViewById(R.id.line)).isChecked());
        assertTrue(activity.findViewById(R.id.reset).isShown());
        assertTrue(activity.findViewById(R.id.potential).isShown());
    }

    @Test
    public void dragFromPaletteRecordsCharge() {
        place(4, 160, 150);
        place(5, 100, 250);
        assertEquals(2, MainActivity.charges.size());
        // Each record is {x, y, charge} and must match exactly; cell 4 gives +3 and cell 5 gives
        // -3.
        assertArrayEquals(new double[]{160, 150, 3}, MainActivity.charges.get(0), 0);
        assertArrayEquals(new double[]{100, 250, -3}, MainActivity.charges.get(1), 0);
        assertEquals(View.VISIBLE, MainActivity.images.get(1).getVisibility());
    }

    @Test
    public void lineModeDrawsLinesFromAnyCharge() {
        assertEquals(0, linePixels());
        place(0, 160, 200);
        assertTrue(linePixels() > 0);
        // Reset empties the canvas, so the second check sees only the negative charge's lines.
        activity.findViewById(R.id.reset).performClick();
        place(1, 160, 200);
        assertTrue(linePixels() > 0);
    }

    @Test
    public void potentialMapIsRedNearPositiveAndBlueNearNegative() {
        place(0, 80, 200);
        place(1, 240, 200);
        activity.findViewById(R.id.potential).performClick();
        Bitmap bitmap = field();
        float[] nearPositive = new float[3];
        float[] nearNegative = new float[3];
        // Each sample point sits 10 px right of and 5 px below its charge; a hue near 0 is red and
        // one above 210 is blue.
        Color.colorToHSV(bitmap.getPixel(90, 205), nearPositive);
        Color.colorToHSV(bitmap.getPixel(250, 205), nearNegative);
        assertTrue(nearPositive[0] < 30);
        assertTrue(nearNegative[0] > 210);
    }

    @Test
    public void draggingPlacedChargeMovesOrRemovesIt() {
        place(0, 160, 200);
        // Cell 0 gives +1 and cell 3 gives -2.
        place(3, 100, 250);
        ImageView first = MainActivity.images.get(0);
        ImageView second = MainActivity.images.get(1);
        move(first, 30, -20);
        assertArrayEquals(new double[]{190, 180, 1}, MainActivity.charges.get(0), 0);

        // Dragging 120 px upward hides the picture and drops its record, leaving only the -2
        // charge.
        move(first, 0, -120);
        assertEquals(View.INVISIBLE, first.getVisibility());
        assertEquals(1, MainActivity.charges.size());
        assertEquals(-2, MainActivity.charges.get(0)[2], 0);

        // Moving by height - 250 takes the second charge from y 250 to y = height, where it is
        // discarded.
        move(second, 0, height - 250);
        assertEquals(View.INVISIBLE, second.getVisibility());
        assertTrue(MainActivity.charges.isEmpty());
        assertTrue(MainActivity.images.isEmpty());
    }

    @Test
    public void resetClearsChargesPicturesAndLines() {
        place(0, 160, 200);
        place(1, 100, 250);
        ImageView image = MainActivity.images.get(0);
        activity.findViewById(R.id.reset).performClick();
        assertTrue(MainActivity.charges.isEmpty());
        assertTrue(MainActivity.images.isEmpty());
        // The picture is detached from the layout, not only hidden.
        assertNull(image.getParent());
        assertEquals(0, linePixels());
    }

    @Test
    public void thirdAdCloseAlwaysHidesBanner() {
        View banner = activity.findViewById(R.id.adView);
        // Each click makes the banner's listener hear a click, an open and a close; the loop stops
        // once the banner is hidden, so the test holds whichever of the first three closes hides
        // it.
        for (int close = 0; close < 3 && banner.getVisibility() == View.VISIBLE; close++) {
            banner.performClick();
        }
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(banner.isEnabled());
    }

    @Test
    public void dropOverPaletteOrBottomBandIsDiscarded() {
        ViewGroup layout = activity.findViewById(R.id.parent);
        // The palette band ends at 9w/4 and the bottom band starts at height - 3w/2; each drop
        // lands 2 px inside a band, and the layout's newest child must end invisible.
        place(2, 160, 9 * w / 4 - 2);
        assertEquals(View.INVISIBLE, layout.getChildAt(layout.getChildCount() - 1).getVisibility());
        place(2, 160, height - 3 * w / 2 + 2);
        assertEquals(View.INVISIBLE, layout.getChildAt(layout.getChildCount() - 1).getVisibility());
        assertTrue(MainActivity.charges.isEmpty());
        assertTrue(MainActivity.images.isEmpty());
        // 2 px below the palette limit, the cell-2 charge is kept.
        place(2, 160, 9 * w / 4 + 2);
        assertEquals(1, MainActivity.charges.size());
    }

    @Test
    public void lineModeCapsTotalChargeAndPotentialModeDoesNot() {
        for (int k = 0; k < 16; k++) {
            // Cell 14 is +8; the 16 drops form a 4 by 4 grid at x 60, 120, 180, 240 and y 120,
            // 170, 220, 270.
            place(14, 60 + 60 * (k % 4), 120 + 50 * (k / 4));
        }
        assertEquals(15, MainActivity.charges.size());
        // Fifteen +8 charges total 120 and sixteen would total 128; the first record now lies at x
        // 120, the second grid point, so the oldest charge was the one dropped.
        assertEquals(120, MainActivity.charges.get(0)[0], 0);

        activity.findViewById(R.id.reset).performClick();
        activity.findViewById(R.id.potential).performClick();
        for (int k = 0; k < 16; k++) {
            place(14, 60 + 60 * (k % 4), 120 + 50 * (k / 4));
        }
        assertEquals(16, MainActivity.charges.size());
        ImageView oldest = MainActivity.images.get(0);
        // Returning to line mode trims the sixteen potential-mode charges back to fifteen, again
        // removing the oldest and hiding its picture.
        activity.findViewById(R.id.line).performClick();
        assertEquals(15, MainActivity.charges.size());
        assertEquals(View.INVISIBLE, oldest.getVisibility());
        assertEquals(120, MainActivity.charges.get(0)[0], 0);
    }
}
