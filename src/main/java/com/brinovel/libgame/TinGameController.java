/*
 * Static controller around the game activity. It stores the activity context that TinGameActivity
 * sets, switches orientation, passes on permission requests and handles the back key. For the back
 * key it calls JoJoController.backKeyPress through reflection when that class exists, and
 * otherwise uses press-twice-to-exit. It also shows a launch image over the game below Android
 * 7.0, and removeStartLoadingPic hides it later. Nearly every method casts s_context to Activity,
 * so setContext must receive an Activity before they are used.
 */
package com.brinovel.libgame;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TinGameController {
	private static final String TAG = "TinGameController";

	private static Context s_context;

	/**
	 * Time in milliseconds of the last exit tip; it starts at 0, so the first back press always
	 * shows the tip.
	 */
	private static  long lastTime = 0;
	private static final String TIPS = "再次点击返回键退出应用";

	/**
	 * Set by showStartLoadingPic and cleared by removeStartLoadingPic; on Android 7.0 and later it
	 * stays null.
	 */
	private static View startLoadingView;
	
	public static void setContext(Context context){
		s_context = context;
	}
    public static Context getContext() {
        return s_context;
    }

	public static void setDeviceOrientation(boolean landscape) {

		((Activity) s_context).setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static void requestPermissions() {
		PermissionsUtil.requestPermission();
	}

    /**
     * 处理返回键：有JoJoController时交给它处理，否则两次点击退出应用
     */
    public static void backKeyEvent() {
        try {
            // Double-press exit runs only when JoJoController cannot be found; when it exists,
            // that class handles the back key alone.
            Class<?> jojoController = Class.forName("com.brinovel.JoJoSherlock.JoJoController");
            if (jojoController != null) {
                invokeStaticMethod("com.brinovel.JoJoSherlock.JoJoController", "backKeyPress", null, null);
            }
        } catch (ClassNotFoundException e) {
            long currentTime = System.currentTimeMillis();

            // Example: a press at 10000 ms shows the tip and stores 10000; a press at 11500 (gap
            // 1500) finishes the activity, while one at 12500 (gap 2500) shows the tip again; a
            // gap of exactly 2000 also finishes.
            if((currentTime - lastTime) > 2000){

                Log.i(TAG,"Show Tips");
                lastTime = currentTime;

                ((Activity)s_context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(s_context, TIPS, Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
                });

            }else {
                Log.e(TAG, "Game Over...");
                ((Activity) s_context).finish();
            }
        }
    }

    public static void showStartLoadingPic() {

        ((Activity) s_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Android 7.0 及以上不显示启动图
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Nothing is added on Android 7.0 and later, and removeStartLoadingPic skips
                    // the same versions.
                    Log.i(TAG, "Android 7.0 设置窗体背景可解决");
                    return;
                }

                Log.i(TAG, "showStartLoadingPic");
                if (s_context != null) {
                    LayoutInflater inflater = LayoutInflater.from(s_context);
                    // The view is inflated with no parent, and explicit match-parent params let
                    // addContentView lay it over the whole game view.
                    startLoadingView = inflater.inflate(R.layout.android_launch, null);

                    RelativeLayout.LayoutParams params =
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT);

                    ((Activity) s_context).addContentView(startLoadingView, params);

                } else {
                    throw new NullPointerException("s_context is Null, Please Check Invoking Occasion");
                }
            }
        });
    }

    public static void removeStartLoadingPic() {
        // Android 7.0 及以上没有启动图可移除
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // This version check mirrors showStartLoadingPic, so removal never tries to hide a
            // view that was never added.
            Log.i(TAG, "Android 7.0 设置窗体背景可解决/remove");
            return;
        }

        Log.i(TAG, "removeStartLoadingPic");
        ((Activity) s_context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes repeated calls harmless; the view is only set to GONE and
                // stays in the view tree.
                if (startLoadingView != null) {
                    startLoadingView.setVisibility(View.GONE);
                    startLoadingView = null;
                }
            }
        });
    }

	/**
	 * Finds a public method by name and parameter types (null means no parameters) and invokes it
	 * with the stored context as receiver, which Java ignores for static methods. It returns the
	 * method's result, or null after printing any of the reflection failures caught below.
	 */
	private static Object invokeStaticMethod(String className,
											 String methodName, Class<?>[] paramClazzs, Object[] paramObjects) {
        try {
            Class<?> ownerClass = Class.forName(className);
            Method method = ownerClass.getMethod(methodName, paramClazzs);
            return method.invoke(TinGameController.getContext(), paramObjects);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
		return null;
	}
}
