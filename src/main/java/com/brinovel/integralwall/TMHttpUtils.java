/*
 * Sends one JSON POST synchronously on the calling thread and reports the outcome through an
 * UploadCallback invoked on that same thread. App and device descriptors from TMAppInfo and
 * TMDeviceInfo go out as custom headers, and the JSON text is parsed and serialized again before
 * it is written. Local failures map to fixed codes: 1000 for a bad URL, 1001 for IO, 1002 for bad
 * JSON and 1003 for reading the status. Any HTTP status other than 200 is passed on as its own
 * code.
 */
package com.brinovel.integralwall;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TMHttpUtils {

    private final static String CHARCODE = "UTF-8";
    /**
     * Connect timeout in milliseconds (10 seconds). Only the connect phase is given a limit here.
     */
    private static final int CONNECTION_TIMEOUT = 10000;
    private static final String TAG = "TMHttpUtils";

    public static void sendJsonPost(final String urlStr,final String jsonStr,final UploadCallback callback) {
        HttpURLConnection conn = null;

        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            // 设置是否向HttpURLConnection输出，因为是向服务器传送数据，所以setDoOutput应该为true；
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("accept", "application/json");

            conn.setRequestProperty("Content-Type","application/json;charset=utf-8");//set Body type json,set charset UTF-8
            // Header values are computed for each request, and udid may read preferences or run a
            // shell command.
            conn.setRequestProperty("TM-UserAgent-appBundleIdentifier", TMAppInfo.bundleID());
            conn.setRequestProperty("TM-UserAgent-appChannel", TMAppInfo.channel());
            conn.setRequestProperty("TM-UserAgent-appIdentityVersion", TMAppInfo.version());
            conn.setRequestProperty("TM-UserAgent-appUserAuthToken", "");
            conn.setRequestProperty("TM-UserAgent-deviceModel", TMDeviceInfo.name());
            conn.setRequestProperty("TM-UserAgent-deviceOS", TMDeviceInfo.os());
            conn.setRequestProperty("TM-UserAgent-deviceOSVersion", TMDeviceInfo.osversion());
            conn.setRequestProperty("TM-UserAgent-deviceUniqueIdentifier", TMDeviceInfo.udid());

            // 往服务器里面发送数据
            conn.connect();
            // A malformed jsonStr throws here, after the connection is already open. It is
            // reported as 1002, and the connection is closed in finally.
            JSONObject jb = new JSONObject(jsonStr);
            String body = jb.toString();

            Log.d(TAG,"urlStr is: " + urlStr);
            // The logged values are computed again rather than reused from the headers, so
            // TMDeviceInfo.udid runs a second time.
            Log.d(TAG,"TM-UserAgent-appBundleIdentifier: " + TMAppInfo.bundleID());
            Log.d(TAG,"TM-UserAgent-appChannel: " + TMAppInfo.channel());
            Log.d(TAG,"TM-UserAgent-appIdentityVersion: " + TMAppInfo.version());
            Log.d(TAG,"TM-UserAgent-appUserAuthToken: ");
            Log.d(TAG,"TM-UserAgent-deviceModel: " + TMDeviceInfo.name());
            Log.d(TAG,"TM-UserAgent-deviceOS: " + TMDeviceInfo.os());
            Log.d(TAG,"TM-UserAgent-deviceOSVersion: " + TMDeviceInfo.osversion());
            Log.d(TAG,"TM-UserAgent-deviceUniqueIdentifier: " + TMDeviceInfo.udid());

            Log.d(TAG,"jsonbody is: " + body);
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), CHARCODE));
            writer.write(body);
            writer.close();
            // Closing the writer flushes the body; getResponse then reads the status.
            getResponse(conn,callback);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onFailed(1000, e.getMessage());
        }catch(IOException e) {
            e.printStackTrace();
            callback.onFailed(1001, e.getMessage());
        }catch(JSONException e) {
            e.printStackTrace();
            callback.onFailed(1002, e.getMessage());
        }finally {
            // By the time disconnect runs the callback has already returned, so a slow callback
            // keeps the connection open.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Only 200 counts as success. For example, a 201 or 204 goes to onFailed with that code and
     * the server's message.
     */
    private static void getResponse(HttpURLConnection conn,final UploadCallback callback) {
        try {
            int code = conn.getResponseCode();
            if(code == HttpURLConnection.HTTP_OK){
                callback.onSuccess();
            }else{
                callback.onFailed(code,conn.getResponseMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailed(1003, e.getMessage());
        }
    }

}
