package cn.zaldetec.mid.widget.wheelview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;


import cn.zaldetec.mid.widget.R;
import cn.zaldetec.mid.widget.wheelview.support.WheelColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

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
        assertEquals(5, set.getVisibles());
        assertEquals(new WheelColors(Color.BLACK, Color.BLUE, Color.RED), set.getColors());
        assertFalse(set.hapticFeedback);
        assertEquals(10, set.getItemSpace());
        assertEquals(30f, set.paint.getTextSize(), 0f);
        assertEquals(3f, set.paint.getStrokeWidth(), 0f);

        WheelView plain = new WheelView(context, null);
        assertTrue(plain.isCyclic());
        assertTrue(plain.isCurved());
        assertTrue(plain.isDivided());
        assertEquals(7, plain.getVisibles());
        assertEquals(new WheelColors(Color.GRAY, Color.LTGRAY, Color.WHITE), plain.getColors());
        assertTrue(plain.hapticFeedback);
        float d = context.getResources().getDisplayMetrics().density;
        assertEquals((int) (15 * d + 0.5f), plain.getItemSpace());
        assertEquals((int) (24 * d + 0.5f), plain.paint.getTextSize(), 0f);
        assertEquals((int) (2 * d + 0.5f), plain.paint.getStrokeWidth(), 0f);
    }
}
