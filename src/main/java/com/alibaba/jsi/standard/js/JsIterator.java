/*
 * Walks a JsArray by index, starting at 0.
 */
package com.alibaba.jsi.standard.js;

import com.alibaba.jsi.standard.JsContext;

import java.util.Iterator;
import java.util.NoSuchElementException;

// 按下标依次取出数组元素，取出的值由调用方释放
public class JsIterator implements Iterator<JsValue> {
    private final JsContext context;
    private final JsArray array;
    private int index;

    JsIterator(JsContext ctx, JsArray array) {
        this.context = ctx;
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        // The length is asked from the engine on every call, so elements added or removed mid-walk
        // change where iteration stops.
        return index < array.getLength(context);
    }

    @Override
    public JsValue next() {
        // Past the end this throws, as Iterator requires, instead of asking the array for an
        // out-of-range index.
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return array.get(context, index++);
    }
}
