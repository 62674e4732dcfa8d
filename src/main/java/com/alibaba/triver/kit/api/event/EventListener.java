package com.alibaba.triver.kit.api.event;

/**
 * Receives events registered under a type through TriverEventCenter.
 */
public interface EventListener {
    /**
     * Response the event
     *
     * @param event the event to handle
     * @return true if event was responsed/consumed
     */
    boolean onEvent(Event event);

    /**
     * A null return sends this listener's deliveries to the background thread.
     */
    ThreadMode getThreadMode();
}
