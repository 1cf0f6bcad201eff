/*
 * Bridges the game's native code to a channel login and payment SDK on Android. init stores the
 * Activity and registers SDK callbacks, so it must run before any other call. Login flows from the
 * SDK callback through loginSuccess and a background HTTP check to the native didLogin. Payment
 * and role submission read data staged earlier by setPayment and setRole. Login and init state
 * live in static fields shared by the UI thread, SDK callbacks and the check thread.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;

import com.snowfish.cn.ganga.base.IUtils;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkJni
{
	/**
	 * Set only by init; every SDK call and runOnUiThread uses it, so any earlier call fails on
	 * null.
	 */
	private static Activity activity;
	private static final String TAG = "SHOW";
	/**
	 * Starts false and is never changed here, so LogV output stays off unless this value is
	 * edited.
	 */
	private static boolean _islogshow = false;

	public static final String CP_LOGIN_CHECK_URL = "http://login.server.example/game/api.php"; // 服务器的登录校验地址

	/**
	 * Set once by initSuccess and cleared by uninit; doLogin and logoutSuccess check it.
	 */
	private static boolean _isInit;
	private static boolean _isLogin;
    private static String  _userid = null;
    /**
     * Role data built by setRole; the init, logout and exit paths reset it to null, so it must be
     * rebuilt before doSubmitRole sends anything.
     */
    private static JSONObject _senddata;
	
	/**
	 * Ten slots filled by setPayment. doPay reads index 1 as the pay point, 2 as the amount in
	 * whole units and 5 as the order id.
	 */
	private static String payment[] = { "", "", "", "", "", "", "", "", "", "" };

	static void LogV(String msg)
	{
		if (_islogshow)
		{
			Log.v(TAG, msg);
		}
	}

	static void init(Activity act)
	{
		activity = act;
		LogV("init go................."); 
		
        // 初始化SDK
        SFOnlineHelper.onCreate(activity, new SFOnlineInitListener() {
			@Override
			public void onResponse(String status, String err) {
				// Status text is compared case-insensitively; any status other than success or
				// fail is ignored.
				if(status.equalsIgnoreCase("success")){
					initSuccess();
				}
				else if(status.equalsIgnoreCase("fail")){
					initError(err);
				}
			}
        });
		
		// 设置登录监听器
        SFOnlineHelper.setLoginListener(activity, new SFOnlineLoginListener() {

            // 登录成功通知
            @Override
            public void onLoginSuccess(SFOnlineUser user, Object paramObject) {
                // 此处为登录成功后应该执行的方法
            	loginSuccess(user, paramObject);
            }

            // 登录失败通知
            @Override
            public void onLoginFailed(String err, Object paramObject) {
            	loginError(err);
            }

            // 退出登录通知
            @Override
            public void onLogout(Object paramObject) {
            	logoutSuccess();
            }
        });
	}

	public static void initSuccess()
	{
		LogV("init ok................."); 
		// The guard makes didInit reach native code only once, even if the SDK reports success
		// again.
		if (!isInit())
		{
			_senddata = null;
			_isInit = true;
			didInit();
		}

	}

	public static void initError(String err)
	{
		LogV("init fail: "+err+"................"); 
	}

    public static void login()
    {
        // Posted to the UI thread because the native caller may be on another thread.
        activity.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                        LogV("login go................."); 
                        doLogin();
                        }
                        });
    }

    public static void doLogin()
    {
        LogV("doLogin................."); 
        // Without this guard, a login before the init callback would reach the SDK too early; the
        // call is dropped, not queued.
        if (!isInit())//防止未初始化
        {
            LogV("isInit = false return .................");
            return;
        }        
        
        SFOnlineHelper.login(activity, "Login");
    }

   /**
    * 登录校验
    * 在后台线程请求游戏服务器进行登录校验，服务器返回"0"时通知游戏登录成功，否则登出
    * @param user      登录后返回的用户信息
    */
    public static void loginCheck(final SFOnlineUser user) {
        Log.d("TAG", "LoginCheck user:" + user.toString());
              
       // Runs on a new thread because the HTTP request blocks for up to about ten seconds.
       new Thread(new Runnable() {
        @Override
        public void run() {
            String sUrl = CP_LOGIN_CHECK_URL+createLoginURL(user);
            Log.e("TAG", "url :" + CP_LOGIN_CHECK_URL);
            String result = executeHttpGet(sUrl);
            Log.e("TAG", "result->" + result);
            // Only an exact body of "0" counts as valid. A null result from a failed request, or
            // any other text, ends in logout.
            if ("0".equals(result)) {
                _userid = user.getChannelUserId();
                _isLogin = true;
                didLogin(user.getChannelUserId(), user.getToken());
            } else {
                logout();
            }
        }
    }).start();
    }
    
    public void logoutError(String paramString, String paramObject) {

    }
    
    public static void logout()
    {
    	SFOnlineHelper.logout(activity, "LoginOut");
    }
    
    static void exit()
    {
    	exitConfirm();
    }
    /**
     * 调用渠道退出接口；渠道未提供退出界面时由游戏弹出退出提示
     */
    public static void exitConfirm() {
        SFOnlineHelper.exit(activity, new SFOnlineExitListener() {
            @Override
            public void onSDKExit(boolean isOk) {
                // State is reset only when the SDK confirms the exit.
                if (isOk) {
                	JavaUtils.getInstance().killGame(JavaUtils.KILL_TYPE.KILL_BY_PID);
					_userid = null;
					_isLogin = false;
					_senddata = null;
                }
            }

            @Override
            public void onNoExiterProvide() {
            	// Reached when the channel has no exit dialog, so the game shows its own prompt.
            	JavaUtils.getInstance().showGameOverPrompt(activity);
            }
        });
    }

    public static void logoutSuccess()
    {
        LogV("logout ok....................."); 
        // Native code hears of the logout only once init has succeeded; the local state is cleared
        // in either case.
        if(isInit())
        {
        	didLogout();
        }
        _userid  = null;
        _isLogin = false;
        _senddata = null;
    }
    
    public static void loginError(String err)
    {
        LogV("login fail: "+err+"--->>> dologin ................."); 
        _userid = null;
        // Login is retried at once after each failure, so the login screen reopens until the user
        // succeeds.
        doLogin();
 
    }

    public static void loginSuccess(SFOnlineUser user,Object paramObject)
    {
        LogV("login ok: /n --->>>uid= "+user.getChannelUserId()+"..."); 
        
        // A callback for a different account than the stored one logs out instead of verifying.
        // The same or a first account is kept and then checked with the server.
        if(null != _userid && !_userid.equals(user.getChannelUserId()))
        {
        	logout();
        	_userid = null;
        }
        else
        {
        	_userid = user.getChannelUserId();
        	loginCheck(user);
        }
    }
    
    static void onPause()
    {
    	SFOnlineHelper.onPause(activity);
    }
    
    static void onResume()
    {
    	SFOnlineHelper.onResume(activity);
    }
    
    static void onBackPressed()
    {
    }
    
    static void onStop()
    {
    	SFOnlineHelper.onStop(activity);
    }
    
    static void onRestart()
    {
    	SFOnlineHelper.onRestart(activity);
    }
    
    static void onConfigurationChanged(Configuration configuration)
    {
    }
    
    static void onNewIntent(Intent intent)
    {
    }

     static void uninit()
    {
    	if (isInit())
    	{
            // The flag is cleared before the SDK is destroyed, so a later login is refused until
            // init succeeds again.
            _isInit = false;
    	}
		SFOnlineHelper.onDestroy(activity);
    }

    /**
     * 下载文件
     */
    public static void update(String url,String pkg)
    {
    	AppActivity.downloadPkg(url, pkg);
    }
    
    private static String createLoginURL(SFOnlineUser user) {
    	// Builds the query string. The channel user id and token are URI-encoded, and version is
    	// left empty. Example: uid "a b" becomes "a%20b".
    	return "?channel_id=" + getCustomChannel() + "&channel=YOUR_APP_ID&uid="
    			+  Uri.encode(user.getChannelUserId()) + "&sid=" + Uri.encode(user.getToken()) + "&version=";
	}
    
 // 向服务器发送信息
    public static String executeHttpGet(String sUrl) {
        HttpURLConnection conn=null;
        InputStreamReader in=null;
        try
        {
        	//发送信息
            URL url= new URL(sUrl);
            conn= (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 5000 ms; a timeout is caught below and yields
            // null.
            conn.setConnectTimeout(5000);
            //数据读取超时时间
            conn.setReadTimeout(5000);
            in=new InputStreamReader(conn.getInputStream());
            BufferedReader bufr=new BufferedReader(in);
            StringBuffer sb=new StringBuffer();
            String line;
            //读取并存入响应- 读取内容
            while ((line=bufr.readLine())!=null) {
                // Lines are joined without separators, so a body of "0\n" arrives as "0".
                sb.append(line);
            }
            return sb.toString();
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }finally{ 
            //关闭前要判空
            if (conn!=null)conn.disconnect();
            if (in!=null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } 
    }
    public static int getCustomChannel() {
        // The channel number is read from the manifest meta-data key custom.channel.
        int channel = IUtils.getMetaDataInt(activity, "custom.channel");
        LogV("当前登录的渠道号:->"+channel+"<-............"); 
        return channel;
    }

	public static boolean isInit()
    {
    	return _isInit;
    }
    
    public static void setPayment(String []params)
    {
		LogV("----------------商品内容---------------"); 

		for (int i = 0; i < params.length; i++) {
			// Only the first ten entries are copied; extra entries are ignored. Slots past a
			// shorter array keep their old values.
			if (i < 10) {
				payment[i] = params[i];
				LogV("payment[" + i + "] = " + payment[i] + " ......");
			}
		}
    }
    
    public static void setRole(String []params)
    {
    	Calendar rightNow = Calendar.getInstance();	
    	SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy年MM月dd日hh时mm分ss秒"); 
    	System.out.println(simpleDate.format(rightNow.getTime()));
    	// The current time in milliseconds becomes roleLevelMTime, so each setRole call stamps a
    	// new time.
    	long roleLevelMTimeTmp = rightNow.getTimeInMillis(); 
    	
    	// params must hold at least ten entries. An empty guild name at index 6 is replaced with a
    	// default label.
    	if (params[6] == null || params[6].isEmpty()) {
			params[6] = "无帮派";
		}

    	_senddata = new JSONObject();
		try {
            // The first character of params[9] is dropped, so "r1024" gives the roleId "1024".
            _senddata.put("roleId", params[9].substring(1));
            _senddata.put("roleName", params[1]);
            _senddata.put("roleLevel", params[2]);
            _senddata.put("zoneId", params[3]);
            _senddata.put("zoneName", params[4]);
            _senddata.put("balance", params[5]);
            _senddata.put("vip", params[7]);
            _senddata.put("partyName", params[6]);
            _senddata.put("roleCTime", params[8]);
            _senddata.put("roleLevelMTime", roleLevelMTimeTmp+"");
            LogV("roleId=" + params[9].substring(1) + " \n roleName="+ params[1] + " \n roleLevel=" + params[2] + " \n zoneId=" + params[3] + " \n zoneName="
                    + params[4] + " \n balance=" + params[5] +" \n partyName=" + params[6] + " \n vip=" + params[7] + " \n roleCTime=" + params[8] + " \n roleLevelMTime=" + roleLevelMTimeTmp + " \n 角色id=" + params[9]
                    );

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    static void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }
    
    public static boolean isLogin()
    {
    	return _isLogin;
    }
	
	public static void pay()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				doPay();
			}
		});
	}
	
    public static void doPay() {
        
        String amount = payment[2];
        // The amount is converted from whole units to hundredths. Example: payment[2] = "6" gives
        // 600. A blank or non-numeric amount makes parseInt throw.
        int unitPrice = Integer.parseInt(amount)*100;
        LogV("unitPrice。。。 = "+unitPrice); 
        // One item per purchase, so the total equals unitPrice.
        int count = 1;                          // 计费点的数量
        String payPoint = payment[1];           // 通知给游戏服务器的数据
        String callBackUrl = "http://login.server.example/game/notify_yijie.php";       // 支付结果服务器回调地址
        String orderId = payment[5];           // CP平台订单号
        
        LogV("unitPrice="+unitPrice+" \n payment[1]="+payment[1]+" \n unitPrice * count="+unitPrice*count+" \n payment[5]="+payment[5]+" \n callBackUrl="+callBackUrl); 

        SFOnlineHelper.pay(activity, unitPrice, payPoint, count, orderId, callBackUrl,
                new SFOnlinePayResultListener() {
                    @Override
                    public void onSuccess(String orderId) {
                        // 支付成功
                    	LogV("UserSytem purchase。。。"); 
                        LogV("onSuccess remain: " + orderId); 
                    	// Success reaches native code as code 0.
                    	paymentSuccess();
                    }

                    @Override
                    public void onOderNo(String orderNo) {
                        // 下单成功
                        LogV("onOderNo remain: " + orderNo); 
                    }

                    @Override
                    public void onFailed(String orderId) {
                    	// 充值失败
                    	LogV("UserSytem purchase。。。"); 
                        LogV("onFailed remain: " + orderId); 
                        paymentError(orderId.indexOf(getCustomChannel()));
                    }
                });
    }
    
    public static void paymentSuccess()
    {
    	LogV("pay ok--------------------"); 
    	didPay(0);
    }
    
    public static void paymentError(int type)
    {
		LogV("pay fail code = "+type+"------------------"); 
		didPay(type);
    }
    
    public static void submitRole(final int type)
    {
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				doSubmitRole(type);
			}
		});
	}
    
    public static void doSubmitRole(int type) {
		// setRole must run first, or nothing is sent.
		if (_senddata != null) {
			switch (type) {
			// 进入服务器
			case 1: {
				SFOnlineHelper.setRoleData(activity,
						_senddata.optString("roleId"),
						_senddata.optString("roleName"),
						_senddata.optString("roleLevel"),
						_senddata.optString("zoneId"),
						_senddata.optString("zoneName"));
				SFOnlineHelper.setData(activity, "enterServer",
						_senddata.toString());
				break;
			}
			// 创建角色
			case 2: {
				SFOnlineHelper.setData(activity, "createrole",
						_senddata.toString());
				break;
			}
			// 角色升级
			case 3: {
				SFOnlineHelper.setData(activity, "levelup",
						_senddata.toString());
				break;
			}
			// Unknown types send nothing, yet the success message below is still logged.
			default:
				break;
			}
			LogV("角色数据提交成功...........................");
		} else {
			LogV("未能获取到角色数据，提交数据失败...........................");
		}
    }

    /**
     * Implemented on the native side. Each is called from the SDK callbacks or from the check
     * thread to report results to the game.
     */
    private static native void didInit();
    private static native void didLogin(String userID, String token);
    private static native void didPay(int type);
    private static native void didLogout();
}
