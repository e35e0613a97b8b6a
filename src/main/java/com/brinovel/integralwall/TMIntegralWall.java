/*
 * Keeps static state for a reporting client: the app context, a JSON config and the last signal.
 * registerIntegrallWall parses the config, and uploadIdentifer adds the signal as "userId" and
 * posts the config from a new thread. On failure the callback sleeps 30 seconds and starts the
 * upload again through the handler, up to five retries. Success or stopUploadIdentifer clears the
 * handler, and that ends retries.
 */
package com.brinovel.integralwall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TMIntegralWall {

    private static final String TAG = "TMIntegralWall";

    private static Context mContext;
    private static JSONObject mJsonConfig;
    private static String mSignal;

    private static final int maxRetryCount = 5;
    /**
     * Counts retries across attempts. It goes back to 0 only when the limit is reached or the
     * handler is gone, not on success.
     */
    private static int curRetryCount = 0;

    public static void setContext(Context context){
        mContext = context;
    }

    public static Context getContext(){
        return mContext;
    }

    /**
     * The exception is rethrown after logging, and a failed parse leaves the previous mJsonConfig
     * in place.
     */
    public static void registerIntegrallWall(String jsonStr) throws JSONException {
        try{
            mJsonConfig = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private static final String iwUrl = "https://promo.example/api/hermes/promote/v1/android/event/report";

    public static void uploadIdentifer(final String signal) {
        mSignal = signal;
        // A null or empty signal leaves any earlier "userId" in the config, though mSignal is
        // still overwritten.
        if (signal != null && signal.length() > 0) {
            try {
                mJsonConfig.put("userId",signal);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The "integralwall.url" system property can override the URL. The config is
                // serialized on the worker thread, so changes made after this call may still be
                // sent.
                TMHttpUtils.sendJsonPost(System.getProperty("integralwall.url", iwUrl),mJsonConfig.toString(),mCallback);
            }
        }).start();
    }

    public static void stopUploadIdentifer() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    private static UploadCallback mCallback = new UploadCallback() {

        @Override
        public void onSuccess() {
            stopUploadIdentifer();
            Log.d(TAG,"uploadIdentifer success");
        }

        @Override
        public void onFailed(int errCode, String errMsg) {
            Log.e(TAG,"uploadIdentifer onFailed! errCode: " + errCode + " errMsg: " + errMsg);
            try {
                // The wait blocks the upload thread itself, since the callback runs there.
                Thread.sleep(30*1000);
                Handler handler = mHandler; // read once: a success elsewhere may clear it meanwhile
                if (handler != null && curRetryCount < maxRetryCount) {
                    curRetryCount++;
                    Message message = Message.obtain();
                    // handleMessage is called directly rather than sent, so the next upload starts
                    // its own thread from here instead of going through the main looper. With five
                    // retries allowed, a server that keeps failing receives six posts before the
                    // count resets to 0.
                    handler.handleMessage(message);
                } else {
                    curRetryCount = 0;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created when the class loads. Once stopUploadIdentifer sets it to null nothing creates it
     * again, so later failed uploads are not retried.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            uploadIdentifer(mSignal);
        }
    };
}
