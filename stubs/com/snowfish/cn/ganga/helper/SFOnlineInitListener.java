// Stand-in for the channel SDK's init listener (the real SDK is not here).
package com.snowfish.cn.ganga.helper;

public interface SFOnlineInitListener {
    void onResponse(String status, String paramString);
}
