/*
 * Account entry page. onCreate sets the layout and records the page in a static field, then the
 * base class fills the views. Back and Next hide the keyboard and hand control to native methods,
 * with Next storing the trimmed account first. Native code can push an account back into the page
 * from any thread through setUsernameLabelText, which writes the static inputAccount and updates
 * the open page's field on the UI thread.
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

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.brinovel.libuser.R;
import com.brinovel.libuser.TinUserViewProtocol;

/**
 * First page of login, register and password reset: the user types the account (phone number)
 * and native code decides where next leads.
 */
public class TinUserViewAccountInputActivity extends TinUserBaseView {

    /**
     * Log tag for the keyboard-hide and account-set messages of this page.
     */
    private static final String TAG = "libuser_view_input";

    /**
     * The account last typed or handed back; the validate page shows it as the code's destination.
     */
    public static String inputAccount;

    /**
     * The open page, so setUsernameLabelText can fill its field; null when no page is open.
     */
    private static TinUserViewAccountInputActivity mActivity;

    /**
     * Filled by initWidget and null before it runs.
     */
    private ImageView IVBackIcon;
    private TextView  TVTitle;
    private EditText  ETAccountInput;
    private Button    BTNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must exist before super.onCreate runs initWidget.
        setContentView(R.layout.usercenter_account_input_activity);
        // Set before super.onCreate, so a setUsernameLabelText call reaching this page during
        // setup already finds it. A newer page replaces an older one here.
        mActivity = this;
        super.onCreate(savedInstanceState);

        // Asks for the keyboard to be shown whenever the page's window gets focus, so typing can
        // start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void initWidget() {
        IVBackIcon = findViewById(R.id.title_bar_back_icon);
        TVTitle = findViewById(R.id.title_bar_title);
        ETAccountInput = findViewById(R.id.account_input_edittext);
        BTNext = findViewById(R.id.account_input_next);

        // The title comes from TinUserViewProtocol.mTitleText, so the same page serves login,
        // register and password reset.
        TVTitle.setText(TinUserViewProtocol.mTitleText);
        // The field starts empty when no account has been stored yet.
        if (inputAccount != null) {
            ETAccountInput.setText(inputAccount);
            // The cursor goes after the last character, so typing continues the account instead of
            // starting in front of it.
            ETAccountInput.setSelection(inputAccount.length());
        }
    }

    @Override
    public void setListeners() {
        IVBackIcon.setOnClickListener(this);
        BTNext.setOnClickListener(this);
    }

    @Override
    @Instrumented
    @SensorsDataInstrumented
    public void onClick(View v) {
        // VdsAgent.onClick here and trackViewOnClick at the end are click hooks of the analytics
        // libraries. They run for every click, whichever branch is taken.
        VdsAgent.onClick(this, v);

        // Branches on the clicked view's id; clicks on any other view only reach the analytics
        // hooks.
        if ( v.getId() == R.id.title_bar_back_icon )
        {
            hideSoftInput();
            onBackIconOnClicked();
        }
        else if ( v.getId() == R.id.account_input_next )
        {
            // Stored before native code runs, so the next page can already read it.
            inputAccount = ETAccountInput.getText().toString().trim();
            hideSoftInput();
            // Native code receives the trimmed text, so " 555 " arrives as "555".
            onNextButtonClick(inputAccount);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void hideSoftInput() {
        // The keyboard is hidden before native code runs, so it does not stay over a page that
        // native code opens next.
        Log.i(TAG, "soft_input_hide");
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
    }

    /**
     * The system back key takes the same path as the title bar's back icon, except that the
     * keyboard is not hidden first.
     */
    public void onBackPressed() {

        // super is not called, so native code decides where back leads.
        onBackIconOnClicked();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the page still recorded clears the field. When an older page is destroyed after a
        // newer one has replaced it, the newer page stays reachable.
        if (mActivity == this) {
            mActivity = null;
        }
    }

    /**
     * Stores the account and, when the page is open, shows it in the field at once. Safe to call
     * from any thread.
     */
    public static void setUsernameLabelText( final String account )
    {
        Log.i(TAG, "设置账号输入框文字=" + account);
        // Stored even when no page is open, so the next page's initWidget shows it.
        inputAccount = account;
        // Copied into a local variable, so a concurrent onDestroy that clears mActivity cannot
        // null it between the check and the post.
        final TinUserViewAccountInputActivity activity = mActivity;
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is null if initWidget has not run yet. In that case only
                    // inputAccount holds the value, and initWidget shows it later.
                    if (activity.ETAccountInput != null) {
                        activity.ETAccountInput.setText(account);
                        // A null account clears the field, and setSelection is skipped because
                        // there is no length to use.
                        if (account != null) {
                            activity.ETAccountInput.setSelection(account.length());
                        }
                    }
                }
            });
        }
    }

    /**
     * Implemented in native code. Both are called on the UI thread, from onClick and
     * onBackPressed.
     */
    public static native void onBackIconOnClicked();
    public static native void onNextButtonClick( String account );
}
