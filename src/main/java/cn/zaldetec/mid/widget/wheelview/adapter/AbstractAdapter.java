/*
 * Base for wheel adapters that turns a subclass's getCount and getValue into display text,
 * applying an optional formatter and falling back to toString. It keeps the observer list: a
 * formatter change here, and data changes in subclasses, all reach observers through notify.
 */
package cn.zaldetec.mid.widget.wheelview.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.zaldetec.mid.widget.wheelview.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class AbstractAdapter<T> implements WheelViewAdapter<T> {
  protected List<Observer> observers = new ArrayList<>();
  protected Formatter<T> formatter;

  @Override
  public void register(@NonNull Observer observer) {
    // A null observer fails with NullPointerException; duplicates are not filtered, so one added
    // twice is called twice and needs two unregister calls.
    observers.add(Objects.requireNonNull(observer));
  }

  @Override
  public void unregister(@NonNull Observer observer) {
    observers.remove(Objects.requireNonNull(observer));
  }

  @Override
  public String getText(int index) {
    // Out-of-range indexes and null values give an empty string instead of throwing, e.g. index 5
    // with a count of 5 returns "".
    if (index < 0 || index >= getCount()) {
      return "";
    }

    T value = getValue(index);
    if (value == null) {
      return "";
    }
    return formatter == null ? value.toString() : formatter.format(value);
  }

  @Override
  public void setFormatter(@Nullable Formatter<T> formatter) {
    this.formatter = formatter;
    notify(Observer::onFormatterChanged);
  }

  protected void notify(@NonNull Consumer<Observer> executor) {
    for (Observer observer : observers) executor.accept(observer);
  }
}
