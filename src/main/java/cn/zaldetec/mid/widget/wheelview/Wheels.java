/*
 * Helpers for WheelView, with no state of their own: array access with defaults, index wrapping,
 * density conversion, and the math for curving, overscroll damping and row alignment.
 */
package cn.zaldetec.mid.widget.wheelview;

import android.content.Context;

import androidx.annotation.Nullable;

public final class Wheels {

    public static <T> T cast(Object value) {
        //noinspection unchecked
        return (T) value;
    }

    /**
     * An even count gets one more, so 6 becomes 7.
     */
    public static int odd(int visibles) {
        return visibles % 2 == 0 ? 1 + visibles : visibles;
    }

    public static <T> int length(@Nullable T[] array) {
        return array == null ? 0 : array.length;
    }

    public static <T> T get(@Nullable T[] array, int index, T def) {
        return index < 0 || index >= length(array) ? def : array[index];
    }

    /**
     * Keeps the result non-negative, so -1 with size 5 gives 4.
     */
    public static int wrap(int index, int size) {
        int r = index % size;
        if(r < 0) r += size;
        return r;
    }

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public static int dp2px(Context context, float dp) {
        float d = density(context);
        return (int) (dp * d + 0.5f);
    }

    public static float density(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int depth(int radius,float degree) {
        return (int) (radius * (1 - Math.cos(Math.toRadians(degree))));
    }

    public static int distance(int radius, float degree){
        return (int) (Math.sin(Math.toRadians(degree)) * radius);
    }

    /**
     * The angle grows linearly with distance from mid, reaching 90 at top: with mid - top = 150, a
     * point 75 above mid gives 45 degrees.
     */
    public static float degree(int top, int mid, int y) {
        int v = mid - y; int sign = v > 0 ? 1 : - 1;
        int h = mid - top; float r = (h - Math.abs(v)) * 1f / h;
        return Math.max(-90, Math.min((1 - r) * 90 * sign, 90));
    }

    /**
     * Scales a drag step by how far the overshoot has gone toward max, never below 1 percent, and
     * returns only the magnitude.
     */
    public static int damping(int dy, int delta, int max) {
        if(max == 0 || dy == 0) return 0;

        float div = 1f - Math.abs(delta) * 1f / Math.abs(max);
        return (int) (Math.abs(dy) * Math.max(0.01f, div));
    }

    /**
     * Returns the shift to the nearest multiple of height, with exact halves moving back: with
     * height 50, 70 gives -20 and 80 gives +20.
     */
    public static int align( int height, int scrollY) {
        int o = scrollY % height;
        if(Math.abs(o) <= height / 2) return - o;
        return o > 0 ? height - o : - height - o;
    }
}
