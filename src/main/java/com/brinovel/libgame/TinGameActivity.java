/*
 * Cocos2d-x host activity for the game. In onCreate it forces landscape, keeps the screen on and
 * gives itself to the static helpers before the base class setup runs. It also registers a
 * receiver that saves and mutes the music volume when the screen turns off and restores it when
 * the screen turns on. Permission results go on to TinAction. Resume and pause pass lifecycle
 * hooks to analytics, push, WeChat, user and deep-link helpers.
 */
package com.brinovel.libgame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.microquation.linkedme.android.LinkedME;
import com.brinovel.libbase.TinBaseContextRegister;
import com.brinovel.libbase.TinPushMessage;
import com.brinovel.libbase.action.TinAction;
import com.brinovel.libbase.commdialog.TinCommDialogController;
import com.brinovel.libbase.commwebviewcontroller.TinCommWebViewController;
import com.brinovel.libbase.commwebviewcontroller.TinDoubleBackBtnWebViewController;
import com.brinovel.libuser.TinUserViewDirector;
import com.brinovel.libwechat.TinWXEntryActivity;
import com.umeng.analytics.UMGameAnalytics;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.common.UMCocosConfigure;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class TinGameActivity extends Cocos2dxActivity {

	private static final String TAG = "TinGameActivity";

	private AudioManager mAudioManager;
	/**
	 * Filled at screen-off and read back at screen-on; before any screen-off it holds the int
	 * default 0, so a screen-on alone would set the music volume to 0.
	 */
	private int currentVolume;

	// 熄屏时静音，亮屏时恢复音量
	private final BroadcastReceiver mScreenReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			VdsAgent.onBroadcastReceiver(this, context, intent);
			try{
				String action=intent.getAction();
				if(Intent.ACTION_SCREEN_OFF.equals(action)){

					Log.i(TAG, "ACTION_SCREEN_OFF");
					mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					Log.d(TAG, "Current Volume: " + currentVolume);

					// Flag 0 changes the volume without showing the system volume UI.
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				}
				if(Intent.ACTION_SCREEN_ON.equals(action)) {
					Log.i(TAG, "ACTION_SCREEN_ON");
					mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
	    // The surface asks for RGB565 color with no alpha, a 16-bit depth buffer and an 8-bit
	    // stencil.
	    Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Create a stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

	    return glSurfaceView;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Orientation and the keep-screen-on flag are set before super.onCreate, so the game view
		// is created under them.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// These static setters run before super.onCreate, so the helpers already hold this
		// activity when Cocos2d-x setup starts.
		TinGameController.setContext(this);
		TinUserViewDirector.setContext(this);
		TinBaseContextRegister.setActivity(this);

		UMGameAnalytics.init(this);
		TinPushMessage.shareInstance().initAddStart(this);

		TinCommDialogController.setContext(this);
		TinCommWebViewController.setContext(this);
		TinDoubleBackBtnWebViewController.setContext(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// This registration is paired with unregisterReceiver in onDestroy; Android throws if a
		// receiver that is not registered gets unregistered.
		registerReceiver(mScreenReceiver, filter);

		super.onCreate(savedInstanceState);

		UMCocosConfigure.init(this, null, null, 1, "");

		// This depends on TinGameController.setContext above, because it casts that stored context
		// to post to the UI thread.
		TinGameController.showStartLoadingPic();

		// PermissionsUtil gets its context only here, so permission calls made earlier in onCreate
		// would find it null.
		PermissionsUtil.setContext(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Grant results go to TinAction; PermissionsUtil only starts requests and gets no callback
		// here.
		TinAction.onRequestPermissionResults(requestCode,permissions,grantResults);

	}

	@Override
	protected void onLoadNativeLibraries() {
		// Bugly is loaded first only on Android 4.2 (JELLY_BEAN_MR1) and lower, before the base
		// class loads its own libraries.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1){
			System.loadLibrary("Bugly");
		}
		super.onLoadNativeLibraries();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mScreenReceiver);
		super.onDestroy();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		UMGameAgent.onResume(this);
		TinWXEntryActivity.appResumeOnWXNotnotifly();
		TinUserViewDirector.appResumeOnTinmenNotNotify();
		TinPushMessage.shareInstance().receive(this);
		// This pairs with setImmediate(false) in TinGameApplication, so LinkedME's immediate mode
		// is turned on only once this activity has resumed.
		LinkedME.getInstance().setImmediate(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		UMGameAgent.onPause(this);
	}
	
	@Instrumented
	@Override
	protected void onNewIntent(Intent intent) {
		VdsAgent.onNewIntent(this,intent);
		super.onNewIntent(intent);
		// Without setIntent, getIntent would keep returning the launch intent instead of the
		// newest one.
		setIntent(intent);
	}

	@Override
	public void onTrimMemory(int level) {

		super.onTrimMemory(level);
	}

	/**
	 * Removes children of the first view in the content frame whose class is exactly
	 * Cocos2dxEditBox; the == comparison leaves subclasses in place.
	 */
	private void removeCocos2dxEditBox(){
		ViewGroup containerFrameLayout = getWindow().getDecorView().findViewById(android.R.id.content);
		ViewGroup glSurfaceLayout = (ViewGroup) containerFrameLayout.getChildAt(0);
		for(int i = 0; i< glSurfaceLayout.getChildCount(); i++){
			View subView = glSurfaceLayout.getChildAt(i);
			try {
				// If the class is missing, the lookup throws again for every child and only prints
				// each failure.
				Class<?> editBoxClass = Class.forName("org.cocos2dx.lib.Cocos2dxEditBox");
				if(editBoxClass != null){
					if(subView.getClass() == editBoxClass){
						glSurfaceLayout.removeView(subView);
					}
				}
			}catch (ClassNotFoundException e){
				e.printStackTrace();
			}
		}
	}
}
