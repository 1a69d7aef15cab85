/*
 * Adapter over an array that may be null, with count and lookups going through the Wheels helpers;
 * setValues swaps the array and tells observers the data changed.
 */
package cn.zaldetec.mid.widget.wheelview.adapter;

import androidx.annotation.Nullable;

import cn.zaldetec.mid.widget.wheelview.Wheels;

import java.util.Objects;

public class ArrayAdapter<T> extends AbstractAdapter<T> {
  /**
   * The array is kept as given, so later edits to its elements reach no observer unless setValues
   * is called.
   */
  protected T[] values;

  public ArrayAdapter() {
    this(null);
  }

  public ArrayAdapter(T[] values) {
    this.values = values;
  }

  public T[] getValues() {
    return values;
  }

  @Override
  public int getCount() {
    return Wheels.length(values);
  }

  @Override
  public T getValue(int index) {
    return Wheels.get(values, index, null);
  }

  public void setValues(@Nullable T[] values) {
    this.values = values;
    notify(Observer::onDataChanged);
  }

  @Override
  public int getIndex(@Nullable T value) {
    int count = Wheels.length(values);
    for (int i = 0; i < count; i++) {
      T val = values[i];
      // Objects.equals lets null match a null element; the first match wins.
      if (Objects.equals(val, value)) return i;
    }
    return -1;
  }
}
