/*
 * Bridges the TMDiversion SDK to native code. init stores the context and starts the SDK. Each
 * request method then passes a listener whose callbacks post to the UI thread of that stored
 * context and hand the result to a matching native method. Because every callback casts s_context
 * to Activity, init must be called first and with an Activity. The results therefore reach native
 * code on the main thread, whichever thread the SDK uses for its callbacks.
 */
package com.brinovel.libdiversion;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.telrolin.diversion.TMDeviceInfo;
import com.telrolin.diversion.TMDiversion;

public class TinDiversion {

    private static String TAG = "TMDiversion";
    /**
     * Set only by init and read by every listener callback; a non-Activity context makes those
     * callbacks fail on the cast, and a missing init makes them fail on null.
     */
    private static Context s_context;

    /**
     * Results of startDevisionWithScene: the plainly named onFailed belongs to the QR-code request
     * only, not to the other operations.
     */
    public static native void onFailed(int code, String msg);
    public static native void onGetQRUrlSuccess(String qrUrl);

    /**
     * Both getFollowOfficialAccountsStatus overloads report through this same pair, so a result
     * does not show which overload asked for it.
     */
    public static native void onGetFollowStatusFailed(int code, String msg);
    public static native void OnFollowOfficialAccountsSuccess(boolean bsuccess);

    /**
     * Results of commonServicesGetParam; the success string is passed to native code unchanged.
     */
    public static native void OnGetCommonServiceParamFailed(int code, String msg);
    public static native void OnGetCommonServiceParamSuccess(String param);

    /**
     * 初始化导流服务
     * @param context
     *          上下文对象
     * @param appKey
     *          推广中心申请应用时的AppId
     * @param appSecret
     *          推广中心申请应用时的AppKey
     * @param appName
     *          应用名称
     * @param channel
     *          渠道信息
     */
    public static void init(Context context, String appKey, String appSecret, String appName, String channel) {
        // The context is stored before the SDK starts so that it is already available to any
        // callback.
        s_context = context;
        TMDiversion.init(context, appKey, appSecret, appName, channel);
    }
    /**
     * 启动带场景值的导流服务
     * @param sceneId
     *          场景值
     * @param sceneObj
     *          场景数据
     */
    public static void startDevisionWithScene(String sceneId, String sceneObj, boolean bCache) {
        Log.d(TAG, "startDevisionWithScene-----" );
        // sceneId, sceneObj and bCache go to the SDK unchanged along with a null argument; the
        // result comes back only through the listener below, never as a return value.
        TMDiversion.startDevisionWithScene(sceneId, sceneObj, bCache, null, new TMDiversion.OnTMDiversionEventLister(){
            /**
             *
             * @param qrUrl
             *         二维码地址
             */
            @Override
            public void onGetQRUrl(final String qrUrl) {
                ((Activity)s_context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "startDevisionWithScene-----qrurl   " + qrUrl);
                        // The QR URL string reaches native code as received; it is not checked for
                        // null or emptiness here.
                        onGetQRUrlSuccess(qrUrl);
                    }
                });
            }

            /**
             *
             * @param errorcode
             *          获取信息失败的错误码
             * @param errorMsg
             *          获取信息失败的描述
             */
            @Override
            public void onGetQRUrlFailed(final int errorcode, final String errorMsg) {
                ((Activity)s_context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "startDevisionWithScene-----error   ");
                        // Error code and message are forwarded untouched, so native code sees the
                        // SDK's own codes.
                        onFailed(errorcode, errorMsg);
                    }
                });
            }

        });
    }

    /**
     * 根据公众号appid， 用户openid查询是否用户已关注公众号
     * @param wechatAppID
     *          待检测的微信公众号的appid,建议在调用该接口前增加appid的检测
     * @param openID
     *          待检测的用户openid,建议在调用该接口前增加openid的检测
     */
    public static void getFollowOfficialAccountsStatus(String wechatAppID, String openID) {
        // The app id and openid are not checked here, so the checks the javadoc suggests are up to
        // the caller.
        TMDiversion.getFollowOfficialAccountsStatus(wechatAppID, openID,
            new TMDiversion.OnFollowOfficialAccountsListener() {
                /**
                 *
                 * @param isFollow
                 *              是否被关注
                 */
                @Override
                public void OnGetFollowSuccess(final boolean isFollow) {
                    ((Activity)s_context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "getFollowOfficialAccountsStatus-----success   " + isFollow);
                            // The boolean is true when the SDK reports that the account is
                            // followed.
                            OnFollowOfficialAccountsSuccess(isFollow);
                        }
                    });
                }

                /**
                 *
                 * @param errorCode
                 *              获取信息失败的错误码
                 * @param  errorMsg
                 *              获取信息失败的描述
                 */
                @Override
                public void onGetFollowFailed(final int errorCode, final String errorMsg) {
                    ((Activity)s_context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "getFollowOfficialAccountsStatus-----error   ");
                            onGetFollowStatusFailed(errorCode, errorMsg);
                        }
                    });
                }
            }
        );
    }

    /**
     * 查询是否用户已关注公众号
     */
    public static void getFollowOfficialAccountsStatus() {
        // Unlike the other overload, no account or user id is passed, and the SDK chooses what to
        // query.
        TMDiversion.getFollowOfficialAccountsStatus(new TMDiversion.OnFollowOfficialAccountsListener() {
            /**
             *
             * @param isFollow
             *              是否被关注
             */
            @Override
            public void OnGetFollowSuccess(final boolean isFollow) {
                ((Activity)s_context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "getFollowOfficialAccountsStatus-----success   " + isFollow);
                        OnFollowOfficialAccountsSuccess(isFollow);
                    }
                });
            }

            /**
             *
             * @param errorCode
             *              获取信息失败的错误码
             * @param  errorMsg
             *              获取信息失败的描述
             */
            @Override
            public void onGetFollowFailed(final int errorCode, final String errorMsg) {
                ((Activity)s_context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "getFollowOfficialAccountsStatus-----error   ");
                        onGetFollowStatusFailed(errorCode, errorMsg);
                    }
                });
            }
        });
    }
    /**
     * 启动通用服务
     * @param serviceName
     *          服务名
     */
    public static void commonServicesGetParam(String serviceName) {
        // serviceName goes to the SDK unchanged; one success or failure callback follows per call.
        TMDiversion.commonServicesGetParam(serviceName, new TMDiversion.OnCommonServiceParamListener() {
            /**
             *
             * @param value
             *              获取的值
             */
            @Override
            public void OnCommonServiceParamSuccess(final String value) {
                ((Activity)s_context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The success log prints the returned value itself, while the failure log
                        // below prints the error message.
                        Log.d(TAG, "commonServicesGetParam-----success   " + value);
                        OnGetCommonServiceParamSuccess(value);
                    }
                });
            }

            /**
             *
             * @param errorCode
             *              获取信息失败的错误码
             * @param  errorMsg
             *              获取信息失败的描述
             */
            @Override
            public void OnCommonServiceParamFailed(final int errorCode, final String errorMsg) {
                ((Activity)s_context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "commonServicesGetParam-----error   " + errorMsg);
                        OnGetCommonServiceParamFailed(errorCode, errorMsg);
                    }
                });
            }
        });
    }

    /**
     * The id comes from TMDeviceInfo and does not use the stored context.
     */
    public static String uuid() {
        return TMDeviceInfo.udid();
    }
 }
