/*
 * Wraps Umeng push. register creates the shared PushAgent and sends the device token to Baidu
 * Mobstat. initAddStart and receive do nothing until register has set the agent. Calling disable
 * before register turns all three off.
 */
package com.brinovel.libbase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.baidu.mobstat.MtjConfig;
import com.baidu.mobstat.StatService;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.push.CCUMPushController;

import org.json.JSONException;
import org.json.JSONObject;

public class TinPushMessage {
    private static TinPushMessage singleInstance;

    /**
     * The instance is created on the first call; later calls return that same instance.
     */
    public static TinPushMessage shareInstance() {
        if (singleInstance == null) {
            singleInstance = new TinPushMessage();
        }
        return singleInstance;
    }

    private static boolean isSupport = true;
    /**
     * Static, so it is shared by every caller of the singleton.
     */
    private static PushAgent pushAgent;
    public static void disable() {
        isSupport = false;
    }


    public void register(final Context context) {
        // disable only stops later register calls; if an agent was already created, the other
        // methods keep using it.
        if(!isSupport) {
            return;
        }
        pushAgent = PushAgent.getInstance(context);

        //注册推送服务 每次调用register都会回调该接口
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.d("PushAgent","deviceToken:" + deviceToken);
                // Baidu stores the token as the Umeng push id.
                StatService.setPushId(context, MtjConfig.PushPlatform.UMENG, deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.d("PushAgent", "onFailure: " + s1);
            }
        });

    }
    /**
     * 1.SDK对接的initPushSDK调用
     * 2.App启动时调用通知
     */
    public void initAddStart(Activity activity) {
        if (pushAgent != null) {
            CCUMPushController.initPushSDK(activity);
            pushAgent.onAppStart();
        }
    }

    public void receive(Activity beSubActivity) {
        Bundle bundle = beSubActivity.getIntent().getExtras();

        if (bundle != null && pushAgent != null) {
            JSONObject jsonObject = new JSONObject();
            for (String key : bundle.keySet()) {
                try {
                    // getString returns null for extras that are not Strings, and putting null
                    // into a JSONObject stores no key, so such extras are left out.
                    jsonObject.put(key, bundle.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // pass
                }
            }
            // Always reported as a click, because the extras come from the intent that launched
            // the Activity.
            onGetMessage(jsonObject.toString(),true);
        }

    }

    public native void onGetMessage(String message, boolean isClick);
}
