/*
 * Receives each selected row; scroll is false for programmatic resets.
 */
package cn.zaldetec.mid.widget.wheelview;

public interface WheelViewListener {
    void onSelected(WheelView wheel, boolean scroll, int index);
}
