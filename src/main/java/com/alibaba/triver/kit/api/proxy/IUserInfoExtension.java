package com.alibaba.triver.kit.api.proxy;

import com.alibaba.ariver.kernel.api.annotation.Remote;
import com.alibaba.ariver.kernel.api.extension.Extension;

/**
 * Deprecated but still marked Remote; getSid returns the login token.
 */
@Deprecated
@Remote
public interface IUserInfoExtension extends Extension {
    boolean isLogin();

    /**
     * Get the user ID
     *
     * @return
     */
    String getUserId();

    /**
     * Get the login token
     *
     * @return
     */
    String getSid();

    /**
     * Get the nick name
     *
     * @return
     */
    String getNick();

    /**
     * Get the user avatar
     *
     * @return
     */
    String getUserAvatar();

}
