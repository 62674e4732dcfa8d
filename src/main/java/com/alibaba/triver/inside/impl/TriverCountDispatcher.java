/*
 * Routes count events to listeners kept in per-type lists inside one map. addListener creates a
 * type's list on its first registration and appends after that. dispatch looks up the event's type
 * and calls each non-null listener in registration order. removeListener drops one matching entry.
 */
package com.alibaba.triver.inside.impl;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.mtop.monitor.RVCountDispatcher;
import com.alibaba.ariver.mtop.monitor.RVCountDispatcher.CountEvent;
import com.alibaba.ariver.mtop.monitor.RVCountDispatcher.CountListener;

import java.util.ArrayList;
import java.util.HashMap;

public class TriverCountDispatcher implements RVCountDispatcher {
    protected HashMap<Integer, ArrayList<CountListener>> listeners = new HashMap<>();

    @Override
    public void dispatch(CountEvent event) {
        // A type that never had a listener logs an error and returns. A type whose list was
        // emptied by removals returns silently.
        ArrayList<CountListener> valueList = listeners.get(event.getType());
        if(valueList == null)
        {
            RVLogger.e("TriverCountDispatcher", "limbo!!");
            return;
        }
        // A listener registered twice for a type is called twice.
        for (int i = 0; i < valueList.size(); i++) {
            CountListener listener = valueList.get(i);
            if(listener != null)
            {
                listener.onEvent(event);
            }
        }
    }

    @Override
    public void addListener(int type, CountListener listener) {
        ArrayList<CountListener> valueList = listeners.get(type);
        if (valueList == null) {
            valueList = new ArrayList<>();
            valueList.add(listener);

            listeners.put(type, valueList);
        }else {
            valueList.add(listener);
        }
    }

    @Override
    public void removeListener(int type, CountListener listener) {
        ArrayList<CountListener> listeners = this.listeners.get(type);
        if (listeners != null) {
            // ArrayList.remove(Object) drops only the first equal entry, and an emptied list stays
            // in the map.
            listeners.remove(listener);
        }
    }
}
