/*
 * The contract between a WheelView and its data: row count, values, index lookup for a value, and
 * row text. Observers registered here receive data and formatter change callbacks.
 */
package cn.zaldetec.mid.widget.wheelview;

import androidx.annotation.Nullable;

public interface WheelViewAdapter<T> {
    int getCount();

    T getValue(int index);

    int getIndex(@Nullable T value);

    String getText(int index);

    void register(Observer observer);

    void unregister(Observer observer);

    void setFormatter(Formatter<T> formatter);

    interface Consumer<T> {
        void accept(T value);
    }

    interface Formatter<T> {
        String format(T value);
    }

    interface Observer {
        void onDataChanged();

        void onFormatterChanged();
    }
}
