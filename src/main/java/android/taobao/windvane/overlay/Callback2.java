/*
 * Single no-argument callback that callers run through execute.
 */
package android.taobao.windvane.overlay;

public interface Callback2 {
    void execute();
}
