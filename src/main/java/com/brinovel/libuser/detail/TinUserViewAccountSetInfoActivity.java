/*
 * Activity screen for editing a child profile: nickname, birthday, gender and avatar. The initial
 * values arrive through the static setters and are copied into the widgets by initWidget on every
 * onResume. Nickname edits pass through afterTextChanged, which posts Handler messages that strip
 * emoji or punctuation, and any difference from the stored values makes the save button visible.
 * Save, back and change-password end in native methods. An avatar is picked by camera or gallery
 * after a permission check, cropped, scaled to 200x200, written as a PNG and passed to the native
 * uploadHeadUrl.
 */
package com.brinovel.libuser.detail;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.brinovel.libbase.TinDirectoryManager;
import com.brinovel.libbase.commdialog.DoubleOptionsDialog;
import com.brinovel.libbase.commdialog.impl.DoubleOptionCallbackImpl;
import com.brinovel.libbase.info.TinAppInfo;
import com.brinovel.libuser.R;
import com.brinovel.libuser.TinCommonUtils;
import com.brinovel.libuser.customView.ScreenInfo;
import com.brinovel.libuser.customView.WheelMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered as the TextWatcher of the nickname field in setListeners, so each nickname edit
 * reaches afterTextChanged below.
 */
public class TinUserViewAccountSetInfoActivity extends TinUserBaseView implements TextWatcher{
	private static final String TAG = "SetInfoActivity";

	/**
	 * Widgets live in static fields so the static methods below can reach the current screen. They
	 * stay null until the first onResume runs initWidget, so the static methods that touch them
	 * must not be called before that.
	 */
	private static ImageView backIcon;
	private static TextView view_save;
	private static TextView mtxt_birthday;
	private static TextView mtxt_gender;
	private static EditText mtxt_nickname;
	private static ImageView userPhoto;

	/**
	 * Values from the setters below. They are shown by initWidget and are also the baseline that
	 * checkIsHaveUpdate compares against.
	 */
	private static String mBabyNameText;
	private static String mBirthdayText;
	private static String mGenderText;
	private static String mHeaderUrl ;

	protected ISureOrCancel isSureOrCancel;
	private static Choosegender_Dialog cusDialog;

	/**
	 * Kept in a field so hideDatePiker can dismiss it later; cusDialog plays the same role for
	 * hideGenderPiker.
	 */
	private static ChooseBirthdayDialog dialog;

	private static TinUserViewAccountSetInfoActivity mActivity;

	/**
	 * Full path of the photo file, shared between launching the camera or crop and handling the
	 * result in onActivityResult.
	 */
	private static String fileName;// 图片名称
	/**
	 * Path of the last scaled avatar written by photoDeal; setPicToView sets it to null when
	 * writing fails.
	 */
	public static String bitmapFilepath; /// 图片文件路径

	/**
	 * Created in onCreate on the main thread, so the photo-loading thread and afterTextChanged can
	 * post work that ends up on the UI thread.
	 */
	private static Handler mHandler;
	private static int GET_USERPHOTO_SUCCESS = 100;
	private static int FIND_EMOJI = 101;
	private static int LONG_NAME = 102;
	private static int SPECIAL_CHARACTER = 103;
	/**
	 * Regex character class of ASCII and full-width punctuation. Letters, digits, space,
	 * underscore, hyphen and the ASCII double quote are not in it, so they survive the strip in
	 * the SPECIAL_CHARACTER branch.
	 */
	private static String SPECIALCHAR ="[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
	private static Bitmap mBitmap;

	/**
	 * Shared between ChooseBirthdayDialog.onCreate, which builds it, and that dialog's confirm
	 * button, which reads the chosen time from it.
	 */
	private static WheelMain wheelMain;

	/**
	 * Same value as SPECIAL_CHARACTER, but one is a permission request code and the other a
	 * Handler message code, so they never meet.
	 */
	private static final int REQUEST_PERMISSION = 103;

	/**
	 * Order matters: onRequestPermissionsResult checks index 0 as the camera permission and index
	 * 1 as the storage permission.
	 */
	private String[] requestPermissions = {
			Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private List<String> mPermissionList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.usercenter_set_info_activity);
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard shown when the screen opens, so the nickname can be typed
		// straight away.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mHandler = new Handler() {
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);
				// Posted by showPic once a bitmap has been downloaded; mBitmap holds the image at
				// that point.
				if (msg.what == GET_USERPHOTO_SUCCESS) {
					Log.i(TAG, "accept msg-->GET_USERPHOTO_SUCCESS");
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							userPhoto.setImageBitmap(mBitmap);
						}
					});
				} else if (msg.what == FIND_EMOJI) {
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							String nickName=mtxt_nickname.getText().toString();
							Log.i(TAG, "nickName="+nickName);
							// The pattern escapes pair into code points, so this strips every
							// character outside the Basic Multilingual Plane, any lone surrogate
							// and the symbols U+2600 to U+27FF that afterTextChanged also finds.
							// It then moves the cursor to the end.
							String str = nickName.replaceAll("[\\ud800\\udc00-\\udbff\\udfff\\ud800-\\udfff\\u2600-\\u27ff]", "");
							mtxt_nickname.setText(str);
							mtxt_nickname.setSelection(str.length()); // 输入焦点
						}
					});
				}else if (msg.what == LONG_NAME) {
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							String nickName=mtxt_nickname.getText().toString();
							Log.i(TAG, "nickName="+nickName);
							// Keeps the first six characters, the same limit saveBabyInfo
							// enforces. The text must already be at least six characters long, or
							// substring throws.
							nickName = nickName.substring(0, 6);
							mtxt_nickname.setText(nickName);
							mtxt_nickname.setSelection(nickName.length()); // 输入焦点
						}
					});
				}else if (msg.what == SPECIAL_CHARACTER) {
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							String nickName=mtxt_nickname.getText().toString();
							Log.i(TAG, "nickName="+nickName);
							// setText fires afterTextChanged again, and the stripped text no
							// longer matches SPECIALCHAR, so the loop ends after one pass.
							nickName = nickName.replaceAll(SPECIALCHAR, "");
							mtxt_nickname.setText(nickName);
							mtxt_nickname.setSelection(nickName.length()); // 输入焦点
						}
					});
				}
        	};
        };
        // Set before showPic so the Handler's runOnUiThread calls have an activity to use.
        mActivity = this;
		// mHeaderUrl may already hold a URL from setBabyHeaderUrl, which only stores the first URL
		// it gets and relies on this call to load it.
		showPic(mHeaderUrl);
	}

	/**
	 * Downloads on a new thread because TinCommonUtils.getBitmap is a blocking call here. The view
	 * is updated only through the Handler message.
	 */
	private static void showPic(final String headerUrl) {
		Log.i(TAG, "showPic");
		new Thread(new Runnable() {
			@Override
			public void run() {
				mBitmap = TinCommonUtils.getBitmap(headerUrl);
				// No message is sent on a null result, so the avatar view keeps whatever it
				// already shows.
				if (mBitmap != null) {
					Log.i(TAG, "send msg");
					mHandler.sendEmptyMessage(GET_USERPHOTO_SUCCESS);
				}
			}
		}).start();
	}

	public void initWidget()
	{
		backIcon = findViewById(R.id.uercenter_set_info_activity_return);
		view_save = findViewById(R.id.uercenter_set_info_activity_save);
		mtxt_birthday = findViewById(R.id.edt_birthday);
		mtxt_gender = findViewById(R.id.edt_gender);
		mtxt_nickname = findViewById(R.id.edt_nickname);
		userPhoto = findViewById(R.id.img_user_photo);

		// Each null check leaves the layout's own text in place when no value was set for that
		// field.
		if(null!=mBabyNameText)
		{
			mtxt_nickname.setText(mBabyNameText);
			mtxt_nickname.setSelection(mBabyNameText.length());
		}

		if (null != mBirthdayText)
		{
			mtxt_birthday.setText(mBirthdayText);
		}

		if (null != mGenderText)
		{
			mtxt_gender.setText(mGenderText);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onResume already runs on the main thread, so this runs straight away; the widgets get
		// re-read and refilled from the static values on every resume.
		runOnUiThread(new Runnable() {
			public void run() {
				initWidget();
				setListeners();
			}
		});
	}

	public void setListeners()
	{
		backIcon.setOnClickListener(this);
		findViewById(R.id.baby_birthday_range).setOnClickListener(this);
		findViewById(R.id.baby_gender_range).setOnClickListener(this);
		((EditText) findViewById(R.id.edt_nickname)).addTextChangedListener(this);
		findViewById(R.id.btn_goto_changepassword).setOnClickListener(this);
		view_save.setOnClickListener(this);
		findViewById(R.id.img_user_photo).setOnClickListener(this);
		findViewById(R.id.btn_goto_changepassword).setOnClickListener(this);
	}

	@Override
	@Instrumented
	@SensorsDataInstrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		int id = v.getId();

		if (id == R.id.uercenter_set_info_activity_return) {
			onBackIconClick();
		} else if (id == R.id.baby_birthday_range) {
			showDatePiker();
		} else if (id == R.id.baby_gender_range) {
			showGenderPiker();
		} else if (id == R.id.uercenter_set_info_activity_save) {
			saveBabyInfo();
		} else if (id == R.id.img_user_photo) {
			// Lists only the permissions not yet granted, so the system prompt asks just for
			// those; with both already granted it goes straight to the source dialog.
			mPermissionList.clear();
			for (int i = 0; i < requestPermissions.length; i++) {
				int hasPermission = ContextCompat.checkSelfPermission(this, requestPermissions[i]);
				if (hasPermission != PackageManager.PERMISSION_GRANTED) {
					mPermissionList.add(requestPermissions[i]);
				}
			}
			if (!mPermissionList.isEmpty()) {
				ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), REQUEST_PERMISSION);
			} else {
				showDoubleOptionsDialog();
			}
		} else if (id == R.id.btn_goto_changepassword) {
			onModifyPasswordClicked();
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}


	/**
	 * Asks for confirmation before leaving when checkIsHaveUpdate reports a change. Otherwise it
	 * hands the back action to the native onBackIconOnClicked.
	 */
	private void onBackIconClick() {
		if (checkIsHaveUpdate()) {
			DoubleOptionsDialog.showDialog(this, "您还没保存修改，确认退出吗？", "确认", "取消", new DoubleOptionCallbackImpl() {
				@Override
				public void onConfirmOptionBeChoosed() {
					Log.i(TAG, "您还没保存修改，确认返回-->确认");
					finish();
				}

				@Override
				public void onCancelOptionBeChoosed() {
					Log.i(TAG, "您还没保存修改，确认返回-->取消");
				}
			});
		} else {
			onBackIconOnClicked();
		}
	}

	/**
	 * The hardware back key takes the same path as the on-screen back icon.
	 */
	@Override
	public void onBackPressed() {
		onBackIconClick();
	}

	private void saveBabyInfo() {
		String nickname = mtxt_nickname.getText().toString();
		String birthday = mtxt_birthday.getText().toString();
		// The field shows Chinese labels, so they are mapped back to "female" or "male". Any text
		// other than the female label, including empty, maps to "male".
		String gender = mtxt_gender.getText().toString().equals("女") ? "female" : "male";

		Log.i(TAG, "nickname=" + nickname);
		Log.i(TAG, "birthday=" + birthday);
		Log.i(TAG, "gender=" + gender);

		// length counts UTF-16 units. Six characters pass and seven show the toast; nothing is
		// saved in that case.
		if (nickname.length() > 6) {
			Toast toast = Toast.makeText(this, "宝宝昵称应在六个字符以内", Toast.LENGTH_SHORT);
			toast.show();
			VdsAgent.showToast(toast);
		} else {
			// 返回保存的set info界面
			onSaveIconOnClicked(nickname, birthday, gender);
		}
	}

	/**
	 * Nickname is trimmed before comparing, but gender and birthday are not. This only ever turns
	 * the save button on, never off, and it runs after each nickname edit.
	 */
	private boolean checkIsHaveUpdate() {
		String nickname = mtxt_nickname.getEditableText().toString().trim();
		String gender = mtxt_gender.getText().toString();
		String birthday = mtxt_birthday.getText().toString();
		boolean isHaveUpdate = false;

		// A true result from any of the three compareString calls counts as a pending change.
		if (TinCommonUtils.compareString(nickname, mBabyNameText)
				|| TinCommonUtils.compareString(gender, mGenderText)
				|| TinCommonUtils.compareString(birthday, mBirthdayText)) {
			isHaveUpdate = true;
			view_save.setVisibility(View.VISIBLE);
		}

		return isHaveUpdate;
	}

	/**
	 * Needs initWidget to have run, since view_save is null until then.
	 */
	public static void setSaveButtonVisible(boolean visible) {
		Log.i(TAG, "右上角的保存按钮是否显示=" + visible);
		view_save.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public static void setBirthdayLabelFocus(boolean hasFocus) {
		Log.i(TAG, "使生日输入框得到或失去焦点=" + hasFocus);
		mtxt_birthday.setFocusable(hasFocus);
	}

	/**
	 * Uses mActivity rather than an instance, so the dialog belongs to the most recently created
	 * activity.
	 */
	public static void showDatePiker() {
		Log.i(TAG, "显示生日选择器");
		dialog = new ChooseBirthdayDialog(mActivity);
		dialog.show();
		VdsAgent.showDialog(dialog);
	}

	/**
	 * Nulls the field after dismissing, so a second call does nothing.
	 */
	public static void hideDatePiker() {
		Log.i(TAG, "隐藏生日选择器");
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public static void setGenderLabelFocus(boolean hasFocus) {
		Log.i(TAG, "使性别输入框得到或失去焦点=" + hasFocus);
		mtxt_gender.setFocusable(hasFocus);
	}

	public static void showGenderPiker() {
		Log.i(TAG, "显示性别选择器");
		// The callback marks a change only when the picked value differs from the one last stored
		// in the view's tag. With no tag yet, any pick shows the save button.
		cusDialog = new Choosegender_Dialog(mActivity, new ISetgender() {
			@Override
			public void Setgender(String val) {
				if (mtxt_gender.getTag() == null
						|| !mtxt_gender.getTag().toString().equals(val)) {
					view_save.setVisibility(View.VISIBLE);
				}
				if (val.equals("male")) {
					mtxt_gender.setText("男");
				} else {
					mtxt_gender.setText("女");
				}
				// The tag holds the English value, while the text holds the label that
				// saveBabyInfo maps back.
				mtxt_gender.setTag(val);
			}
		});
		cusDialog.show();
	}

	public static void hideGenderPiker() {
		Log.i(TAG, "隐藏性别选择器");
		if (null != cusDialog) {
			cusDialog.dismiss();
			cusDialog = null;
		}
	}

	/**
	 * "拍照" is passed as the sure text and "相册" as the cancel text, so sure() opens the camera with
	 * request code 2 and cancel() opens the gallery with request code 1.
	 */
	public static void showHeaderPiker() {
        // 1.点击图片
		SureOrCancelDialog.getInstanceChoosePhoto(mActivity, new TinUserViewAccountSetInfoActivity.ISureOrCancel() {
			@Override
			public void sure() {
				// Both branches do nothing if external storage is not mounted, and the dialog is
				// already dismissed at that point.
				if (Environment.getExternalStorageState() != null
						&& Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					String path = Environment
							.getExternalStorageDirectory()
							.getAbsolutePath() + "/tinmanuser/";

					File filepath = new File(path);

					if (!filepath.exists()) {
						filepath.mkdirs();
					}
					// The millisecond timestamp gives each capture its own file; onActivityResult
					// case 2 reads this same path back.
					fileName = path + System.currentTimeMillis() + ".png"; // 图片名字
					Uri uri = Uri.fromFile(new File(fileName));
					// 调用相机
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					mActivity.startActivityForResult(intent, 2);

				}

			}

			@Override
			public void cancel() {
				// 调用相册
				if (Environment.getExternalStorageState() != null
						&& Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					mActivity.startActivityForResult(intent, 1);
				}
			}
		}, "相册", "拍照", "选择设置头像方式");
	}

	public static void setBabyHeaderUrl(String url) {
		Log.i(TAG, "设置头像链接=" + url);
		// A new URL is loaded right away only when an earlier, different URL exists. For example,
		// null then "a" just stores "a" for onCreate to load, while "a" then "b" loads "b" at
		// once.
		if (null != mHeaderUrl && !mHeaderUrl.equals(url)) {
			Log.i(TAG, "设置头像链接第二次");
			showPic(url);
		}
		mHeaderUrl = url;
	}

	public static void setBabyNameLabelFocus(boolean hasFocus) {
		mtxt_nickname.setFocusable(hasFocus);
	}

	public static void setBabyNameText(String text) {
		Log.i(TAG, "设置宝宝昵称输入框信息=" + text);
		mBabyNameText = text;
	}

	public static void setBirthdayText(String text) {
		Log.i(TAG, "设置生日输入框信息=" + text);
		mBirthdayText = text;
	}

	public static void setGenderText(String text) {
		Log.i(TAG, "设置性别输入框信息息=" + text);
		mGenderText = text;
	}

	public static void setGenderTextColor(float red, float green, float blue) {
		Log.i(TAG, "设置性别输入框字体颜色-->red=" + red + "\n green=" + green + "\n blue=" + blue);
	}

	public interface ISetgender{
		void Setgender(String val);

	}

	public interface ISureOrCancel{

		void sure();
		void cancel();
	}

	/**
	 * 确认/取消选择Dialog
	 */
	private static class SureOrCancelDialog extends Dialog {
		/**
		 * Subclasses change the layout through getContentViewID and can add their own texts after
		 * super.onCreate.
		 */
		private ISureOrCancel isSureOrCancel;

		/**
		 * Builds the photo-choice subclass, shows it, and returns it already on screen.
		 */
		public static SureOrCancelDialog getInstanceChoosePhoto(Context context, ISureOrCancel iSureOrCancel, String cancel, String sure, String title)
		{
			SureOrCancelDialog dialog = new SureOrCancelDialog_photo_choose(context, iSureOrCancel, cancel, sure, title);
			dialog.show();
			VdsAgent.showDialog(dialog);
			return dialog;
		}

		protected SureOrCancelDialog(Context context, ISureOrCancel isSureOrCancel) {
			super(context, R.style.dialog);
			// Touching outside dismisses the dialog without calling either callback.
			setCanceledOnTouchOutside(true);
			this.isSureOrCancel = isSureOrCancel;
		}

		public int getContentViewID()
		{
			return R.layout.usercenter_sure_cancel_dailog;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
        	super.onCreate(savedInstanceState);
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        	setContentView(getContentViewID());
        	// With a null callback no buttons are wired, so only an outside touch or the back key
        	// closes the dialog.
        	if(isSureOrCancel!=null)
        	{
        		findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					@Instrumented
					@SensorsDataInstrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						// Dismisses before calling back, so a callback that opens another activity
						// or dialog starts from a closed dialog.
						dismiss();
						if (null != isSureOrCancel)
						{
							isSureOrCancel.cancel();
						}
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
        		findViewById(R.id.txt_sure).setOnClickListener(new View.OnClickListener() {
					@Override
					@Instrumented
					@SensorsDataInstrumented
					public void onClick(View v) {
						VdsAgent.onClick(this, v);
						dismiss();
						if (null != isSureOrCancel)
						{
							isSureOrCancel.sure();
						}
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
        	}
		}
	}

	private static class SureOrCancelDialog_photo_choose extends TinUserViewAccountSetInfoActivity.SureOrCancelDialog {

		public SureOrCancelDialog_photo_choose(Context context, ISureOrCancel isSureOrCancel, String cancel, String sure, String title)
		{
			super(context, isSureOrCancel);
			this.cancelTxt = cancel;
			this.sureTxt = sure;
			this.title = title;
		}

		@Override
		public int getContentViewID() {
			return R.layout.usercenter_sure_cancel2_dailog;
		}

		protected String cancelTxt;
		protected String sureTxt;
		protected String title;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The texts are set after super.onCreate because the TextViews exist only once
			// setContentView has run there.
			super.onCreate(savedInstanceState);
			((TextView)findViewById(R.id.txt_sure_title)).setText(title);
			((TextView)findViewById(R.id.txt_sure)).setText(sureTxt);
			((TextView)findViewById(R.id.txt_cancel)).setText(cancelTxt);
		}
	}

	/**
	 * 修改性別
	 */
	private static class Choosegender_Dialog extends Dialog{

		View view;
		private ISetgender mISetgender;

		@Override
		public void show() {
			super.show();
			VdsAgent.showDialog(this);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			getWindow().setAttributes(params);
			getWindow().setGravity(Gravity.BOTTOM);
		}

		public Choosegender_Dialog(Context context, ISetgender mISetgender) {
			super(context, R.style.dialog);
			this.mISetgender = mISetgender;
            setCanceledOnTouchOutside(true);

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated in the constructor so the click listeners are attached before onCreate puts
			// the view in place.
			view = inflater.inflate(R.layout.choose_gender_dialog, null, false);
			view.findViewById(R.id.txt_female).setOnClickListener(viewOnClickListener);
			view.findViewById(R.id.txt_male).setOnClickListener(viewOnClickListener);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
            // requestWindowFeature has to come before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(view);
		}

		private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

			@Override
			@Instrumented
			@SensorsDataInstrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				dismiss();
				if(null!=mISetgender)
				{
					// Only the male view reports "male"; a click on any other wired view reports
					// "female".
					if (v.getId() == R.id.txt_male) {
						mISetgender.Setgender("male");
					} else {
						mISetgender.Setgender("female");
					}
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		};
	}

	private static class ChooseBirthdayDialog extends Dialog{

		public ChooseBirthdayDialog(Context context) {
			super(context, R.style.dialog);
            setCanceledOnTouchOutside(true);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.choose_birthday_dialog);

			findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				@SensorsDataInstrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					dismiss();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
			findViewById(R.id.txt_sure).setOnClickListener(new View.OnClickListener() {
				@Override
				@Instrumented
				@SensorsDataInstrumented
				public void onClick(View v) {
					VdsAgent.onClick(this, v);
					dismiss();
					try {
						// getTime is read twice, once to detect a change and once to fill the
						// field. Any exception skips both steps and leaves the field as it was.
						if(!mtxt_birthday.getText().toString().equals(wheelMain.getTime())) {
							view_save.setVisibility(View.VISIBLE);
						}

						mtxt_birthday.setText(wheelMain.getTime());
					} catch (Exception e) {
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});

			ScreenInfo screenInfo = new ScreenInfo(mActivity);
			wheelMain = new WheelMain(findViewById(R.id.timePicker1));
			wheelMain.screenheight = screenInfo.getHeight();
			// y stays the current year; year, month and day are the preselected date. Month is
			// zero-based, as Calendar returns it.
			Calendar calendar = Calendar.getInstance();
			int y = calendar.get(Calendar.YEAR);

			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DATE);
			// 添加修改生日
			if (mtxt_birthday.getText().toString().length() != 0) {
				// The stored text must be in yyyy-MM-dd form to preselect that date.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date date = format.parse(mtxt_birthday.getText().toString());
					calendar.setTime(date);
					month = calendar.get(Calendar.MONTH);
					day = calendar.get(Calendar.DATE);
					year = calendar.get(Calendar.YEAR);
				} catch (ParseException e) {
					// parse throws before setTime, so a bad value leaves today's year, month and
					// day preselected.
					e.printStackTrace();
				}
			}
			else {
				// With no birthday yet, the wheel opens three years before the current year, on
				// today's month and day.
				year = y - 3;
			}

			// The text size goes through dip2px, so 17 dp becomes device pixels before it reaches
			// the wheel.
			wheelMain.initDateTimePicker2(year-0, month, day, y, dip2px(mActivity, 17), y-10);
		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel: 17 dp at density 1.5 gives 25.5 + 0.5 = 26, and at density
		// 2.0 gives 34.5, which truncates to 34.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	// 选择照片来源
	private void showDoubleOptionsDialog()
	{
		Log.i(TAG, "showDoubleOptionsDialog");
		// Confirm means camera with request code 2, and cancel means gallery with request code 1;
		// both stop with a toast when TinDirectoryManager reports no usable card.
		DoubleOptionsDialog.showDialog(this, "选择照片来源", "相机", "相册", new DoubleOptionCallbackImpl() {
			@Override
			public void onConfirmOptionBeChoosed() {
				Log.i(TAG, "选择照片来源-->相机");
				if (!TinDirectoryManager.CheckHasSDCard()) {
					Toast toast = Toast.makeText(TinUserViewAccountSetInfoActivity.this, "手机存储卡不能用，请检查",
							Toast.LENGTH_SHORT);
					toast.show();
					VdsAgent.showToast(toast);
					return;
				}
				// Stored in the shared field so onActivityResult case 2 can find the photo the
				// camera wrote.
				fileName = TinDirectoryManager.getWritablePath() + System.currentTimeMillis() + ".png";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				Uri uri;
				// Android 7.0 及以上通过 FileProvider 提供文件
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(getApplicationContext(), TinAppInfo.bundleID() + ".fileprovider", new File(fileName));
					// Lets the camera app write to the content URI it is given.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				} else {
					uri = Uri.fromFile(new File(fileName));
				}
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 2);
			}

			@Override
			public void onCancelOptionBeChoosed() {
				Log.i(TAG, "选择照片来源-->相册");
				if (!TinDirectoryManager.CheckHasSDCard()) {
					Toast toast = Toast.makeText(TinUserViewAccountSetInfoActivity.this, "手机存储卡不能用，请检查",
							Toast.LENGTH_SHORT);
					toast.show();
					VdsAgent.showToast(toast);
					return;
				}
				// 调用相册
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSION) {
			//存放结果的映射集合
			Map<String,Integer> perms = new HashMap<String,Integer>();
			// Both permissions start as granted, so one that was already granted and left out of
			// the request still passes.
			for (String permission : requestPermissions) {
				//初始化权限Map
				perms.put(permission, PackageManager.PERMISSION_GRANTED);
			}
			//重写权限Map值
			for (int i = 0; i < permissions.length; i++){
				// Overwrites each requested permission with its actual result. If the arrays come
				// back empty, both stay granted and the dialog opens.
				perms.put(permissions[i], grantResults[i]);
			}
			//判断是否0，0=同意权限
			if (perms.get(requestPermissions[0]) == PackageManager.PERMISSION_GRANTED
					&& perms.get(requestPermissions[1]) == PackageManager.PERMISSION_GRANTED)
			{
				// Both permissions are granted here, so the photo source dialog opens straight
				// away.
				showDoubleOptionsDialog();
			} else {
				//否则提示开启权限
				Toast toast = Toast.makeText(this, "开启相机和存储权限，给宝贝设置头像", Toast.LENGTH_SHORT);
				toast.show();
				VdsAgent.showToast(toast);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 1 is the gallery, 2 is the camera and 3 is the crop. A result other than
		// OK is ignored for all three.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// The picked image is cropped into a new timestamped file under the writable path.
				case 1: {
					// 查看
					if (data != null && data.getData() != null) {
						fileName = TinDirectoryManager.getWritablePath() + System.currentTimeMillis() + ".png";
						startPhotoZoom(data.getData(),
								Uri.fromFile(new File(fileName)));
					}
					break;
				}
				case 2: {
					// The camera wrote to fileName, and the crop reads and writes that same file.
					File picture = new File(fileName);
					// 查看
					if (picture.exists()) {
						startPhotoZoom(Uri.fromFile(picture),
								Uri.fromFile(picture));
					}
					break;
				}
				case 3: {
					// 查看
					if (data != null) {
						// Some crop apps return no URI; the code then falls back to fileName,
						// which case 1 or 2 set as the crop output.
						Uri tmpUri = data.getData();
						// 处理结果
						if (null == tmpUri) {
							tmpUri = Uri.fromFile(new File(fileName));
						}
						setPicToView(tmpUri.getPath());
					}
				}
				default:
					break;
			}

		} else {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// super.onActivityResult runs exactly once on both paths, here or in the else branch.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the system crop action on uri with a 1:1 ratio and 150x150 output, writing to output
	 * and returning with request code 3.
	 */
	public void startPhotoZoom(Uri uri, Uri output) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		intent.setDataAndType(uri, "image/*");

		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY x:y的比例
		intent.putExtra("aspectX", 1);
		// aspectX and aspectY together fix the crop frame at 1:1.
		intent.putExtra("aspectY", 1);
		// outputX outtputY 裁剪的尺寸
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// Asks for the bitmap in the result as well; case 3 still reads the image from the output
		// file path.
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		startActivityForResult(intent, 3);
	}

	/**
	 * Does nothing if the file is missing or cannot be decoded. Otherwise it rescales, saves, and
	 * uploads the new path.
	 */
	private void setPicToView(String urlpath) {
		Log.i("libuser_userinfo", "setPicToView");
		File file = new File(urlpath);
		Bitmap bm = null;
		try {
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				InputStream in = this.getContentResolver().openInputStream(uri);
				// Decodes the full image in one go; an exception leaves bm null, which skips the
				// rest.
				bm = BitmapFactory.decodeStream(in);   //寻找内存   否则 Uri也找不到图片
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (null != bm) {
			// bitmapFilepath is set even when photoDeal returns null, so it always reflects the
			// last attempt.
			String savePath = photoDeal(bm);
			bitmapFilepath = savePath;
			if (null == savePath) {
				return;
			}
			// 上传图片到服务器
			Log.i(TAG, "向服务器上传图片");
			uploadHeadUrl(savePath);
		}
	}

	/**
	 * 处理图片格式
	 */
	private Bitmap babynewBitmap;
	/**
	 * Scales to 200x200, writes a PNG named by the current millisecond under tinmanuser on
	 * external storage, and returns the path, or null on any exception.
	 */
	private String photoDeal(Bitmap bm) {
		try {
			// The crop step yields 150x150, so this usually scales up. The 1:1 crop keeps the
			// square free of distortion.
			babynewBitmap = Bitmap.createScaledBitmap(bm, 200, 200, true);
			File filepath = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/tinmanuser/");
			filepath.mkdirs();
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/tinmanuser/";

			filepath = new File(path);

			if (!filepath.exists()) {
				filepath.mkdirs();
			}
			// The PNG quality value of 100 has no effect on PNG compression, since PNG is
			// lossless.
			String savePath = path + System.currentTimeMillis() + ".png";
			FileOutputStream fos = new FileOutputStream(savePath);
			babynewBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			return savePath;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static native void uploadHeadUrl(String url);

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
	{
			
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Runs after every nickname change, including the ones caused by the Handler's own setText
	 * calls.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String str=s.toString();
		Log.i(TAG, "text="+str);
		// The pairs in the literal match code points U+1F000 to U+1F7FF, plus the symbols U+2600
		// to U+27FF.
		String regStr = "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]";
		Pattern pattern = Pattern.compile(regStr, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(str);
		boolean found=matcher.find();

		if(found)
		{
			Log.i(TAG, "发现emoji表情");
			// Emoji take priority; punctuation is checked on the next pass, after the emoji
			// strip's setText fires this method again.
			mHandler.sendEmptyMessage(FIND_EMOJI);
		}else{
			Pattern p = Pattern.compile(SPECIALCHAR);
			Matcher m = p.matcher(str);
			found=m.find();
			if(found)
			{
				Log.i(TAG, "发现特殊字符");
				mHandler.sendEmptyMessage(SPECIAL_CHARACTER);
			}

		}

		// Runs on every edit, whether or not anything was stripped.
		checkIsHaveUpdate();
	}

	/**
	 * Declared native, with their bodies in native code; the Java side only collects the values
	 * and calls them.
	 */
	public static native void onSaveIconOnClicked(String nickname, String birthday, String gender);// 返回保存的set info界面
	public static native void onBackIconOnClicked();// 返回，没有保存修改，是否返回
	public static native void onModifyPasswordClicked();// 修改登录密码
}
