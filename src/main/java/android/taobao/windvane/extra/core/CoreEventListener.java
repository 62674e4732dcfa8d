/*
 * Callbacks a listener receives on a core switch and on core readiness.
 */
package android.taobao.windvane.extra.core;

/**
 * Told by WVCore when the web core switches and when the UC core is ready.
 */
public interface CoreEventListener {
    void onCoreSwitch();

    void onCoreReady();
}
