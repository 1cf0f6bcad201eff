// Stand-in for the channel SDK's sign-in listener (the real SDK is not here).
package com.snowfish.cn.ganga.helper;

public interface SFOnlineLoginListener {
    void onLoginSuccess(SFOnlineUser user, Object paramObject);

    void onLoginFailed(String paramString, Object paramObject);

    void onLogout(Object paramObject);
}
