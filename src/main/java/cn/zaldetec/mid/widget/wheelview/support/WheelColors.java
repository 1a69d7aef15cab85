/*
 * Immutable set of three colour ints for a wheel: text, divider and highlight; the accessors only
 * add the ColorInt annotation.
 */
package cn.zaldetec.mid.widget.wheelview.support;

import androidx.annotation.ColorInt;

public record WheelColors(@ColorInt int text, @ColorInt int divider, @ColorInt int highlight) {
  public @ColorInt int text() {return text;}
  public @ColorInt int divider() {return divider;}
  public @ColorInt int highlight() {return highlight;}
}
