/*
 * Shows the password-reset success page with a fixed title and a hidden back icon. Tapping the
 * complete view and pressing the system back key both call the native onBackIconClicked, which
 * leaves the next step to native code. The layout is set before the base class's onCreate, and
 * initWidget and setListeners look up their views in it.
 */
package com.brinovel.libuser.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.brinovel.libuser.R;

public class TinUserViewResetPasswordSuccessActivity extends TinUserBaseView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.usercenter_set_password_success_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initWidget() {

        ImageView img = findViewById(R.id.title_bar_back_icon);
        // INVISIBLE keeps the title bar layout while removing the way back, so the page is left
        // only through complete or the back key.
        img.setVisibility(View.INVISIBLE);


        TextView TVTitle = findViewById(R.id.title_bar_title);

        TVTitle.setText("找回密码");
    }

    private Button btComplete;

    @Override
    public void setListeners() {
        findViewById(R.id.complete).setOnClickListener(this);
    }

    @Override
    @Instrumented
    @SensorsDataInstrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only the complete view is wired to this listener, so any click here leaves the page
        // through native code.
        onBackIconClicked();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * super is not called, so native code decides whether this page closes.
     */
    public void onBackPressed() {
        onBackIconClicked();
    }

    public static native void onBackIconClicked();
}
