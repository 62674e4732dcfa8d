package com.alibaba.triver.kit.api.proxy;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.widget.ITitleBar;

import java.util.HashMap;

/**
 * Implementations must accept a null title bar and a null listener; the app must not be null.
 * updateFavorStatus takes a boxed Boolean, so a null can reach it.
 */
@DefaultImpl("com.alibaba.triver.kit.impl.TriverFollowProxyImpl")
public interface IFollowProxy extends Proxiable {
    /**
     * Follow app
     *
     * @param app          app
     * @param pageTitleBar pageTitleBar
     * @param listener     listener
     */
    void doFollow(@NonNull TinyApp app, String orgin, @Nullable ITitleBar pageTitleBar,
                  @Nullable IFollowListener listener);

    /**
     * UnFollow app
     *
     * @param app
     * @param pageTitleBar
     * @param listener
     */
    void unFollow(@NonNull TinyApp app, @Nullable ITitleBar pageTitleBar, @Nullable IFollowListener listener);

    /**
     * Check follow status
     *
     * @param app
     * @param listener
     */
    void checkFollowStatus(@NonNull TinyApp app, @Nullable IFollowListener listener);

    /**
     * Show followBar
     *
     * @param context
     * @param app
     * @param viewRoot    position to addView
     * @param follow_data follow button meta info
     * @param listener    followButton clickListener
     */
    void showFollowBar(Context context, TinyApp app, View viewRoot, @NonNull HashMap follow_data,
                       @Nullable IFollowListener listener);

    /**
     * Hide followBar
     */
    void hideFollowBar(HashMap params, @Nullable IFollowListener listener);

    /**
     * Favor status
     *
     * @param app
     * @return is current app favored
     */
    boolean isFavored(@NonNull TinyApp app);

    /**
     * Update app favor status in local
     *
     * @param app
     * @param isFavor
     */
    void updateFavorStatus(@NonNull TinyApp app, Boolean isFavor);

    /**
     * Listeners appear raw in the method signatures, so the type passed to onSuccess is not
     * checked at compile time.
     */
    interface IFollowListener<T> {
        void onSuccess(T t);

        void onFailed(String code, String msg);
    }
}
