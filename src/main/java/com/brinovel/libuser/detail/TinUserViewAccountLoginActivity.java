/*
 * Shows the account login page and hands its actions to native code. Native code pushes page state
 * in through the static setters (tip text, account text, focus flags), which store it in static
 * fields. Every onResume rebinds the widgets through initWidget, applies that stored state and
 * wires the listeners in setListeners. Clicks on the back icon, the login button and the
 * forgot-password link, plus the system back key, each end in one of the static native methods.
 * The keyboard is hidden before a back-icon click or a login attempt leaves the page.
 */
package com.brinovel.libuser.detail;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.brinovel.libuser.R;
import com.brinovel.libuser.TinUserApplication;
import com.brinovel.libuser.TinUserViewProtocol;

public class TinUserViewAccountLoginActivity extends TinUserBaseView {

    private static final String TAG = "libuser_view_login";

    /**
     * The layout is set before super.onCreate so it is already in place when the base class's
     * onCreate runs, and the soft keyboard is then asked to stay visible.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.usercenter_login_activity);
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private ImageView IVReturnIcon;
    private TextView  TVTitle;
    private TextView  TVDescribe;
    private EditText ETAccountInput;
    private EditText ETPasswordInput;
    private Button   BTLogin;
    private TextView TVForget;

    /**
     * Static so native code can set them while no instance of this page exists; initWidget reads
     * them again on every resume.
     */
    private static String mPageDescribe;
    private static String mAccount;
    private static boolean mPasswordLabelFocus = false;
    private static boolean mUsernameLabelFocus = false;
    private static boolean mAllowUsernameLabelEdit;

    public void initWidget()
    {
        IVReturnIcon = findViewById(R.id.title_bar_back_icon);
        TVTitle = findViewById(R.id.title_bar_title);
        TVDescribe = findViewById(R.id.usercenter_login_text);
        ETAccountInput = findViewById(R.id.usercenter_login_account_input);
        ETPasswordInput = findViewById(R.id.userLogin_login_password_input);
        BTLogin = findViewById(R.id.usercenter_login);
        TVForget = findViewById(R.id.usercenter_login_forget_pwd);

        TVTitle.setText(TinUserViewProtocol.mTitleText);

        // A title starting with the bind prefix gets a fixed string resource and ignores
        // mPageDescribe; any other title shows whatever setTipsLabelText last stored, which is
        // null if it was never called.
        if ( TinUserViewProtocol.mTitleText.startsWith("绑定") )
        {
            TVDescribe.setText(R.string.login_jojo);
        }
        else
        {
            TVDescribe.setText(mPageDescribe);
        }

        ETAccountInput.setText(mAccount);
        // With focusable false a field cannot take focus and so cannot be typed into; both flags
        // start false, so neither field can be focused until native code turns them on.
        ETAccountInput.setFocusable(mUsernameLabelFocus);
        ETPasswordInput.setFocusable(mPasswordLabelFocus);
    }

    public static native void onBackIconClick();
    public static native void onLoginButtonClick(String user, String password);
    public static native void onForgetTextClick();

    public void setListeners()
    {
        IVReturnIcon.setOnClickListener(this);
        BTLogin.setOnClickListener(this);
        TVForget.setOnClickListener(this);
    }

    @Override
    @Instrumented
    @SensorsDataInstrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        if ( v.getId() == R.id.title_bar_back_icon)
        {
            Log.i(TAG, "soft_input_hide");
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
            onBackIconClick();
        }
        else if (v.getId() == R.id.usercenter_login )
        {
            String stringAccount = ETAccountInput.getText().toString();
            String stringPassword = ETPasswordInput.getText().toString();

            // Only the password is checked: an empty password shows a toast and stops here, while
            // an empty account still goes on to native code.
            if ( stringPassword.length() == 0 )
            {
                Toast toast = Toast.makeText(TinUserViewAccountLoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT);
                toast.show();
                VdsAgent.showToast(toast);
            }
            else
            {
                Log.i(TAG, "soft_input_hide");
                ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
                // Account and password are sent untrimmed, exactly as typed.
                onLoginButtonClick(stringAccount , stringPassword);
            }
        }
        else if ( v.getId() == R.id.usercenter_login_forget_pwd )
        {
            onForgetTextClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void onBackPressed() {

        // With exactly two activities on the stack, the typed account is trimmed and handed back
        // to the account input page so it reappears there. In every case native code then handles
        // leaving, because super is not called and this method finishes nothing itself.
        if ( TinUserApplication.getActivityStack().size() == 2 )
        {
            TinUserViewAccountInputActivity.setUsernameLabelText(ETAccountInput.getText().toString().trim());
        }

        onBackIconClick();
    }

    protected void onResume() {
        super.onResume();

        // onResume runs on the UI thread, so runOnUiThread runs the block at once; rebinding on
        // each resume lets state that native code set while the page was hidden show up.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initWidget();
                setListeners();
            }
        });

    }

    protected void onDestroy() {

        super.onDestroy();
    }

    /**
     * The text takes effect at the next initWidget, which runs on the next resume.
     */
    public static void setTipsLabelText( String text )
    {
        mPageDescribe = text;
    }

    public static void setUsernameLabelText( String stringUsername )
    {
        Log.i(TAG, "设置账号输入框文字=" + stringUsername);
        // Like the focus setters below, this only stores the value; the field shows it after the
        // page is next resumed.
        mAccount = stringUsername;
    }

    public static void setPasswordLabelFocus( boolean focus )
    {
        Log.e(TAG, "使密码输入框得到或失去焦点=" + focus );
        mPasswordLabelFocus = focus;
    }

    public static void setUsernameLabelFocus( boolean focus )
    {
        Log.i(TAG, "设置账号输入框焦点=" + focus);

        mUsernameLabelFocus = focus;
    }

    public static void allowUsernameLabelEdit( boolean allow )
    {
        Log.i(TAG, "allowUsernameLabelEdit=" + allow);

        mAllowUsernameLabelEdit = allow;
    }
}
