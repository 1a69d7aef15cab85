package cn.zaldetec.mid.widget.wheelview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Range;
import android.view.View.MeasureSpec;


import cn.zaldetec.mid.widget.R;
import cn.zaldetec.mid.widget.wheelview.adapter.ArrayAdapter;
import cn.zaldetec.mid.widget.wheelview.support.WheelColors;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private final List<String> reports = new ArrayList<>();

    /** A flat wheel of 5 rows laid out in 200 x 250 px: rows are 50 px and the centre is at y 125. */
    private WheelView wheel(boolean cyclic, WheelViewAdapter<?> adapter) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.wheel_cyclic, String.valueOf(cyclic))
                .addAttribute(R.attr.wheel_curved, "false")
                .addAttribute(R.attr.wheel_visibles, "5")
                .build();
        WheelView wheel = new WheelView(context, attrs);
        wheel.setListener((w, scroll, index) -> reports.add(scroll + " " + index));
        wheel.setAdapter(adapter);
        wheel.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(250, MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 200, 250);
        reports.clear();
        return wheel;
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

    @Test
    public void boundedWheelWithNoRowsLaysOutAndFillsLater() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>();
        WheelView wheel = wheel(false, adapter);

        wheel.setIndex(2);
        assertEquals(List.of(), reports);
        assertEquals(0, wheel.getIndex());

        adapter.setValues(new String[] {"a", "b", "c"});
        assertEquals(List.of("false 0"), reports);
        assertEquals("a", wheel.getValue());
        assertEquals(new Range<>(-100, 0), wheel.scroll);
    }
}
