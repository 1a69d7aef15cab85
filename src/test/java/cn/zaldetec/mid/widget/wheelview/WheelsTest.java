/*
 * Checks the static helpers in Wheels: odd row counts, index wrapping, snapping an offset to the
 * nearest row, damping and the curved-wheel geometry.
 */
package cn.zaldetec.mid.widget.wheelview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WheelsTest {

    @Test
    public void oddWrapAndAlign() {
        // odd raises an even count to the next odd one and 0 to 1; wrap gives a non-negative
        // remainder, so −1 becomes 4.
        assertEquals(7, Wheels.odd(6));
        assertEquals(1, Wheels.odd(0));
        assertEquals(5, Wheels.odd(5));
        assertEquals(4, Wheels.wrap(-1, 5));
        assertEquals(2, Wheels.wrap(12, 5));
        // To the nearest row from either side, ties toward zero.
        assertEquals(-20, Wheels.align(50, 70));
        assertEquals(-20, Wheels.align(50, -80));
        assertEquals(20, Wheels.align(50, 30));
        assertEquals(-25, Wheels.align(50, 25));
        assertEquals(25, Wheels.align(50, -25));
    }

    @Test
    public void dampingAndTheCylinder() {
        assertEquals(5, Wheels.damping(-10, 75, 150));
        assertEquals(1, Wheels.damping(100, 300, 150));
        assertEquals(0, Wheels.damping(10, 5, 0));
        assertEquals(45f, Wheels.degree(0, 100, 50), 0.001f);
        // The angle is expected to stop at −90 however far the position lies.
        assertEquals(-90f, Wheels.degree(0, 100, 400), 0f);
        assertEquals(0f, Wheels.degree(0, 100, 100), 0f);
        // These match 100·(1 − cos 45°) ≈ 29.3 and 100·sin 45° ≈ 70.7, cut to whole pixels.
        assertEquals(29, Wheels.depth(100, 45));
        assertEquals(70, Wheels.distance(100, 45));
    }
}
