// Stand-in for the channel SDK's payment listener (the real SDK is not here).
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
    void onSuccess(String orderId);

    void onOderNo(String paramString);

    void onFailed(String orderId);
}
