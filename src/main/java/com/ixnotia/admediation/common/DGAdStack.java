package com.ixnotia.admediation.common;

import java.util.ArrayList;

/**
 * A last-in first-out stack. top() gives null while it is empty, and set(item) replaces the whole
 * content by that one item (set(null) empties it).
 */
public class DGAdStack<T> {
    private final ArrayList<T> mItems = new ArrayList<>();

    public T top() {
        return mItems.isEmpty() ? null : mItems.get(mItems.size() - 1);
    }

    public void push(T item) {
        mItems.add(item);
    }

    public void set(T item) {
        mItems.clear();
        if (item != null) {
            mItems.add(item);
        }
    }

    public void clear() {
        mItems.clear();
    }
}
