/*
 * Adapter over the consecutive integers min to max inclusive, computed rather than stored, so
 * index i maps to min + i and a value v to v - min.
 */
package cn.zaldetec.mid.widget.wheelview.adapter;

public class NumericAdapter extends AbstractAdapter<Integer> {
  protected int min, max;

  public NumericAdapter() {
    this(0, 9);
  }

  public NumericAdapter(int min, int max) {
    this.min = min;
    this.max = max;
  }

  @Override
  public int getCount() {
    // For example, min 3 and max 7 give a count of 5; a max below min gives 0 rather than a
    // negative count.
    return Math.max(0, max - min + 1);
  }

  @Override
  public int getIndex(Integer value) {
    // No range check: values outside min..max give indexes outside the count. null is absent, -1.
    return value == null ? -1 : value - min;
  }

  @Override
  public Integer getValue(int index) {
    // No bounds check here; getText guards the range before calling this.
    return min + index;
  }

  public int getMin() {
    return min;
  }

  public int getMax() {
    return max;
  }

  public void setMin(int min) {
    // An unchanged bound sends no notification.
    if (this.min == min) return;
    this.min = min;
    notify(Observer::onDataChanged);
  }

  public void setMax(int max) {
    if (this.max == max) return;
    this.max = max;
    notify(Observer::onDataChanged);
  }
}
