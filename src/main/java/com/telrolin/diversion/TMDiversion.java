/*
 * Sends the user to a mini program, either by launching it in WeChat or by fetching a QR code URL
 * from the diversion server, and also queries server parameters and a follow/unlock status. init
 * stores the context, product key, secret and scan type in static fields that TMAppInfo,
 * TMDeviceInfo and TMHttpUtils read, so it must be called before any other method. It also starts
 * an asynchronous request that overwrites type, qrtype and miniprogramType with server values. All
 * server calls go through TMHttpUtils, so every listener is called on a background worker thread,
 * not on the caller's thread.
 */
package com.telrolin.diversion;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TMDiversion
 */
public class TMDiversion {

    public interface OnTMDiversionEventLister {
        void onGetQRUrl(String url);
        void onGetQRUrlFailed(int failcode, String message);
    }

    public interface  OnCommonServiceParamListener{
        void OnCommonServiceParamSuccess(String value);
        void OnCommonServiceParamFailed(int failcode, String message);
    }

    public interface OnFollowOfficialAccountsListener{
        void OnGetFollowSuccess(boolean flag);
        void onGetFollowFailed(int failcode, String message);
    }

    //小程序原始 Id
    private static String username = "gh_placeholder";
    //Code 的 type 为 10
    private static int type = 10;
    //qrtype 为 1 ，
    private static int qrtype = 1;
    //miniprogramType:正式版为 0，测试版为 1，体验版为 2
    private static int miniprogramType = 0;
    private static String rootPath = "pages/index/index";
    private static String s_productKey;
    private static String s_productSecret;
    private static String s_scanType;
    private static Context s_context;

    /**
     * 初始化
     */
    public static void init(Context context,String appOfficialAccountName,String productKey,String productSecret,String scanType){
        s_context=context;
        s_productKey=productKey;
        s_productSecret=productSecret;
        s_scanType=scanType;
        TMWechatService.init(context,appOfficialAccountName);
        // The three fields keep their defaults (10, 1 and 0) until this request succeeds, so a
        // diversion started right after init may still use the defaults.
        requestDevisionType();
    }

    public static Context getContext(){
        return s_context;
    }
    public static String getAppProductKey(){return s_productKey;}
    public static String getAppProductSecret(){return s_productSecret;}


    /**
     * 开始分流带参数(微信跳转或者是其他二维码)
     * @param sceneValue  标识,或更多参数
     * @param diversionTarget      分流对象
     * @param useWechat  微信跳转
     * @param extendParam     模块自定义参数
     * @param listener        监听器
     */
    public static void startDevisionWithScene(String sceneValue,String diversionTarget,boolean useWechat,String extendParam,OnTMDiversionEventLister listener){
        // Falls back to the HTTP QR request when WeChat is not installed or useWechat is false;
        // only that branch ever calls the listener, and the launch branch reports nothing.
        if (TMWechatService.isInstalled() && useWechat){
            String query=minProgramPathWithScene(sceneValue,diversionTarget,extendParam);
            // Example: sceneValue abc with no target and no extendParam gives a path beginning
            // pages/index/index?sceneValue=abc&platform=android&channel=...
            String path=rootPath+query;
            // miniprogramType is read at this moment, so it reflects the server setting only after
            // requestDevisionType has finished.
            TMWechatLaunchMiniProgram.start(username,path,miniprogramType);
        }else {
            requestDiversionQR(sceneValue,diversionTarget,extendParam,listener);
        }
    }
    private static String minProgramPathWithScene(String sceneValue,String diversionTarget,String extendParam){
        // Only extendParam is URL-encoded here, so sceneValue and diversionTarget must not contain
        // & or =, or they would split into extra query parameters.
        String path="?sceneValue="+sceneValue;
        if (!TextUtils.isEmpty(diversionTarget))
            path=path+"&diversionTarget="+diversionTarget;

        path=path+"&platform=android";
        //用户传的渠道名字（去除空格）
        String channel=TMAppInfo.channel().replace(" ","");
        path=path+"&channel="+channel;

        path=path+"&userType=vistor";

        path=path+"&type="+type;
        path=path+"&qrtype="+qrtype;

        path=path+"&appBundleIdentifier="+TMAppInfo.bundleID();
        path=path+"&deviceModel="+TMDeviceInfo.name();
        path=path+"&deviceOSVersion="+TMDeviceInfo.osversion();
        path=path+"&deviceUniqueIdentifier="+TMDeviceInfo.udid();

        path=path+"&productKey="+s_productKey;
        path=path+"&productSecretKey="+s_productSecret;
        path=path+"&productVersion="+TMAppInfo.version();

        //注意这个参数编码
        try {
            // URLEncoder with utf-8 turns a b&c into a+b%26c, so the value arrives as one
            // parameter.
            if (!TextUtils.isEmpty(extendParam))
                path=path+"&extendParam="+URLEncoder.encode(extendParam, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    private static String minQRParamsWithScene(String sceneValue,String diversionTarget,String extendParam){
        // Unlike the mini program path, this query carries no device or version fields, which
        // reach the server as TMHttpUtils headers instead; it adds receiveCourseWay=code and the
        // scanType given to init.
        String params="?sceneValue="+sceneValue;
        if (!TextUtils.isEmpty(diversionTarget))
            params=params+"&diversionTarget="+diversionTarget;

        params=params+"&platform=android";
        //用户传的渠道名字（去除空格）
        String channel=TMAppInfo.channel().replace(" ","");
        params=params+"&channel="+channel;

        params=params+"&userType=vistor";

        params=params+"&receiveCourseWay="+"code";
        params=params+"&scanType="+s_scanType;
        params=params+"&productKey="+s_productKey;

        try {
            if (!TextUtils.isEmpty(extendParam))
                params=params+"&extendParam="+URLEncoder.encode(extendParam, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private static void requestDiversionQR(String sceneValue,String diversionTarget,String extendParam,OnTMDiversionEventLister listener){
        String params=minQRParamsWithScene(sceneValue,diversionTarget,extendParam);
        // The server base URL can be overridden with the diversion.server system property,
        // otherwise the default host is used; each request method repeats this lookup.
        String url=System.getProperty("diversion.server", "https://api.diversion-service.example")+"/usercenter/v1/wechat/getQR"+params;

        TMHttpUtils.startRequest(url, new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("TMDiversion","====qr===="+response);
                try {
                    JSONObject result = new JSONObject(response);
                    int code=result.getInt("status");
                    // With status 200 but no showQrCode in data, neither listener method is
                    // called.
                    if (code==200){
                        JSONObject data=result.getJSONObject("data");
                        if (data.has("showQrCode")) {
                            String showQrCode = data.getString("showQrCode");

                            if (listener!=null)
                                listener.onGetQRUrl(showQrCode);
                        }

                    }else {
                        if (listener!=null)
                            listener.onGetQRUrlFailed(code,"");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If the body is not JSON, or lacks status or data, the listener receives the
                    // request URL itself as the QR URL.
                    if (listener!=null)
                        listener.onGetQRUrl(url);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                // code is an HTTP status or one of the TMHttpUtils local codes 1000, 1001 or 1003;
                // the message is not passed on.
                if (listener!=null)
                    listener.onGetQRUrlFailed(code,"");
            }
        });
    }

    private static void requestDevisionType(){
        // The value stored under key TPPV70 is itself JSON text, e.g.
        // {"type":"10","qrtype":"1","miniProgramType":"0"}; each field is read as a string and
        // parsed to an int.
        commonServicesGetParam("TPPV70", new OnCommonServiceParamListener() {
            @Override
            public void OnCommonServiceParamSuccess(String value) {
                try {
                    JSONObject result = new JSONObject(value);
                    // The fields are set one after another, so if a later key is missing, the
                    // JSONException leaves the earlier ones already updated.
                    type = Integer.parseInt(result.getString("type"));
                    qrtype = Integer.parseInt(result.getString("qrtype"));
                    miniprogramType = Integer.parseInt(result.getString("miniProgramType"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A failed request leaves the current values in place.
            @Override
            public void OnCommonServiceParamFailed(int failcode, String message) {

            }
        });
    }

    //按参数主键查询公共服务参数
    public static void commonServicesGetParam(String paramsKey,OnCommonServiceParamListener listener){
        String url=System.getProperty("diversion.server", "https://api.diversion-service.example")+"/CommonServices/V1/getParams?paramsKey="+paramsKey;
        TMHttpUtils.startRequest(url, new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("TMDiversion","参数请求----"+response);
                try {
                    JSONObject result = new JSONObject(response);
                    int code=result.getInt("status");
                    if (code==200){
                        JSONObject data=result.getJSONObject("data");
                        if (data.has("paramsList") && data.getJSONArray("paramsList")!=null ){
                            JSONArray dataArray=data.getJSONArray("paramsList");
                            // Only the first item whose paramsValue is non-empty is delivered,
                            // then the loop stops; a non-200 status, an empty list or no such item
                            // ends without calling the listener.
                            for (int i=0;i<dataArray.length();i++){
                                JSONObject item=dataArray.getJSONObject(i);
                                if (item!=null && item.has("paramsValue") && !TextUtils.isEmpty(item.getString("paramsValue"))){
                                    String paramsValue=item.getString("paramsValue");
                                    if (listener!=null)
                                        listener.OnCommonServiceParamSuccess(paramsValue);
                                    break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors are reported with code -1, which is neither an HTTP status nor
                    // a TMHttpUtils code.
                    if (listener!=null)
                        listener.OnCommonServiceParamFailed(-1,"");
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (listener!=null)
                    listener.OnCommonServiceParamFailed(code,message);
            }
        });
    }

    /**
     * 公众号是否已经关注
     */
    public static void getFollowOfficialAccountsStatus(OnFollowOfficialAccountsListener listener){
        // udid() and bundleID() are computed on the calling thread before the request starts.
        getFollowOfficialAccountsStatus(TMDeviceInfo.udid(),TMAppInfo.bundleID(),listener);
    }
    public static void getFollowOfficialAccountsStatus(String deviceUniqueIdentifier, String appBundleIdentifier,OnFollowOfficialAccountsListener listener){
        String url=System.getProperty("diversion.server", "https://api.diversion-service.example")+"/usercenter/app/device/lock/state?deviceUniqueIdentifier="+deviceUniqueIdentifier+"&appBundleIdentifier="+appBundleIdentifier+"&productVersion="+TMAppInfo.version();
        TMHttpUtils.startRequest(url, new HttpResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("TMDiversion","====qr===="+response);
                try {
                    JSONObject result = new JSONObject(response);
                    int code=result.getInt("status");
                    if (code==200){
                        JSONObject data=result.getJSONObject("data");
                        // unlocked is the flag handed to OnGetFollowSuccess; status 200 without it
                        // produces no callback.
                        if (data.has("unlocked")){
                            boolean res=data.getBoolean("unlocked");
                            if (listener!=null)
                                listener.OnGetFollowSuccess(res);
                        }
                    }else {
                        if (listener!=null)
                            listener.onGetFollowFailed(code,"");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener!=null)
                        listener.onGetFollowFailed(-1,"");
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (listener!=null)
                    listener.onGetFollowFailed(code,message);
            }
        });
    }
}
