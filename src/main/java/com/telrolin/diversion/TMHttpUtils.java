/*
 * Performs HTTP GET requests for the SDK and reports each outcome to an HttpResponseCallback.
 * startRequest runs requestGet on a new thread per call. requestGet attaches headers describing
 * the app and device, and getResponse reads the body and chooses between onSuccess and onFailed;
 * all callbacks run on that worker thread. Local failures use fixed codes: 1000 for a malformed
 * URL, 1001 when opening or connecting fails, and 1003 when reading the response fails.
 */
package com.telrolin.diversion;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 网络请求类
 */
public class TMHttpUtils {
    private static final String TAG = "TMHttpUtils";
    /**
     * 10 000 ms, applied only to establishing the connection; no timeout is set here for reading
     * the response.
     */
    private static final int CONNECTION_TIMEOUT = 10 * 1000; //连接超时时间
    private static final String CHARCODE = "UTF-8";

    /**
     * 请求网络 开子线程
     * @param urlStr 需要请求的url
     */
    public static void startRequest(final String urlStr, final HttpResponseCallback callback) {
        // A plain thread with no pool or cancellation; the caller returns at once and gets the
        // result only through the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestGet(urlStr, callback);
            }
        }).start();
    }

    /**
     * 发送get请求
     * @param urlStr 需要请求的url
     */
    public static void requestGet(String urlStr, HttpResponseCallback callback) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlStr); //创建URL
            connection = (HttpURLConnection) url.openConnection(); //打开连接,强转成HttpURLConnection类
            connection.setRequestMethod("GET"); //设置请求类型,"GET","POST"必须大写
            connection.setConnectTimeout(CONNECTION_TIMEOUT); //设置连接超时时间,单位ms

            // 设置http header
            connection.setRequestProperty("accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");

            //设置http header
            connection.setRequestProperty("TM-UserAgent-appBundleIdentifier", TMAppInfo.bundleID());
            connection.setRequestProperty("TM-UserAgent-appChannel", TMAppInfo.channel());
            connection.setRequestProperty("TM-UserAgent-appIdentityVersion", TMAppInfo.version());
            connection.setRequestProperty("TM-UserAgent-deviceModel", TMDeviceInfo.name());
            connection.setRequestProperty("TM-UserAgent-deviceOS", TMDeviceInfo.os());
            connection.setRequestProperty("TM-UserAgent-deviceOSVersion", TMDeviceInfo.osversion());
            connection.setRequestProperty("TM-UserAgent-deviceUniqueIdentifier", TMDeviceInfo.udid());
            connection.setRequestProperty("TM-UserAgent-productVersion",TMAppInfo.version());
            connection.setRequestProperty("TM-UserAgent-productKey",TMAppInfo.productKey());
            connection.setRequestProperty("TM-UserAgent-productSecretKey",TMAppInfo.productSecretKey());
            // Because getResponse catches its own IOExceptions, code 1001 can only come from the
            // steps up to and including this connect.
            connection.connect();//连接

            Log.d(TAG,"urlStr is: "+urlStr);
            Log.d(TAG,"TM-UserAgent-appBundleIdentifier: "+TMAppInfo.bundleID());
            Log.d(TAG,"TM-UserAgent-appChannel: "+TMAppInfo.channel());
            Log.d(TAG,"TM-UserAgent-appIdentityVersion: "+TMAppInfo.version());
            Log.d(TAG,"TM-UserAgent-deviceModel: "+TMDeviceInfo.name());
            Log.d(TAG,"TM-UserAgent-deviceOS: "+TMDeviceInfo.os());
            Log.d(TAG,"TM-UserAgent-deviceOSVersion: "+TMDeviceInfo.osversion());
            Log.d(TAG,"TM-UserAgent-deviceUniqueIdentifier: "+TMDeviceInfo.udid());
            Log.d(TAG,"TM-UserAgent-productKey: "+TMAppInfo.productKey());
            // The secret is masked in the log, though it is still sent in full as a header.
            Log.d(TAG,"TM-UserAgent-productSecretKey: ***");

            // 获取http响应,处理数据
            getResponse(connection,callback);
        } catch (MalformedURLException e) {//网址格式异常
            e.printStackTrace();
            callback.onFailed(1000, e.getMessage());
        } catch (IOException e) {//打开网址异常
            e.printStackTrace();
            callback.onFailed(1001, e.getMessage());
        } finally {
            if (connection != null) //关闭连接
                connection.disconnect();
        }
    }

    private static void getResponse(HttpURLConnection connection,HttpResponseCallback callback){
        try {
            int code = connection.getResponseCode();//获取响应码
            String message=connection.getResponseMessage();
            Log.d("TMDiversion","getResponseCode code= "+code);
            Log.d("TMDiversion","getResponseCode message "+message);
            // For statuses of 400 and above getInputStream throws, so those responses reach the
            // callback as 1003 with the exception message rather than as their HTTP code; the else
            // branch below sees only other non-200 statuses.
            InputStream inputStream = connection.getInputStream();//根据连接,获取网络返回输入流
            String s= streamToString(inputStream);
            // A null from streamToString becomes an IOException so it is reported as 1003 like
            // other read failures.
            if (s == null) {
                throw new IOException("response body could not be read");
            }
            Log.d("TMDiversion","getResponseCode s= "+s);

            //code==200 表示请求成功
            if (code == HttpURLConnection.HTTP_OK){
                callback.onSuccess(s);
            }else {
                callback.onFailed(code, message);
            }

        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailed(1003, e.getMessage());
        }
    }

    private static String streamToString(InputStream is) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int len;
            byte[] buffer = new byte[1024];      // 将输入流转移到内存输出流中
            // Copies in 1024-byte chunks until read returns -1 at end of stream, holding the whole
            // body in memory.
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }// 将内存流转换为字符串返回
            baos.close();
            is.close();
            // Decodes with the platform default charset, which is UTF-8 on Android.
            return new String(baos.toByteArray());

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }
}
