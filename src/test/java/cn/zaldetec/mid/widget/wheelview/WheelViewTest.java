/*
 * Robolectric tests that drive a WheelView at a fixed size through attribute parsing, measuring,
 * drawing into a bitmap, selection set in code, taps, drags, flings, adapter data changes, haptic
 * ticks and accessibility events. Each test builds its wheel with wheel(), then feeds synthetic
 * MotionEvents through touch(), tap() or drag(), advancing the main looper's clock so event times
 * and scroller animations move forward. Animations are stepped explicitly: frame() and settle()
 * call computeScroll() after each 16 ms advance. Selections land in reports as "scroll index"
 * strings and haptic constants land in ticks. The tests share the wheel's package, so they read
 * fields such as scrollY, scroller, scrolling, texts and paint directly.
 */
package cn.zaldetec.mid.widget.wheelview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Range;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.accessibility.AccessibilityEvent;

import cn.zaldetec.mid.widget.R;
import cn.zaldetec.mid.widget.wheelview.adapter.ArrayAdapter;
import cn.zaldetec.mid.widget.wheelview.adapter.NumericAdapter;
import cn.zaldetec.mid.widget.wheelview.support.WheelColors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WheelViewTest {

    /**
     * Five rows, so with 50 px rows a full turn of a cyclic wheel is 250 px and a bounded wheel's
     * scroll range spans 200 px.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E"};

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The scroll flag is true after moves driven by touch or onSelected, and false after changes
     * made in code or by new data.
     */
    private final List<String> reports = new ArrayList<>();

    /**
     * wheel() routes haptic constants here instead of to the device.
     */
    private final List<Integer> ticks = new ArrayList<>();

    /**
     * touch() sets this on ACTION_DOWN and reuses it for the MOVE and UP events that follow, since
     * every event of one gesture carries the same down time.
     */
    private long downTime;

    private AttributeSet attrs(boolean cyclic) {
        // Only cyclic varies; 5 flat rows keep each row a plain 50 px band at the layout used
        // here.
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.wheel_cyclic, String.valueOf(cyclic))
                .addAttribute(R.attr.wheel_curved, "false")
                .addAttribute(R.attr.wheel_visibles, "5")
                .build();
    }

    /**
     * A flat wheel of 5 rows laid out in 200 x 250 px: rows are 50 px and the centre is at y 125.
     * Its haptic ticks go to ticks.
     */
    private WheelView wheel(boolean cyclic, WheelViewAdapter<?> adapter) {
        WheelView wheel = new WheelView(context, attrs(cyclic)) {
            @Override
            public boolean performHapticFeedback(int feedbackConstant) {
                // List.add always returns true, so every haptic request counts as performed.
                return ticks.add(feedbackConstant);
            }
        };
        wheel.setListener((w, scroll, index) -> reports.add(scroll + " " + index));
        wheel.setAdapter(adapter);
        wheel.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 200, 250);
        // Drops anything reported during setAdapter, measure or layout, so each test sees only the
        // reports it causes.
        reports.clear();
        return wheel;
    }

    private void touch(WheelView wheel, int action, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        // x stays at 100, the middle of the 200 px width.
        MotionEvent e = MotionEvent.obtain(downTime, now, action, 100, y, 0);
        wheel.onTouchEvent(e);
        e.recycle();
    }

    /** A tap whose finger slips 3 px, less than the touch slop. */
    private void tap(WheelView wheel, float y) {
        touch(wheel, MotionEvent.ACTION_DOWN, y);
        touch(wheel, MotionEvent.ACTION_MOVE, y + 3);
        touch(wheel, MotionEvent.ACTION_UP, y + 3);
    }

    /** Moves the finger in 10 px steps of stepMillis each: 500 is a slow drag, 10 a fling. */
    private void drag(WheelView wheel, float from, float to, long stepMillis) {
        touch(wheel, MotionEvent.ACTION_DOWN, from);
        // Example: from 150 to 60 the finger moves to 140, 130, …, 60, which is nine moves, then
        // lifts at 60; the loop condition follows the step direction.
        float step = Math.signum(to - from) * 10;
        for (float y = from + step; step > 0 ? y <= to : y >= to; y += step) {
            // Advancing the looper moves SystemClock forward, so the wheel sees 10 px per
            // stepMillis: 20 px/s at 500 and 1000 px/s at 10.
            ShadowLooper.idleMainLooper(stepMillis, TimeUnit.MILLISECONDS);
            touch(wheel, MotionEvent.ACTION_MOVE, y);
        }
        touch(wheel, MotionEvent.ACTION_UP, to);
    }

    private void frame(WheelView wheel) {
        // The clock moves first so the scroller has time to advance; computeScroll then applies
        // the new position, as drawing would normally trigger.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        wheel.computeScroll();
    }

    /** Runs the animation frame by frame until the wheel has reported where it settled. */
    private void settle(WheelView wheel) {
        // The cap of 1000 frames, or 16 s of clock, ends the loop instead of hanging if the wheel
        // never stops.
        for (int i = 0; i < 1000 && wheel.scrolling; i++) frame(wheel);
    }

    private Bitmap draw(WheelView wheel) {
        // The bitmap is the same size as the layout, so bitmap rows are view y coordinates.
        Bitmap bitmap = Bitmap.createBitmap(200, 250, Bitmap.Config.ARGB_8888);
        wheel.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Whether any pixel in rows top to bottom, both included, has exactly this colour. */
    private static boolean has(Bitmap bitmap, int top, int bottom, int color) {
        for (int y = top; y <= bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }

    private static int rowsHeight(WheelView wheel) {
        // Expected height of a flat wheel: each row is the font's rounded top-to-bottom height,
        // and item space sits only between neighbouring rows, not at the ends.
        Paint.FontMetrics m = wheel.paint.getFontMetrics();
        int rows = wheel.getVisibles();
        return Math.round(m.bottom - m.top) * rows + wheel.getItemSpace() * (rows - 1);
    }

    private static void measure(WheelView wheel) {
        // UNSPECIFIED in both directions lets the wheel report the size its content asks for, with
        // no parent limit.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        wheel.measure(unspecified, unspecified);
    }

    @Test
    public void layoutAttributesAndTheirDefaults() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.wheel_cyclic, "false")
                .addAttribute(R.attr.wheel_curved, "false")
                .addAttribute(R.attr.wheel_divided, "false")
                .addAttribute(R.attr.wheel_visibles, "4")
                .addAttribute(R.attr.wheel_text_color, "#ff000000")
                .addAttribute(R.attr.wheel_divider_color, "#ff0000ff")
                .addAttribute(R.attr.wheel_highlight_color, "#ffff0000")
                .addAttribute(R.attr.wheel_haptic_feedback, "false")
                .addAttribute(R.attr.wheel_item_pace, "10px")
                .addAttribute(R.attr.wheel_text_size, "30px")
                .addAttribute(R.attr.wheel_stroke_width, "3px")
                .build();
        WheelView set = new WheelView(context, attrs);
        assertFalse(set.isCyclic());
        assertFalse(set.isCurved());
        assertFalse(set.isDivided());
        // Visibles 4 comes back as 5: an even count is raised to the next odd one, as
        // Wheels.odd(6) gives 7, so one row sits at the centre.
        assertEquals(5, set.getVisibles());
        // WheelColors takes the text, divider and highlight colours in that order, matching the
        // three colour attributes above.
        assertEquals(new WheelColors(Color.BLACK, Color.BLUE, Color.RED), set.getColors());
        assertFalse(set.hapticFeedback);
        assertEquals(10, set.getItemSpace());
        assertEquals(30f, set.paint.getTextSize(), 0f);
        assertEquals(3f, set.paint.getStrokeWidth(), 0f);

        // With no attributes, every option falls back to its default.
        WheelView plain = new WheelView(context, null);
        assertTrue(plain.isCyclic());
        assertTrue(plain.isCurved());
        assertTrue(plain.isDivided());
        assertEquals(7, plain.getVisibles());
        assertEquals(new WheelColors(Color.GRAY, Color.LTGRAY, Color.WHITE), plain.getColors());
        assertTrue(plain.hapticFeedback);
        float d = context.getResources().getDisplayMetrics().density;
        // Dimension defaults are dp values converted to px as dp times density, rounded half up;
        // for example 15 dp at density 2 gives 30 px.
        assertEquals((int) (15 * d + 0.5f), plain.getItemSpace());
        assertEquals((int) (24 * d + 0.5f), plain.paint.getTextSize(), 0f);
        assertEquals((int) (2 * d + 0.5f), plain.paint.getStrokeWidth(), 0f);
    }

    @Test
    public void showsTheAdapterRows() {
        WheelView wheel = wheel(false, new ArrayAdapter<>(new String[] {"W", "WWWW", "W", "W", "W"}));
        wheel.setColors(new WheelColors(Color.BLUE, Color.GREEN, Color.RED));

        measure(wheel);
        // The width comes from the widest text, "WWWW", not from the selected row.
        assertEquals(Math.round(wheel.paint.measureText("WWWW")), wheel.getMeasuredWidth());
        assertEquals(rowsHeight(wheel), wheel.getMeasuredHeight());
        wheel.setCurved(true);
        measure(wheel);
        // Curved, the rows sit on half a cylinder whose half circumference is the flat height h,
        // so the height becomes the diameter 2h/π, truncated; 500 px of rows gives 318.
        assertEquals((int) (2 * rowsHeight(wheel) / Math.PI), wheel.getMeasuredHeight());
        wheel.setCurved(false);

        // On row 0 of a bounded wheel the two rows above are blank; the band is 93..157.
        Bitmap bitmap = draw(wheel);
        // Text is blue, dividers green and highlight red: the centre row, y 100..150, is drawn
        // only in red, rows 1 and 2 below show blue, and green dividers edge the band.
        assertFalse(has(bitmap, 0, 90, Color.BLUE));
        assertTrue(has(bitmap, 100, 150, Color.RED));
        assertFalse(has(bitmap, 100, 150, Color.BLUE));
        assertTrue(has(bitmap, 160, 249, Color.BLUE));
        assertTrue(has(bitmap, 92, 93, Color.GREEN));
        assertTrue(has(bitmap, 156, 157, Color.GREEN));

        // Cyclic, rows 3 and 4 wrap above row 0, so blue appears at the top; curving keeps both
        // that and the red centre.
        wheel.setCyclic(true);
        assertTrue(has(draw(wheel), 0, 90, Color.BLUE));
        wheel.setCurved(true);
        bitmap = draw(wheel);
        assertTrue(has(bitmap, 0, 90, Color.BLUE));
        assertTrue(has(bitmap, 100, 150, Color.RED));
    }

    @Test
    public void choosesRowInCode() {
        WheelView wheel = wheel(false, new ArrayAdapter<>(LETTERS));
        // On a bounded wheel, out-of-range indexes are clamped, not wrapped: 9 becomes 4 and −3
        // becomes 0; setValue finds "B" at 1.
        wheel.setIndex(9);
        wheel.setIndex(-3);
        wheel.setValue("B");
        assertEquals(List.of("false 4", "false 0", "false 1"), reports);
        assertEquals(1, wheel.getIndex());
        assertEquals("B", wheel.getValue());
        // Row 1 is the anchor: scrollY 50 brings row 0 to the centre, -150 the last row.
        assertEquals(new Range<>(-150, 50), wheel.scroll);

        // A row set in code stops the animation of a tap, which would go on from the old row.
        tap(wheel, 235);
        // The tap lifts at 238, two rows below the centre, and starts an animation toward row 3;
        // setIndex(0) stops it, so settling adds only the report for row 0.
        wheel.setIndex(0);
        settle(wheel);
        assertEquals(List.of("false 4", "false 0", "false 1", "false 0"), reports);
        assertEquals(0, wheel.getIndex());
    }

    @Test
    public void tapMovesByTheRowsTapped() {
        WheelView wheel = wheel(false, new ArrayAdapter<>(LETTERS));
        wheel.setIndex(2);
        reports.clear();

        // The release at 188 lies in band 150..200, one row below the centre band, so the wheel
        // moves from row 2 to 3.
        tap(wheel, 185);
        settle(wheel);
        assertEquals(List.of("true 3"), reports);

        // The release at 133 lies inside the centre band 100..150, so nothing moves and nothing is
        // reported.
        tap(wheel, 130);
        settle(wheel);
        assertEquals(List.of("true 3"), reports);
        assertEquals("D", wheel.getValue());

        // 27 px above the centre is the inner half of the row above.
        tap(wheel, 95);
        settle(wheel);
        assertEquals(List.of("true 3", "true 2"), reports);
    }

    @Test
    public void dragAndFlingEndOnARow() {
        WheelView wheel = wheel(true, new ArrayAdapter<>(LETTERS));
        wheel.setIndex(1);
        reports.clear();

        // A slow 90 px drag up from row 1 leaves the scroller carrying the wheel to the nearest
        // row, −100, which is two rows on, at row 3.
        drag(wheel, 150, 60, 500);
        assertFalse(wheel.scroller.isFinished());
        settle(wheel);
        assertEquals(-100, wheel.scrollY);
        // A slow release right on a row reports that row without an animation.
        drag(wheel, 150, 50, 500);
        // The second drag adds exactly 100 px: scrollY −200 is four rows past row 1, and 5 wraps
        // to 0.
        assertEquals(List.of("true 3", "true 0"), reports);

        reports.clear();
        // A 140 px drag at 1000 px/s keeps the wheel moving after release, and wherever it stops,
        // scrollY is a whole number of rows.
        drag(wheel, 60, 200, 10);
        assertTrue(wheel.scrolling);
        settle(wheel);
        assertEquals(0, wheel.scrollY % 50);
        assertTrue(wheel.scrollY > 0);
        assertEquals(List.of("true " + wheel.getIndex()), reports);
    }

    @Test
    public void touchStopsAMovingWheel() {
        WheelView wheel = wheel(true, new ArrayAdapter<>(LETTERS));
        drag(wheel, 60, 200, 10);
        for (int i = 0; i < 5; i++) frame(wheel);
        reports.clear();

        // A touch-down during the fling stops it at once, snapped to a row, and reports that row
        // without waiting for the animation.
        touch(wheel, MotionEvent.ACTION_DOWN, 185);
        int stopped = wheel.scrollY;
        assertEquals(0, stopped % 50);
        assertEquals(List.of("true " + wheel.getIndex()), reports);

        // The release ending this touch is not taken as a tap at 185: frames run on and the wheel
        // neither moves nor reports again.
        touch(wheel, MotionEvent.ACTION_UP, 185);
        for (int i = 0; i < 100; i++) frame(wheel);
        assertEquals(stopped, wheel.scrollY);
        assertEquals(1, reports.size());
    }

    @Test
    public void dataChangesAreReread() {
        ArrayAdapter<String> letters = new ArrayAdapter<>(LETTERS);
        WheelView wheel = wheel(false, letters);
        wheel.setIndex(4);
        reports.clear();
        // With three rows where index 4 was, the index is clamped to the new last row, 2.
        letters.setValues(new String[] {"x", "y", "z"});
        assertEquals(List.of("false 2"), reports);
        assertEquals("z", wheel.getValue());
        // New data stops a running animation too.
        tap(wheel, 35);
        // The earlier tap lifted at 38, in band 0..50, two rows up, and animated toward row 0; the
        // new data stops it, so the wheel rereads at row 2 and nothing more comes from settling.
        letters.setValues(LETTERS);
        settle(wheel);
        assertEquals(List.of("false 2", "false 2"), reports);

        NumericAdapter numbers = new NumericAdapter(0, 9);
        wheel.setAdapter(numbers);
        wheel.setValue(5);
        reports.clear();
        // Index 5 survives both range changes, each of which is reported, so once min becomes 3
        // the value is 3 + 5 = 8.
        numbers.setMax(20);
        numbers.setMin(3);
        assertEquals(List.of("false 5", "false 5"), reports);
        assertEquals(Integer.valueOf(8), wheel.getValue());

        numbers.setFormatter(value -> value + " h");
        // A formatter change refreshes the cached row texts and the width, which now fits the
        // widest formatted value, "20 h".
        assertEquals("3 h", wheel.texts[0]);
        measure(wheel);
        assertEquals(Math.round(wheel.paint.measureText("20 h")), wheel.getMeasuredWidth());
    }

    @Test
    public void restylingChangesSizeDrawingAndEnds() {
        WheelView wheel = wheel(true, new ArrayAdapter<>(LETTERS));
        wheel.setVisibles(6);
        wheel.setItemSpace(0);
        wheel.setTextSize(40);
        measure(wheel);
        Paint.FontMetrics m = wheel.paint.getFontMetrics();
        // Six visibles become 7 rows, and with no item space the height is exactly seven font
        // heights.
        assertEquals(Math.round(m.bottom - m.top) * 7, wheel.getMeasuredHeight());

        WheelView flat = wheel(true, new ArrayAdapter<>(LETTERS));
        flat.setColors(new WheelColors(Color.BLUE, Color.GREEN, Color.RED));
        flat.setDivided(false);
        Bitmap bitmap = draw(flat);
        // Without division no green divider appears, while the red highlight stays; with null
        // colours no pixel is red.
        assertFalse(has(bitmap, 0, 249, Color.GREEN));
        assertTrue(has(bitmap, 100, 150, Color.RED));
        flat.setColors(null);
        assertFalse(has(draw(flat), 0, 249, Color.RED));

        flat.setIndex(4);
        flat.setCyclic(false);
        reports.clear();
        // Bounded again on row 4, the tap at 188 falls on the empty row below the last one, so
        // nothing moves or is reported.
        tap(flat, 185);
        settle(flat);
        assertEquals(List.of(), reports);
        assertEquals(0, flat.scrollY);
    }

    @Test
    public void ticksWhileMovingAndAnnouncesTheSelection() {
        List<Integer> events = new ArrayList<>();
        WheelView wheel = wheel(true, new ArrayAdapter<>(LETTERS));
        wheel.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                events.add(eventType);
            }
        });

        // A slow 120 px drag down from row 0 crosses two rows, giving one segment tick each, and
        // settles 100 px on, at row −2, which wraps to 3.
        drag(wheel, 60, 180, 500);
        settle(wheel);
        int tick = HapticFeedbackConstants.SEGMENT_TICK;
        assertEquals(List.of(tick, tick), ticks);
        assertEquals(List.of("true 3"), reports);
        // Settling sets the content description to the selected text and sends one
        // TYPE_VIEW_SELECTED event, which the delegate captures.
        assertEquals("D", wheel.getContentDescription());
        assertEquals(List.of(AccessibilityEvent.TYPE_VIEW_SELECTED), events);
    }

    @Test
    public void boundedWheelWithNoRowsLaysOutAndFillsLater() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>();
        WheelView wheel = wheel(false, adapter);

        // With no rows, setting an index or value is ignored: nothing is reported and the index
        // stays 0.
        wheel.setIndex(2);
        wheel.setValue("a");
        assertEquals(List.of(), reports);
        assertEquals(0, wheel.getIndex());

        adapter.setValues(new String[] {"a", "b", "c"});
        assertEquals(List.of("false 0"), reports);
        assertEquals("a", wheel.getValue());
        // Filling the adapter selects row 0 and reports it; the range runs from 0 for row 0 to
        // −100 for row 2.
        assertEquals(new Range<>(-100, 0), wheel.scroll);

        wheel.setIndex(2);
        // setIndex(2) gives the second report; a null array adds none and leaves the index at 2.
        adapter.setValues(null);
        assertEquals(List.of("false 0", "false 2"), reports);
        assertEquals(2, wheel.getIndex());
    }

    @Test
    public void boundedWheelStopsAtItsEndsAndCyclicWraps() {
        WheelView bounded = wheel(false, new ArrayAdapter<>(LETTERS));
        // Past either end each 10 px step of the finger moves the rows less, then they spring
        // back, with no haptic tick.
        bounded.setIndex(3);
        // From row 3, the tap lifting at 238 asks for two rows down, but the wheel stops at row 4,
        // scrollY −50.
        tap(bounded, 235);
        settle(bounded);
        ticks.clear();
        drag(bounded, 200, 100, 500);
        // Without damping, this 100 px drag past the last row would reach −150.
        assertTrue(bounded.scrollY < -50 && bounded.scrollY > -150);
        settle(bounded);
        assertEquals(-50, bounded.scrollY);
        assertEquals(List.of(), ticks);

        bounded.setIndex(1);
        // From row 1, a tap lifting at 18 asks for two rows up but stops at row 0, scrollY 50, and
        // the drag down past it springs back there too.
        tap(bounded, 15);
        settle(bounded);
        drag(bounded, 100, 200, 500);
        assertTrue(bounded.scrollY > 50 && bounded.scrollY < 150);
        settle(bounded);
        assertEquals(50, bounded.scrollY);
        assertEquals(List.of("false 3", "true 4", "true 4", "false 1", "true 0", "true 0"), reports);

        WheelView cyclic = wheel(true, new ArrayAdapter<>(LETTERS));
        cyclic.setIndex(4);
        tap(cyclic, 185);
        settle(cyclic);
        // Cyclic, one row down from row 4 wraps to row 0.
        assertEquals(List.of("false 4", "true 0"), reports);
    }

    @Test
    public void offsetAndSelectionArithmetic() {
        WheelView wheel = wheel(true, new NumericAdapter(0, 9));
        wheel.scrollY = Integer.MAX_VALUE - 47;
        wheel.onScrollY(100);
        // The expected 200 is (Integer.MAX_VALUE − 47) mod 500, one turn of 10 rows of 50 px,
        // which is 100, plus the 100 passed in, so the offset is reduced by whole turns instead of
        // overflowing.
        assertEquals(200, wheel.scrollY);

        wheel.setIndex(3);
        wheel.scrollY = -150;
        wheel.onSelected();
        wheel.scrollY = 200;
        wheel.onSelected();
        // onSelected counts rows from the anchor row 3: −150 is three rows on, row 6; 200 is four
        // rows back, −1, which wraps to 9.
        assertEquals(List.of("false 3", "true 6", "true 9"), reports);
    }
}
