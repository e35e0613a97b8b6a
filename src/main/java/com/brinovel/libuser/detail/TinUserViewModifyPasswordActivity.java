/*
 * Shows the change-password page. initWidget stores the back icon in a field and sets the title,
 * and setListeners then attaches this activity to that icon and to the confirm button, so
 * initWidget has to run first. A confirm click reads the old, new and confirm fields afresh and
 * passes all three to native code. The back icon and the system back key both go to
 * onBackIconClicked.
 */
package com.brinovel.libuser.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.brinovel.libuser.R;

public class TinUserViewModifyPasswordActivity extends TinUserBaseView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.usercenter_modify_password_activity);
        super.onCreate(savedInstanceState);
    }


    private ImageView imgBackIcon;

    @Override
    @Instrumented
    @SensorsDataInstrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        // The back icon is stored in a field, so setListeners can reach it after initWidget has
        // run.
        if ( v.getId() == R.id.title_bar_back_icon)
        {
            TinUserViewModifyPasswordActivity.onBackIconClicked();
        }
        else if ( v.getId() == R.id.confirm_modify_password_next )
        {
            // The three values are read from the layout at click time and sent as typed, with no
            // empty check or match check on this side; native code receives them unchanged.
            String stringOldPassword = ((EditText)findViewById(R.id.old_password_edittext)).getText().toString();
            String stringNewPassword = ((EditText)findViewById(R.id.new_password_edittext)).getText().toString();
            String stringConfirmPassword = ((EditText)findViewById(R.id.confirm_new_password_edittext)).getText().toString();

            TinUserViewModifyPasswordActivity.onConfirmModifyPasswordClicked(stringOldPassword, stringNewPassword, stringConfirmPassword);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void initWidget() {

        imgBackIcon = findViewById(R.id.title_bar_back_icon);
        TextView TVTitle = findViewById(R.id.title_bar_title);

        TVTitle.setText("修改密码");
    }

    @Override
    public void setListeners() {

        // Uses the field that initWidget filled, while the confirm button is looked up here
        // directly.
        imgBackIcon.setOnClickListener(this);
        findViewById(R.id.confirm_modify_password_next).setOnClickListener(this);
    }

    /**
     * super is not called, so the back key only informs native code, which decides whether the
     * page closes.
     */
    public void onBackPressed() {

        TinUserViewModifyPasswordActivity.onBackIconClicked();
    }

    public static native void onBackIconClicked();
    public static native void onConfirmModifyPasswordClicked( String oldPassword, String newPassword, String confirmPassword );
}
