/*
 * Checks the array and numeric adapters on their own: the text for each row, finding a value's
 * index, and which setters notify a registered observer.
 */
package cn.zaldetec.mid.widget.wheelview.adapter;

import static org.junit.Assert.assertEquals;

import cn.zaldetec.mid.widget.wheelview.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AdaptersTest {

    @Test
    public void textsAndIndexesOfArrayRows() {
        // The formatter applies only to non-null rows; a null element, any index outside 0..2 and
        // an adapter with no array all give an empty string.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(new String[] {"a", null, "a"});
        adapter.setFormatter(String::toUpperCase);
        assertEquals("A", adapter.getText(2));
        assertEquals("", adapter.getText(1));
        assertEquals("", adapter.getText(-1));
        assertEquals("", adapter.getText(3));
        assertEquals("", new ArrayAdapter<String>().getText(0));

        // getIndex returns the first match, so the duplicate "a" is found at 0; null matches the
        // null element; an absent value gives −1.
        assertEquals(0, adapter.getIndex("a"));
        assertEquals(1, adapter.getIndex(null));
        assertEquals(-1, adapter.getIndex("b"));
    }

    @Test
    public void numericRangeAndNotices() {
        List<String> notices = new ArrayList<>();
        WheelViewAdapter.Observer observer = new WheelViewAdapter.Observer() {
            @Override
            public void onDataChanged() {
                notices.add("data");
            }

            @Override
            public void onFormatterChanged() {
                notices.add("formatter");
            }
        };
        // A min above the max leaves no rows rather than failing.
        NumericAdapter numbers = new NumericAdapter(5, 3);
        assertEquals(0, numbers.getCount());
        assertEquals("", numbers.getText(0));

        numbers.register(observer);
        // Setting min or max to its current value sends no notice, so only setMax(9) does;
        // setFormatter notifies on every call, even with the same null; after unregister nothing
        // reaches the observer.
        numbers.setMin(5);
        numbers.setMax(3);
        numbers.setMax(9);
        numbers.setFormatter(null);
        numbers.setFormatter(null);
        numbers.unregister(observer);
        numbers.setMin(0);
        assertEquals(List.of("data", "formatter", "formatter"), notices);
        assertEquals(10, numbers.getCount());
        // The index is the value minus min and is not checked against the count, so 17 maps to 17
        // with min 0 and max 9.
        assertEquals(17, numbers.getIndex(17));
        assertEquals(-1, numbers.getIndex(null));
        assertEquals("4", numbers.getText(4));
    }
}
