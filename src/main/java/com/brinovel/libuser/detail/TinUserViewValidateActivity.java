/*
 * A screen for entering a four-character verification code, typed one character per box, with a
 * 60-second countdown before the code can be resent. initWidget looks up the views into static
 * fields and shows the account entered on the previous screen. It enables the next button only
 * when the four boxes together hold four characters, and it starts the countdown. setListeners
 * attaches a MyTextWatch, a MyDelListener and a focus listener to each box, which move focus
 * forward on input and back on deletion and keep one character per box. Back, resend and next
 * actions go to native methods; onResume reruns initWidget and setListeners.
 */
package com.brinovel.libuser.detail;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.brinovel.libuser.R;
import com.brinovel.libuser.TinUserViewProtocol;

public class TinUserViewValidateActivity extends TinUserBaseView{
	
	/**
	 * Views are kept in static fields filled by initWidget; the inner listeners, timer callbacks
	 * and onClick read them, so initWidget must run before setListeners or any callback.
	 */
	private static ImageView IVBackIcon = null;
	private static TextView TVTitle = null;
	private static TextView TVDescribe = null;
	private static EditText ETValicodePart1 = null;
	private static EditText ETValicodePart2 = null;
	private static EditText ETValicodePart3 = null;
	private static EditText ETValicodePart4 = null;
	private static TextView TVResendCode = null;
	private static Button BTNextStep = null;
	
	private CountDownTimer timer;
	/**
	 * Seconds shown on the resend label, counted down by the timer's onTick and reset to 60 on
	 * resend and in onDestroy.
	 */
	private int countTime = 60;
	
	private static String mDescribe = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.usercenter_validate_activity);
		super.onCreate(savedInstanceState);
		// Keeps the keyboard open whenever this window has focus, so the code can be typed at
		// once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	@Override
	public void initWidget() {
		IVBackIcon = this.findViewById(R.id.title_bar_back_icon);
		TVTitle = this.findViewById(R.id.title_bar_title);
		TVDescribe = this.findViewById(R.id.txt_tip);
		ETValicodePart1 = this.findViewById(R.id.valicode_part_1);
		ETValicodePart2 = this.findViewById(R.id.valicode_part_2);
		ETValicodePart3 = this.findViewById(R.id.valicode_part_3);
		ETValicodePart4 = this.findViewById(R.id.valicode_part_4);
		TVResendCode = this.findViewById(R.id.btnresendcode);
		BTNextStep = this.findViewById(R.id.btn_next_step);

		// Concatenates the boxes; e.g. "1","2","","3" gives "123", length 3, so next stays
		// disabled until every box holds its character.
		String validateCode = ETValicodePart1.getText().toString() + ETValicodePart2.getText().toString()+ETValicodePart3.getText().toString()+ETValicodePart4.getText().toString();
		Log.i("TinBaseLog", "code=" + validateCode);
		boolean isEnabel = false;

		if(validateCode.length() == 4){
			isEnabel = true;
		}
		else{
			isEnabel = false;
		}
		BTNextStep.setEnabled(isEnabel);

		Log.i("libuser", "mDescribe=" + TinUserViewAccountInputActivity.inputAccount);

        TVDescribe.setText("验证码已通过短信发送至" + TinUserViewAccountInputActivity.inputAccount);
		TVTitle.setText(TinUserViewProtocol.mTitleText);
		
		// onResume calls initWidget every time, so the timer is created and started only once, and
		// the resend link is disabled only then. A resume neither restarts the countdown nor
		// disables a link that the countdown has enabled.
		if (timer == null) {
			Log.i("libuser", "timer == null");
			TVResendCode.setEnabled(false);
			timer = new CountDownTimer(60*1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// The label counts by ticks, not by millisUntilFinished: starting from 60 it
					// shows 59, 58 and so on until onFinish replaces it.
					countTime--;
					TVResendCode.setText("重新发送("+ countTime +"秒)");
				}
				
				@Override
				public void onFinish() {
					// setFlags replaces all paint flags with underline only; the resend click
					// later sets them to 0 to drop the underline.
					TVResendCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
					TVResendCode.setText("重新发送");
					TVResendCode.setEnabled(true);
				}
			};
			
			timer.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			// Cancelling stops further ticks from writing to the views after the activity is gone.
			countTime = 60;
			timer.cancel();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume already runs on the UI thread, so the runnable executes immediately rather than
		// being queued.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.i("libuser", "onResume-->init,set");
				initWidget();
				setListeners();
			}
		});
	}
	
	@Override
	public void setListeners() {
		IVBackIcon.setOnClickListener(this);
		TVResendCode.setOnClickListener(this);
		BTNextStep.setOnClickListener(this);
		
		ETValicodePart1.addTextChangedListener(new MyTextWatch(1));
		ETValicodePart2.addTextChangedListener(new MyTextWatch(2));
		ETValicodePart3.addTextChangedListener(new MyTextWatch(3));
		ETValicodePart4.addTextChangedListener(new MyTextWatch(4));

		ETValicodePart1.setOnKeyListener(new MyDelListener(1));
		ETValicodePart2.setOnKeyListener(new MyDelListener(2));
		ETValicodePart3.setOnKeyListener(new MyDelListener(3));
		ETValicodePart4.setOnKeyListener(new MyDelListener(4));
	
		
		// Putting the cursor at the end on focus makes a newly typed character land after the old
		// one, e.g. "3" then "5" gives "35", and MyTextWatch then keeps the last character "5";
		// with the cursor at the start it would be "53" and keep "3".
		ETValicodePart1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			@Instrumented
			public void onFocusChange(View v, boolean hasFocus) {
				VdsAgent.onFocusChange(this, v, hasFocus);
				if(hasFocus){ 
				       Log.i("libuser", "1获得焦点");
				       ETValicodePart1.setSelection(ETValicodePart1.getText().length());
				}
			}
		});
		
		ETValicodePart2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			@Instrumented
			public void onFocusChange(View v, boolean hasFocus) {
				VdsAgent.onFocusChange(this, v, hasFocus);
				if(hasFocus){ 
				       Log.i("libuser", "2获得焦点" + ETValicodePart2.getText().toString().length());
				       ETValicodePart2.setSelection(ETValicodePart2.getText().toString().length());
				}
			}
		});
		
		ETValicodePart3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			@Instrumented
			public void onFocusChange(View v, boolean hasFocus) {
				VdsAgent.onFocusChange(this, v, hasFocus);
				if(hasFocus){ 
				       Log.i("libuser", "3获得焦点");
				       ETValicodePart3.setSelection(ETValicodePart3.getText().length());
				}
			}
		});
		
		ETValicodePart4.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			@Instrumented
			public void onFocusChange(View v, boolean hasFocus) {
				VdsAgent.onFocusChange(this, v, hasFocus);
				if(hasFocus){ 
				       Log.i("libuser", "4获得焦点");
				       ETValicodePart4.setSelection(ETValicodePart4.getText().length());
				}
			}
		});
	}
	

	
	/**
	 * mFlag is the 1-based index of the box this watcher belongs to, used to pick the previous or
	 * next box.
	 */
	private class MyTextWatch implements TextWatcher {
		private int mFlag;
		
		public MyTextWatch(int flag){
			mFlag = flag;
		}
		private String beforeTextChangedString;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Saved so afterTextChanged can tell whether the box was empty before this edit.
			beforeTextChangedString = s.toString();
			
			Log.i("libuser", "beforeTextChangedString=" + beforeTextChangedString);
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(!beforeTextChangedString.equals("")){//原输入框有输入
				// A box that had text and is now empty sends focus to the previous box; box 1 has
				// none and keeps focus.
				if(s.toString().equals("")){   //内容被删空
					Log.i("libuser", "原输入框有输入，删除原输入框的内容");
					switch(mFlag){
						case 2:
							ETValicodePart1.requestFocus();
							break;
						case 3:
							ETValicodePart2.requestFocus();
							break;
						case 4:
							ETValicodePart3.requestFocus();
							break;
						default:
							break;
					}
				}else{//只保留最后输入的一个字符
					Log.i("libuser", "输入前不是空，输入后也不是空");
					switch(mFlag){
					case 1:
						// Trimming to the last character re-enters this watcher through setText:
						// before "35", after "5", length 1, so the second pass changes nothing and
						// the recursion stops. Box 4 has no next box, so focus stays.
						if(ETValicodePart1.getText().toString().length() != 1){
							Log.i("libuser", "str1 =" + s.toString().substring(s.toString().length()-1));
							ETValicodePart1.setText(s.toString().substring(s.toString().length()-1));
							ETValicodePart1.setSelection(1);
							ETValicodePart2.requestFocus();
						}
						break;
					case 2:
						if(ETValicodePart2.getText().toString().length() != 1){
							Log.i("libuser", "str2 =" + s.toString().substring(s.toString().length()-1));
							ETValicodePart2.setText(s.toString().substring(s.toString().length()-1));
							ETValicodePart2.setSelection(1);
							ETValicodePart3.requestFocus();
						}
						break;
					case 3:
						if(ETValicodePart3.getText().toString().length() != 1){
							Log.i("libuser", "str3 =" + s.toString().substring(s.toString().length()-1));
							ETValicodePart3.setText(s.toString().substring(s.toString().length()-1));
							ETValicodePart3.setSelection(1);
							ETValicodePart4.requestFocus();
						}
						break;
					case 4:
						if(ETValicodePart4.getText().toString().length() != 1){
							Log.i("libuser", "str4 =" + s.toString().substring(s.toString().length()-1));
							ETValicodePart4.setText(s.toString().substring(s.toString().length()-1));
							ETValicodePart4.setSelection(1);
						}
						break;
					default:
						break;
				}
				}
			}else{//原输入框没输入
				// Only a single character typed into an empty box advances focus; box 4 is the
				// last box, so focus stays.
				if(s.toString().length() == 1){  //输入了一个字符
					Log.i("libuser", "往里输入了内容");
					switch(mFlag){
						case 1:
							ETValicodePart2.requestFocus();
							break;
						case 2:
							ETValicodePart3.requestFocus();
							break;
						case 3:
							ETValicodePart4.requestFocus();
							break;
						default:
							break;
					}
				}else{
					Log.i("libuser", "输入前是空，输入后也是空");
				}
			}
			// Runs after every edit branch so the next button always reflects the current total
			// length.
			String validateCode = ETValicodePart1.getText().toString() + ETValicodePart2.getText().toString()+ETValicodePart3.getText().toString()+ETValicodePart4.getText().toString();
			Log.i("libuser", "validateCoed=" + validateCode);
			if(validateCode.length() == 4){
				BTNextStep.setEnabled(true);
			}
			else{
				BTNextStep.setEnabled(false);
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
	
	/**
	 * Handles backspace pressed in an empty box; mFlag is the same 1-based box index as in
	 * MyTextWatch.
	 */
	private class MyDelListener implements View.OnKeyListener {

		private int mFlag;
		
		public MyDelListener(int flag){
			mFlag = flag;
		}
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			Log.i("libuser", "keyCode=" + keyCode);
			// Backspace in an already empty box changes no text, so the TextWatcher never fires; this
			// listener moves focus back instead.
			// Returning false lets the EditText still handle the key. Box 1 has no previous box.
			if(keyCode == KeyEvent.KEYCODE_DEL){ //删除键
				switch(mFlag){
					case 2:
						if(ETValicodePart2.getText().toString().equals("")){
							ETValicodePart1.requestFocus();
						}
						break;
					case 3:
						if(ETValicodePart3.getText().toString().equals("")){
							ETValicodePart2.requestFocus();
						}
						break;
					case 4:
						if(ETValicodePart4.getText().toString().equals("")){
							ETValicodePart3.requestFocus();
						}
						break;

				}
			}
			return false;
		}
	}

	/**
	 * Declared native; the next action receives the concatenated code, which the enable rule makes
	 * four characters long.
	 */
	public static native void onNextButtonClick(String validateCode);
	public static native void onResendCodeClick();
	public static native void onBackIconClick();
	public static void setNextStepButtonEnabled(boolean isEnable){
	}

	public static void setVerificationCodeLabelFocus(String desc, boolean hasFocus) {

	}

	public static void onShowTips(String str) {

	}



	/**
	 * Stores the text in the static mDescribe; initWidget builds its description from the entered
	 * account instead.
	 */
	public static void setTipsLabelText(String describe){
		Log.i("libuser", "setTipsLabelText=" + describe);
		mDescribe = describe;
	}

	@Override
	public void onBackPressed(){
		// Back press goes to the native handler without calling super, so the activity does not
		// finish here on its own.
		onBackIconClick();
	}

	@Instrumented
	@SensorsDataInstrumented
    @Override
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		if (view.getId() == R.id.title_bar_back_icon) {

			Log.i("libuser_input", "soft_input_hide");

            // Hides the keyboard first, since the soft input mode would otherwise keep it shown.
            InputMethodManager imm_soft = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm_soft.hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
            onBackIconClick();
			
		} else if(view.getId() == R.id.btnresendcode) {
			// Restarting the countdown resets the label to count from 60; CountDownTimer.start
			// starts the full 60 seconds again.
			countTime = 60;
			timer.start();
			TVResendCode.getPaint().setFlags(0); 
			// The link stays disabled and without underline until the timer's onFinish enables it.
			TVResendCode.setEnabled(false);
			onResendCodeClick();
		} else if (view.getId() == R.id.btn_next_step) {
			String validateCode = ETValicodePart1.getText().toString() + ETValicodePart2.getText().toString()+ETValicodePart3.getText().toString()+ETValicodePart4.getText().toString();
			Log.i("chenjia", "validateCoed=" + validateCode);
			onNextButtonClick(validateCode);
		}
		// Reports the click to the analytics helper after it has been handled.
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}
}
