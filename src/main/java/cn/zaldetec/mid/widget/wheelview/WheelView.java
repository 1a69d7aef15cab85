/*
 * Draws a vertical picker wheel of text rows and turns touch into a row selection. Row strings
 * come from a WheelViewAdapter and are cached in texts, then measured into text, which drives
 * onMeasure. onSizeChanged then derives itemHeight, baseline, the highlight slot and the scroll
 * range. Position is a single offset, scrollY, taken relative to the anchor row: drags change it
 * directly through onScrollY, while taps, flings and realignment hand it to a Scroller that
 * computeScroll reads back. When motion ends, onSelected turns scrollY into index and reports it
 * with scroll = true; setIndex and data changes reset scrollY to 0 and report with scroll = false.
 */
package cn.zaldetec.mid.widget.wheelview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Range;
import android.util.Size;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Scroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;

import cn.zaldetec.mid.widget.R;
import cn.zaldetec.mid.widget.wheelview.support.WheelColors;

import java.util.Objects;

/**
 * Registers itself as an adapter observer in setAdapter, so data and formatter changes arrive at
 * onDataChanged and onFormatterChanged.
 */
@SuppressLint("ClickableViewAccessibility")
public class WheelView extends View implements WheelViewAdapter.Observer {

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr); init(context, attrs);
    }

    /**
     * An opaque value held for callers; the view never reads it, and getCookie casts it unchecked
     * to whatever type the caller asks for.
     */
    protected Object cookie;

    @Nullable
    public <T> T getCookie() {
        return Wheels.cast(cookie);
    }

    /**
     * The number of rows the content height is divided into; drawText paints two more so that
     * partly shown rows at the edges are filled.
     */
    protected int visibles;

    public int getVisibles() {
        return visibles;
    }

    /**
     * When true, the scroll range is unbounded and row indexes wrap modulo the count.
     */
    protected boolean cyclic;

    public boolean isCyclic() {
        return cyclic;
    }

    /**
     * When true, curve projects rows onto a cylinder and onMeasure shrinks the wanted height.
     */
    protected boolean curved;

    public boolean isCurved() {
        return curved;
    }

    protected boolean divided;

    public boolean isDivided() {
        return divided;
    }

    /**
     * The gap between rows in pixels; it adds to the measured height and widens the highlight
     * slot, but itemHeight itself comes from the view height.
     */
    @Px
    protected int itemSpace;

    public int getItemSpace() {
        return itemSpace;
    }

    protected WheelColors colors;

    @Nullable
    public WheelColors getColors() {
        return colors;
    }

    public void setCookie(@Nullable Object value) {
        cookie = value;
    }

    public void setVisibles(int value) {
        // An even count is bumped to the next odd one so that one row sits at the center. The
        // current size is split into the new rows at once, since a fixed size never changes, and
        // the shown row becomes the anchor.
        if(visibles == Wheels.odd(value)) return;
        visibles = Wheels.odd(value); feedback = scrollY = 0; anchor = index;
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight()); redraw(true);
    }

    public void setCurved(boolean value) {
        if(curved == value) return;
        curved = value; redraw(true);
    }

    public void setDivided(boolean value) {
        if(divided == value) return;
        divided = value; redraw(false);
    }

    public void setColors(@Nullable WheelColors value) {
        if(Objects.equals(colors, value)) return;
        colors = value; redraw(false);
    }

    /**
     * There is no equality check here; text size affects both the measured text box and the
     * baseline, so both are recomputed before a layout is requested.
     */
    public void setTextSize(@Px int value) {
        paint.setTextSize(value); resetSize(); resetBase(); redraw(true);
    }

    public void setItemSpace(@Px int value) {
        if(itemSpace == value) return;
        // Only the slot depends on the gap directly; the requested layout can change the view
        // size, and onSizeChanged then recomputes itemHeight and the range.
        itemSpace = value; resetSlot(); redraw(true);
    }

    public void setCyclic(boolean value) {
        if(cyclic == value) return;
        // The shown row becomes the anchor, so a wheel that wrapped lies inside the new bounds.
        cyclic = value; feedback = scrollY = 0; anchor = index; resetRange(); redraw(false);
    }

    /**
     * On a bounded wheel, scrollY = anchor * height brings row 0 to the center and the lower bound
     * brings the last row there. With anchor 2, height 50 and 5 items the range is -100..100.
     * Cyclic wheels are unbounded, and a bounded wheel with no rows gets the range of one row.
     */
    protected void resetRange() {
        int height = itemHeight;
        int base = anchor * height;

        int last = Math.max(0, getCount() - 1);

        int max = cyclic ? Integer.MAX_VALUE : base;
        int min = cyclic ? Integer.MIN_VALUE :  base - height * last;
        scroll = new Range<>(min, max);
    }

    /**
     * Centers the glyph box on center.y, because ascent is negative and descent positive: with
     * center.y 100, ascent -28 and descent 7, the sum is -21 and the baseline is 110.5, stored as
     * 110.
     */
    protected void resetBase() {
        float sum = paint.ascent() + paint.descent();
        baseline = (int) (center.y - sum / 2);
    }

    /**
     * The slot is a band one row plus one gap tall, centered on the view; drawDivider strokes its
     * edges and drawText clips the highlight pass to it. With itemHeight 50 and itemSpace 15, half
     * is 32, so the band spans center.y-32 to center.y+32.
     */
    protected void resetSlot() {
        int half = (itemHeight + itemSpace) / 2;
        int top = center.y - half;
        int bottom = center.y + half;

        slot.set(wheel.left, top, wheel.right, bottom);
    }

    /**
     * Snapshots every row string; drawing reads only this array, so a data or formatter change
     * must call it again. It calls the adapter without a null check, so it expects one to be set.
     */
    protected void resetText() {
        WheelViewAdapter<?> a = adapter;
        int count = getCount();
        String[] result = this.texts = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = a.getText(i);
        }
    }

    /**
     * Width is the widest row string and height is the full font box from top to bottom, so
     * onMeasure leaves room for every row; with no texts the width is 0.
     */
    protected void resetSize() {
        Paint p = paint;
        Paint.FontMetrics m = p.getFontMetrics();

        String[] r = texts;
        int n = Wheels.length(r);

        float height = m.bottom - m.top;

        float width = 0;
        for (int i = 0; i < n; i++) {
            width = Math.max(width, p.measureText(r[i]));
        }

        text = new Size(Math.round(width), Math.round(height));
    }

    /**
     * Null until an adapter delivers data; length and get treat null as empty.
     */
    protected String[] texts;

    protected WheelViewAdapter<?> adapter;

    protected WheelViewListener listener;

    /**
     * index is the selected row; anchor is the row shown at scrollY 0, fixed whenever the offset
     * is reset, so the centered row is anchor minus scrollY / itemHeight.
     */
    protected int index, anchor;

    public int getIndex() {
        return index;
    }

    public int getCount() {
        WheelViewAdapter<?> a = adapter;
        return a != null ? a.getCount() : 0;
    }

    public @Nullable
    WheelViewListener getListener() {
        return listener;
    }

    /**
     * Returns the previous listener so the caller can restore or chain it.
     */
    public @Nullable
    WheelViewListener setListener(@Nullable WheelViewListener value) {
        WheelViewListener o = listener;
        listener = value;
        return o;
    }

    public @Nullable
    <T> WheelViewAdapter<T> getAdapter() {
        return Wheels.cast(adapter);
    }

    /**
     * Any running animation is stopped without a report; the adapter maps the value to an index,
     * which setIndex then clamps.
     */
    public <T> void setValue(@Nullable T value) {
        if(scrolling) abort(false);

        WheelViewAdapter<Object> adapter = getAdapter();
        if(adapter == null) return;

        setIndex(adapter.getIndex(value));
    }

    @Nullable
    public <T> T getValue() {
        WheelViewAdapter<?> a = adapter;
        return a == null ? null : Wheels.cast(a.getValue(index));
    }

    /**
     * On a cyclic wheel any index wraps into 0..count-1. On a bounded wheel, indexes past either
     * end return an empty string, which leaves blank rows above the first item and below the last.
     */
    protected String getText(int index, int count) {
        if(cyclic) index = Wheels.wrap(index, count);
        return Wheels.get(texts, index, "");
    }

    /**
     * Detaches from the old adapter before registering with the new one, then reloads through the
     * data-change path, which resets the offset to the clamped current index.
     */
    public void setAdapter(@NonNull WheelViewAdapter<?> value) {
        Objects.requireNonNull(value);

        WheelViewAdapter<?> o = adapter;
        if(o != null) o.unregister(this);

        adapter = value; adapter.register(this);
        onDataChanged();
    }

    /**
     * Does nothing while the adapter is empty. Stops a running animation, clamps to a valid row,
     * makes it the anchor, resets scrollY to 0, then reports the row with scroll = false.
     */
    public void setIndex(int i) {
        int n = getCount();
        if(n == 0) return;

        if(scrolling) abort(false);

        feedback = scrollY = 0;
        index = anchor = Math.max(0, Math.min(n - 1, i));

        WheelViewListener l = listener;
        resetRange(); redraw(true);
        if(l != null) l.onSelected(this, false, index);
    }

    /**
     * The id of the finger that owns the gesture, or INVALID_POINTER_ID between gestures; moves
     * and ups from other fingers are ignored.
     */
    protected int pointer;

    /**
     * True while the Scroller runs an animation this view started; computeScroll clears it and
     * reports the selection when the animation ends.
     */
    protected boolean scrolling;

    /**
     * Set when a touch stopped an animation; it keeps computeScroll idle and makes the following
     * tap do nothing but stop.
     */
    protected boolean abort;

    /**
     * True from down until the finger moves past the touch slop; on up it chooses tap handling
     * over release handling.
     */
    protected boolean click;

    protected int downY, lastY;

    protected VelocityTracker tracker;

    /**
     * Always consumes the event so the whole gesture arrives here. The tracker is obtained lazily
     * and released on up or abort, so each gesture starts with fresh velocity samples. A second
     * finger going down is ignored, and a lifted finger that is not the owner is filtered out in
     * up.
     */
    public boolean onTouchEvent(@NonNull MotionEvent e) {
        VelocityTracker t = tracker;
        if(t == null) tracker = t = VelocityTracker.obtain();
        t.addMovement(e);

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: down(e); break;
            case MotionEvent.ACTION_MOVE: move(e); break;
            case MotionEvent.ACTION_POINTER_DOWN: break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP: up(e); break;
            default: abort(e); break;
        }
        return true;
    }

    /**
     * Stops the parent from taking the gesture. If an animation was running, abort(true) snaps the
     * wheel to the nearest row and reports it at once.
     */
    protected void down(@NonNull MotionEvent e) {
        pointer = e.getPointerId(0);

        intercept(true);

        Scroller v = scroller;
        if(!v.isFinished()) abort(true);

        scrolling = false; click = true; downY = lastY = (int) e.getY(0);
    }

    protected void up(@NonNull MotionEvent e) {
        int actionIndex = e.getActionIndex();
        int id = e.getPointerId(actionIndex);

        if(id != pointer) return;
        // A cancel before the finger moved is no tap; it only ends the abort state as a tap would.
        boolean cancel = e.getActionMasked() == MotionEvent.ACTION_CANCEL;
        if(click && cancel) abort = false; else if(click) click(e); else scroll(e);

        pointer = MotionEvent.INVALID_POINTER_ID;

        // The release handling above reads the tracker's velocity, so the tracker is recycled only
        // after it.
        recycle();

        intercept(false);

        redraw(false);
    }

    /**
     * Any other action drops the gesture without aligning or selecting, so scrollY stays where the
     * drag left it.
     */
    protected void abort(@NonNull MotionEvent e) {
        pointer = MotionEvent.INVALID_POINTER_ID;

        recycle();

        intercept(false);

        redraw(false);
    }

    /**
     * With user false, it only stops the animation. With user true, it also applies the distance
     * to the nearest row, pulls a bounded wheel back into its range if it was outside, and reports
     * the row at once.
     */
    protected void abort(boolean user) {
        // Only a touch sets the abort flag, which its up clears. No selection is reported later.
        scroller.abortAnimation(); abort = user; scrolling = false;

        if(!user) return;

        int d = align(scrollY);

        onScrollY(d);

        boolean clamp = d != 0 && !cyclic;

        if(clamp) scrollY = scroll.clamp(scrollY);

        onSelected();
    }

    protected void click(@NonNull MotionEvent e) {
        boolean o = abort; abort = false;
        if(o) return;

        // The tap's offset from the view center in pixels, positive below the center.
        float y = e.getY() - center.y;

        Integer min = scroll.getLower(); Integer max = scroll.getUpper();

        int s = scrollY;

        // Rounding to the nearest row treats a tap within half a row height of center as a hit on
        // the center row, which only realigns.
        int n = Math.round(y / itemHeight);

        // 本次点击落点在中间
        if (n == 0) {
            scroll(align(s)); return;
        }

        // 乘负一是因为点在下方(n>0)，需要向上滚动，所以倍数为负
        int d = -1 * n * itemHeight;

        // 非循环场景控制不要越界
        if(!cyclic && s + d < min) d = min - s;
        // On a bounded wheel the target is cut to the range, so a tap on the blank rows past the
        // last item only scrolls to that item.
        if(!cyclic && s + d > max) d = max - s;

        // With itemHeight 50, a tap 110 pixels below the center gives n = 2 and d = -100, which
        // animates the row two below into the center; computeScroll reports it when the Scroller
        // finishes.
        scroll(d);
    }

    /**
     * Called on release after a drag. A bounded wheel dragged past an end springs back to it.
     * Otherwise the tracked velocity chooses between a fling, an immediate report and a short snap
     * to the nearest row.
     */
    protected void scroll(@NonNull MotionEvent e) {
        Integer min = scroll.getLower(); Integer max = scroll.getUpper();

        abort = false; Scroller v = scroller;

        int y = scrollY;

        // 非循环时若已滑出界，直接滚回边界
        if(!cyclic) {
            boolean minY = y < min;
            boolean maxY = y > max;

            if(minY) { scroll(min - y); return; }
            if(maxY) {scroll(max - y); return;}
        }

        // 速度大于阈值时按惯性滑动处理
        tracker.computeCurrentVelocity(1000, velocity.getUpper());

        // computeCurrentVelocity gives pixels per second, capped at the system maximum fling
        // speed; only speeds above the system minimum start a fling.
        int velocityY = (int) tracker.getYVelocity();
        if (Math.abs(velocityY) > velocity.getLower()) {
            fling(velocityY);
        } else if(align(scrollY) == 0) {
            // A slow release already on a row has nothing to animate, so the row is reported now.
            onSelected();
        } else {
            // 速度小于最小速度了，修正到对齐位置
            scroll(align(scrollY));
        }

        // 限制最终位置在滚动范围内
        if(v.getFinalY() > max) v.setFinalY(max);
        if(v.getFinalY() < min) v.setFinalY(min);
    }

    /**
     * Applies finger motion directly to scrollY, with no animation. Until the finger leaves the
     * touch slop, the gesture still counts as a tap and nothing moves; after that, each event adds
     * its change since the previous event.
     */
    protected void move(@NonNull MotionEvent e) {
        int actionIndex = e.getActionIndex();
        int pointerId = e.getPointerId(actionIndex);
        if(pointerId != pointer) return;

        int y = (int) e.getY();

        // 防抖
        if(click) {
            int slide = Math.abs(downY - y);
            if(slide < slop) return;
            click = false;
        }

        int d = y - lastY;
        // A move that lands on the same pixel is dropped.
        if(Math.abs(d) < 1) return;

        lastY = y;

        int h = itemHeight;
        int v = visibles / 2;

        int sy = scrollY + d;

        // 越界阻尼
        if(!cyclic) {
            Integer min = scroll.getLower();
            if(d < 0 && sy < min) {
                int distance = min - sy;
                // Past an end, the step shrinks in proportion to the overshoot, down to its floor
                // at half the visible rows: with itemHeight 50 and 7 rows the limit is 150, so a
                // 10-pixel drag at 50 past the end moves 6 pixels.
                d = -1 * Wheels.damping(d, distance, h * v);
            }

            Integer max = scroll.getUpper();
            if(d > 0 && sy > max) {
                int distance = sy - max;
                d = Wheels.damping(d, distance, h * v);
            }
        }

        // 应用到scrollY
        onScrollY(d);

        // 提交给震动
        haptic();

        redraw(false);
    }

    /**
     * Half the content height, used as the cylinder radius by curve.
     */
    @Px
    protected int radius;

    /**
     * The offset in pixels from the anchor row. A positive value moves rows downward, so the
     * centered row is anchor - scrollY / itemHeight.
     */
    protected int scrollY;

    @Px
    protected int baseline;

    /**
     * The row pitch, set in onSizeChanged as the content height divided by visibles.
     */
    @Px
    protected int itemHeight;

    /**
     * The whole-row count at which haptic last ticked; it is reset with scrollY so the next row
     * crossing ticks.
     */
    protected int feedback;

    /**
     * The allowed scrollY range, rebuilt by resetRange; it is 0..0 until then.
     */
    protected Range<Integer> scroll;

    protected void onDraw(@NonNull Canvas canvas) {
        int n = getCount();
        // With no colors there is nothing to paint.
        if(n == 0 || colors == null) return;

        drawText(canvas);

        // Dividers are drawn after the text so the lines sit on top of the rows.
        if(divided) drawDivider(canvas);
    }

    protected void drawDivider(@NonNull Canvas canvas) {
        Rect r = wheel;

        Rect v = slot;

        int t = v.top;
        int b = v.bottom;

        Paint p = paint;
        p.setColor(colors.divider());

        int s = r.left;
        int e = r.right;

        canvas.drawLine(s, t , e, t, p);
        canvas.drawLine(s, b , e, b, p);
    }

    protected void drawText(@NonNull Canvas canvas) {
        int n = Wheels.length(texts);
        if(n == 0) return;

        int h = itemHeight;
        // One extra row on each side covers the partly shown rows while the offset lies between
        // rows.
        int v = visibles + 2;
        int hv = v / 2;

        // 如果用Math.floor且多项式为负数，它的处理很麻烦，直接Int计算是正解。
        int s = scrollY % h;
        // 整数除法向零截断, 负数时相当于向上取整。
        int start = - scrollY / h - hv + anchor ;

        int x = center.x;

        int c1 = colors.text();
        int c2 = colors.highlight();

        for(int i = 0; i < v; i++) {
            String text = getText(start + i, n);

            // Row i sits hv - i rows above the baseline, moved down by the partial offset. With
            // visibles 5 (v = 7, hv = 3), h = 50 and scrollY 20, row i = 3 is drawn at baseline +
            // 20 and shows the anchor row.
            int y = baseline - ((hv - i) * h - s);

            if(curved) y = curve(y);

            canvas.save();

            paint.setColor(c1);

            // curve has just filled rotate for this row's angle, so each row gets its own
            // transform; save and restore keep the transforms from piling up.
            if(curved) canvas.concat(rotate);

            // 普通绘制
            canvas.drawText( text, x, y, paint);

            // 加深的绘制
            if(Math.abs(hv - i) < 2) {
                // 只有靠近中间的项可能与选中区域重叠
                paint.setColor(c2); canvas.clipRect(slot);
                // The clip to the slot recolors only the part of the row inside the band, so a row
                // that is half inside shows both colors.
                canvas.drawText(text, x, y, paint);
            }

            canvas.restore();
        }
    }

    @Override
    public void onFormatterChanged() {
        resetText(); resetSize(); redraw(true);
     }

    /**
     * 只管理偏移. 不负责校正, 校正交由调用方处理.
     */
    protected void onScrollY(int delta) {
        int n = getCount();
        if(n == 0) return;

        // 防止Int溢出
        long r = (long) scrollY + delta;

        Integer min = scroll.getLower();
        Integer max = scroll.getUpper();

        if(min <= r && r <= max || !cyclic) {
            scrollY = (int)r;
        } else {
            int h = itemHeight;
            // A cyclic offset that leaves the int range is folded back to within n rows of zero
            // while keeping the partial-row remainder; whole rows are reduced modulo n, which
            // leaves the centered row unchanged.
            long o = r / h % n;
            scrollY = (int) (r % h) + (int) (o * h);
        }
    }

    /**
     * Turns the offset into the centered row. With itemHeight 50, anchor 2 and 5 rows, scrollY
     * -100 gives 100 / 50 + 2 = 4; on a cyclic wheel, scrollY 150 gives -3 + 2 = -1, corrected to
     * 4. It then ticks, reports with scroll = true and announces the row text for accessibility.
     */
    protected void onSelected() {
        int n = getCount();
        if(n == 0) return;

        int h = itemHeight;

        int s = - scrollY;

        int i =  (s / h + anchor) % n;

        // 取模结果可能为负，需补正
        if(i < 0) i += n;

        index = i;

        WheelViewListener l = listener;

        redraw(false);

        haptic(); if(l != null) l.onSelected(this, true, i);

        setContentDescription(getText(i, n));

        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
    }

    @Override
    public void onDataChanged() {
        int n = getCount();
        if(n == 0) return;

        if(scrolling) abort(false);

        feedback = scrollY = 0;
        anchor = index = Wheels.clamp(index, 0, n - 1);

        resetText(); resetSize(); resetRange(); redraw(true);

        WheelViewListener l = listener;
        if(l != null) l.onSelected(this, false, index);
    }

    protected boolean hapticFeedback;

    /**
     * The touch slop in pixels from ViewConfiguration: how far a finger may move before a tap
     * becomes a drag.
     */
    protected int slop;
    protected Scroller scroller;
    /**
     * The system minimum and maximum fling speeds, in pixels per second.
     */
    protected Range<Integer> velocity;

    protected void recycle() {
        VelocityTracker t = tracker; if(t == null) return; t.recycle(); tracker = null;
    }

    /**
     * The distance to add to y to reach the nearest row boundary.
     */
    protected int align(int y) {
        return Wheels.align(itemHeight, y);
    }

    protected float degree(int y) {
        return Wheels.degree(wheel.top, baseline, y);
    }

    protected int dp2px(float dp) {
        float d = Wheels.density(getContext());
        // Rounds to the nearest pixel: 15 dp at density 2.75 gives 41.75, stored as 41.
        return (int) (dp * d + 0.5f);
    }

    /**
     * Animates by dy over the Scroller's default duration; setting scrolling makes computeScroll
     * report the row when the animation ends. A zero distance starts nothing and reports nothing.
     */
    protected void scroll(int dy) {
        if(dy == 0) return;
        scrolling = true;
        scroller.startScroll(0, scrollY, 0, dy);
    }

    protected void redraw(boolean layout) {
        if(layout) requestLayout();
        invalidate();
    }

    protected void intercept(boolean disallowed) {
        ViewParent p = getParent(); if(p == null) return;
        p.requestDisallowInterceptTouchEvent(disallowed);
    }

    /**
     * The Scroller decelerates within the range, and its end point is then moved by align so the
     * wheel stops exactly on a row.
     */
    protected void fling(int y) {
        if(y == 0) return;

        scrolling = true;

        Scroller v = scroller; Range<Integer> w = scroll;

        Integer minY = w.getLower(); Integer maxY = w.getUpper();
        v.fling(0, scrollY, 0, y, 0, 0, minY, maxY);

        v.setFinalY(v.getFinalY() + align(v.getFinalY()));
    }

    protected final Paint paint = new Paint();
    protected final Point center = new Point();
    /**
     * rotate holds the per-row transform built by curve; depth is scratch space for the push along
     * z that curve folds into rotate.
     */
    protected final Matrix depth = new Matrix(), rotate = new Matrix();
    protected final Camera camera = new Camera();
    protected Size text = new Size(0, 0);
    protected final Rect slot = new Rect();
    protected final Rect wheel = new Rect();

    /**
     * Maps a row's flat y onto a cylinder whose axis passes through the center. The flat distance
     * from the baseline becomes an angle, and the row moves to baseline minus radius times the
     * sine of that angle. rotate is set to tilt the text by that angle and push it back by radius
     * times (1 - cos); with radius 150 at 45 degrees, that is 106 pixels up and 43 back.
     */
    protected int curve(int y) {
        Camera c = camera;

        int r = radius;

        Matrix m1 = depth; Matrix m2 = rotate;

        float v = degree(y);
        int w = Wheels.distance(r, v);

        int dx = center.x; int dy = center.y - w;

        c.save();
        c.rotateX(v); c.getMatrix(m2); c.restore();

        // Pivots about the row's projected position, so the rotation happens in place rather than
        // about the canvas origin.
        m2.preTranslate(-dx, -dy); m2.postTranslate(dx, dy);

        c.save();
        int d = Wheels.depth(r, v);
        c.translate(0, 0, d);
        c.getMatrix(m1);
        c.restore();

        m1.preTranslate(-dx, -dy); m1.postTranslate(dx, dy);

        // rotate ends as the rotation followed by the depth push.
        m2.postConcat(m1);

        return baseline - w;
    }

    /**
     * The framework calls this while drawing. While abort is set it does nothing. Each step copies
     * the Scroller position to scrollY and redraws, which schedules the next step; the first call
     * after the animation ends clears scrolling and reports the row.
     */
    public void computeScroll() {
        if(abort) return;

        if (scroller.computeScrollOffset()) {
            scrollY = scroller.getCurrY();
            redraw(false); haptic();
        } else if(scrolling) {
            scrolling = false; onSelected();
        }
    }

    /**
     * Ticks when the rounded row count changes: with itemHeight 50, a move from 70 to 80 crosses
     * 75 and ticks. A bounded wheel pulled past an end stays silent.
     */
    protected void haptic() {
        if(!hapticFeedback) return;

        boolean min = scrollY < scroll.getLower();
        boolean max = scrollY > scroll.getUpper();

        if(!cyclic && (min || max)) return;
        int v = Math.round(scrollY * 1f / itemHeight);

        if(v == feedback) return;
        feedback = v;

        performHapticFeedback(HapticFeedbackConstants.SEGMENT_TICK);
    }

    /**
     * Wants room for visibles rows of the widest text, with gaps between them. When curved, the
     * rows lie along a half circle of that arc length, seen edge-on as its diameter, so the height
     * is scaled by 2/π: 7 rows of 30 with 15-pixel gaps give 300, or 190 curved.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = text.getWidth();
        int height = text.getHeight() * visibles + itemSpace * (visibles - 1);

        if(curved) height = (int) (2 * height / Math.PI);

        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();

        width = doMeasure(MeasureSpec.getMode(widthMeasureSpec), MeasureSpec.getSize(widthMeasureSpec), width);
        height = doMeasure(MeasureSpec.getMode(heightMeasureSpec), MeasureSpec.getSize(heightMeasureSpec), height);

        setMeasuredDimension(width, height);
    }

    /**
     * UNSPECIFIED takes the wanted size, EXACTLY takes the given size, and AT_MOST takes the
     * smaller of the two.
     */
    protected int doMeasure(int mode, int expect, int actual) {
        if(mode == MeasureSpec.UNSPECIFIED) return actual;
        if(mode == MeasureSpec.EXACTLY) return expect;

        return Math.min(actual, expect);
    }

    /**
     * Derives all geometry from the padded content box. itemHeight is the content height divided
     * by visibles, so rows stretch to fill whatever height the parent grants: 300 pixels over 7
     * rows gives 42. setVisibles also calls this directly.
     */
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        int top = getPaddingTop();
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();

        Rect r = wheel;

        r.set(left, top, newWidth - right, newHeight - bottom);

        center.set(r.centerX(), r.centerY());

        int h = r.height();
        radius = h >> 1;
        itemHeight = h / visibles;

        resetBase(); resetSlot(); resetRange();
    }

    protected void init(Context context, @Nullable AttributeSet attrs) {
        pointer = MotionEvent.INVALID_POINTER_ID;

        // attr runs first because it fills hapticFeedback and the paint sizes that the following
        // lines rely on.
        attr(context, attrs);

        scroller = new Scroller(context);

        scroll = new Range<>(0, 0);

        if(hapticFeedback) setHapticFeedbackEnabled(true);

        ViewConfiguration c = ViewConfiguration.get(context);

        slop = c.getScaledTouchSlop();

        int min = c.getScaledMinimumFlingVelocity();
        int max = c.getScaledMaximumFlingVelocity();

        velocity = new Range<>(min, max);

        paint.setDither(true);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setLinearText(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Reads the XML attributes with their defaults; the visible count goes through Wheels.odd, as
     * in setVisibles.
     */
    protected void attr(Context context, @Nullable AttributeSet attrs) {
        try(TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WheelView)) {
            cyclic = a.getBoolean(R.styleable.WheelView_wheel_cyclic, true);
            curved = a.getBoolean(R.styleable.WheelView_wheel_curved, true);
            divided = a.getBoolean(R.styleable.WheelView_wheel_divided, true);
            visibles = Wheels.odd(a.getInt(R.styleable.WheelView_wheel_visibles, 7));

            colors = new WheelColors(a.getColor(R.styleable.WheelView_wheel_text_color, Color.GRAY),
                    a.getColor(R.styleable.WheelView_wheel_divider_color, Color.LTGRAY),
                    a.getColor(R.styleable.WheelView_wheel_highlight_color, Color.WHITE));

            hapticFeedback = a.getBoolean(R.styleable.WheelView_wheel_haptic_feedback, true);
            itemSpace = a.getDimensionPixelOffset(R.styleable.WheelView_wheel_item_pace, dp2px(15));
            paint.setTextSize(a.getDimensionPixelOffset(R.styleable.WheelView_wheel_text_size, dp2px(24)));
            paint.setStrokeWidth(a.getDimensionPixelOffset(R.styleable.WheelView_wheel_stroke_width, dp2px(2)));
        }
    }
}
