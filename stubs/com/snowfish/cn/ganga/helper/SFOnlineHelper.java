// Stand-in for the channel SDK (sign-in, billing, role data, exit): the real SDK and its services are not here.
// It reports what it receives through android.util.Log under the tag "SFOnlineHelper".
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.EditText;

import java.util.UUID;

public class SFOnlineHelper {
    private static final String TAG = "SFOnlineHelper";
    /** Billing answers unpaid unless a test sets this. */
    public static boolean paid = false;
    private static SFOnlineLoginListener loginListener;
    private static int orders;

    public static void onCreate(Activity activity, SFOnlineInitListener listener) {
        Log.i(TAG, "onCreate");
        listener.onResponse("success", "");
    }

    public static void onPause(Activity activity) { Log.i(TAG, "onPause"); }

    public static void onResume(Activity activity) { Log.i(TAG, "onResume"); }

    public static void onStop(Activity activity) { Log.i(TAG, "onStop"); }

    public static void onRestart(Activity activity) { Log.i(TAG, "onRestart"); }

    public static void onDestroy(Activity activity) { Log.i(TAG, "onDestroy"); }

    public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
        loginListener = listener;
    }

    /** The channel's sign-in screen: an account field and a sign-in button. */
    public static void login(Activity activity, final Object customParams) {
        final EditText account = new EditText(activity);
        new AlertDialog.Builder(activity).setTitle("登录").setView(account)
                .setPositiveButton("登录", (dialog, which) -> {
                    String id = account.getText().toString();
                    if (id.isEmpty()) {
                        loginListener.onLoginFailed("empty account", customParams);
                    } else {
                        loginListener.onLoginSuccess(new SFOnlineUser(id, UUID.randomUUID().toString()), customParams);
                    }
                }).show();
    }

    public static void logout(Activity activity, Object customParams) {
        loginListener.onLogout(customParams);
    }

    public static void pay(Activity activity, int unitPrice, String itemName, int count, String cpOrderId,
            String callBackUrl, SFOnlinePayResultListener listener) {
        Log.i(TAG, "pay " + unitPrice + " " + itemName + " " + count + " " + cpOrderId + " " + callBackUrl);
        String orderNo = "SF" + (++orders);
        listener.onOderNo(orderNo);
        if (paid) {
            listener.onSuccess(orderNo);
        } else {
            listener.onFailed(orderNo);
        }
    }

    public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel,
            String zoneId, String zoneName) {
        Log.i(TAG, "setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
    }

    public static void setData(Activity activity, String key, String value) {
        Log.i(TAG, "setData " + key + " " + value);
    }

    /** A channel without an exit screen. */
    public static void exit(Activity activity, SFOnlineExitListener listener) {
        listener.onNoExiterProvide();
    }
}
