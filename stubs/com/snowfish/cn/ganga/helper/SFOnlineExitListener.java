// Stand-in for the channel SDK's exit listener (the real SDK is not here).
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
    void onSDKExit(boolean isOk);

    void onNoExiterProvide();
}
