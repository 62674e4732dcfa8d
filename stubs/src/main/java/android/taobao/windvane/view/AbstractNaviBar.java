package android.taobao.windvane.view;

import android.content.Context;
import android.widget.FrameLayout;

// Stand-in for WindVane's navigation bar base: a bar that shows and stops a page's loading.
public abstract class AbstractNaviBar extends FrameLayout {
    public AbstractNaviBar(Context context) {
        super(context);
    }

    public abstract void startLoading();

    public abstract void resetState();
}
