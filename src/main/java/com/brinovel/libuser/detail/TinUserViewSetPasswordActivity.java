/*
 * Shows the set-password page, with one password field, a show/hide toggle and a Next button that
 * passes the typed password to native code. Native code sets the page description through
 * setTipsLabelText, and each onResume rebinds the static widget fields in initWidget, shows that
 * text, and then wires the listeners and an input filter in setListeners. The activity is its own
 * TextWatcher, so every edit rechecks whether Next is enabled, with six characters as the
 * threshold. The back icon hides the keyboard and, like the system back key, hands control to
 * onBackIconClick.
 */
package com.brinovel.libuser.detail;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.brinovel.libuser.TinCommonUtils;
import com.brinovel.libuser.TinUserViewProtocol;

public class TinUserViewSetPasswordActivity extends TinUserBaseView implements TextWatcher {

    /**
     * The layout is set before the base class's onCreate, and the keyboard is kept visible so the
     * user can type at once.
     */
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.usercenter_set_password_activity);
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Static so native code can set the text while no instance exists; it is read at the next
     * initWidget.
     */
    private static String pageDecribe;

    /**
     * Static and reassigned on each initWidget, so they refer to the views of the most recently
     * resumed instance.
     */
    private static ImageView IVBackIcon;
    private static TextView  TVTitle;
    private static TextView  TVDescribe;
    private static EditText  ETSetpassword;
    private static ImageView IVisShowPassword;
    private static Button BTNext;    // 下一步按钮

    public void initWidget()
    {
        IVBackIcon = findViewById(R.id.title_bar_back_icon);
        TVTitle = findViewById(R.id.title_bar_title);
        TVDescribe = findViewById(R.id.set_password_describe);
        ETSetpassword = findViewById(R.id.set_password_edittext);
        IVisShowPassword = findViewById(R.id.img_isshowpassword);

        BTNext = findViewById(R.id.set_password_confirm);

        Log.i("libuser", "pageDecribe=" + pageDecribe);
        TVTitle.setText(TinUserViewProtocol.mTitleText);
        TVDescribe.setText(pageDecribe);

        // Next is enabled only while the field holds six characters or more: disabled on a fresh
        // page, and as the field left it on a resume. afterTextChanged keeps it in step.
        BTNext.setEnabled(ETSetpassword.length() >= 6);
    }

    public static native void onBackIconClick();
    public static void setPasswordLabelFocus( boolean secure ) {};
    public static void setPasswordSecure( boolean secure ) {}
    public static void setSecureButtonSelected( boolean samecure ) {};
    public static native void onNextButtonClick( String pwd );
    public static native void onShowPasswordClick( boolean shown );

    public void setListeners()
    {
        IVBackIcon.setOnClickListener(this);
        IVisShowPassword.setOnClickListener(this);
        BTNext.setOnClickListener(this);
        ETSetpassword.addTextChangedListener(this);

        //实现输入字符限制
        InputFilter[] filters = { TinCommonUtils.emojiFilter };
        // setFilters replaces the field's whole filter array, so this one filter is the only one
        // applied to the field.
        ETSetpassword.setFilters(filters);
    }

    /**
     * super is not called, so the page closes only if native code closes it.
     */
    public void onBackPressed() {

        onBackIconClick();
    }

    protected void onResume() {
        super.onResume();

        // onResume runs on the UI thread, so the block runs at once; initWidget must come before
        // setListeners because setListeners uses the fields it fills.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initWidget();
                setListeners();
            }
        });
    }

    @Override
    @Instrumented
    @SensorsDataInstrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        if ( v.getId() == R.id.title_bar_back_icon)
        {
            Log.i("libuser_input", "soft_input_hide");
            ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().peekDecorView().getWindowToken(), 0);
            onBackIconClick();
        }
        else if ( v.getId() == R.id.img_isshowpassword )
        {
            // The check matches only the exact value the else branch sets, 0x01|0x90 = 0x91.
            // CLASS_TEXT|VARIATION_PASSWORD is 0x01|0x80 = 0x81, so taps switch between these two
            // states.
            if ( ETSetpassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) )
            {
                ETSetpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ((ImageView)findViewById(R.id.img_isshowpassword)).setImageResource(R.mipmap.icon_showpassword);
            }
            else
            {
                ETSetpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                ((ImageView)findViewById(R.id.img_isshowpassword)).setImageResource(R.mipmap.icon_hidepassword);
            }
        }
        else if ( v.getId() == R.id.set_password_confirm )
        {
            // The password is sent untrimmed; Next can only be tapped after initWidget or
            // afterTextChanged has enabled it at six characters or more.
            onNextButtonClick(ETSetpassword.getText().toString());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Stores the text only; the page shows it at the next resume.
     */
    public static void setTipsLabelText( String text )
    {
        pageDecribe = text;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override    public void afterTextChanged(Editable s) {

        // Counts the field's full content after each edit: typing the sixth character, for example
        // going from abc12 to abc123, enables Next, and deleting back to five characters disables
        // it again.
        if ( s.length() >= 6 )
        {
            BTNext.setEnabled(true);
        }
        else
        {
            BTNext.setEnabled(false);
        }
    }
}
