/*
 * Trampoline activity: it launches the wrapped intent and applies the stored enter animations to
 * that transition. It finishes at once whether or not an intent was present.
 */
package com.alibaba.triver.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A see-through entry in the caller's task for an app started in a task of its own: it starts the "targetIntent" it
 * carries (with the "containerAnim" enter animation) and closes itself.
 */
public class TriverProxyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent target = getIntent().getParcelableExtra("targetIntent");
        if (target != null) {
            startActivity(target);
            ContainerAnimModel anim = (ContainerAnimModel) getIntent().getSerializableExtra("containerAnim");
            if (anim != null) {
                // Called right after startActivity so it applies to that launch's transition.
                overridePendingTransition(anim.frontEnterAnim, anim.backgroundEnterAnim);
            }
        }
        finish();
    }
}
