/*
 * Answers account questions for the container from the Mtop login layer. Login state, user id and
 * nickname come from the login bound to the INNER Mtop instance, which getMtop resolves again on
 * each call. The avatar comes from the Login API directly. No method looks at its Node argument.
 */
package com.alibaba.triver.inside.impl;

import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVAccountService;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.taobao.login4android.api.Login;
import com.taobao.tao.remotebusiness.login.IRemoteLogin;
import com.taobao.tao.remotebusiness.login.RemoteLogin;

import mtopsdk.mtop.intf.Mtop;

public class AccountSerivceImpl implements RVAccountService {
    @Override
    public boolean isLogin(Node node) {
        return RemoteLogin.isSessionValid(getMtop(), null);
    }

    @Override
    public String getUserId(Node node) {
        IRemoteLogin login = RemoteLogin.getLogin(getMtop());
        return (null != login && null != login.getLoginContext()) ? login.getLoginContext().userId : null;
    }

    @Override
    public String getNick(Node node) {
        IRemoteLogin login = RemoteLogin.getLogin(getMtop());
        // Falls back to an empty string when there is no login or login context, where getUserId
        // gives null in the same case.
        return (null != login && null != login.getLoginContext()) ? login.getLoginContext().nickname : "";
    }

    @Override
    public String getUserAvatar(Node node) {
        String avatarLogo = null;
        try {
            avatarLogo = Login.getHeadPicLink();
        } catch (Throwable e) {
        }
        return avatarLogo;
    }
    /**
     * Because this is protected, a subclass can override it to change the Mtop instance that every
     * login lookup here uses.
     */
    protected Mtop getMtop() {
        return Mtop.instance("INNER", RVProxy.get(RVEnvironmentService.class).getApplicationContext());
    }
}
