/*
 * Wraps an array for WheelView, which reads its length and gets each item as text through
 * String.valueOf.
 */
package com.alderen.alpha1s.ui.custom;

/**
 * The items of a {@link WheelView}.
 */
public class ArrayWheelAdapter<T> {

    private final T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    int getItemsCount() {
        return items.length;
    }

    String getItem(int index) {
        return String.valueOf(items[index]);
    }
}
