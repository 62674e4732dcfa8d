package com.alibaba.triver.open.container;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * render result.
 */
public interface OpenEmbedViewHolder {

    /**
     * The rendered view. The host places it and forwards its activity lifecycle calls through the
     * methods below.
     */
    View getContentView();

    /**
     * Gets restore bundle.
     *
     * @return the restore bundle
     */
    Bundle getRestoreBundle();

    /**
     * called when host activity  onResume().
     */
    void onResume();

    /**
     * called when host activity onStop().
     */
    void onStop();

    /**
     * called when host activity onPause().
     */
    void onPause();

    /**
     * called on host destroy.
     */
    void onDestroy();

    /**
     * called when host activity onActivityResult().
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
