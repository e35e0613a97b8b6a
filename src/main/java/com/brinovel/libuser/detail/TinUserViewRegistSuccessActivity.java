/*
 * Shows the registration success page with a fixed title and a hidden back icon. The complete
 * button and the system back key both end in the native onBackIconClicked, which leaves any
 * navigation to native code. The layout is set before the base class's onCreate, and initWidget
 * and setListeners look up their views in it.
 */
package com.brinovel.libuser.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.brinovel.libuser.R;

public class TinUserViewRegistSuccessActivity extends TinUserBaseView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.usercenter_regist_success_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    @Instrumented
    @SensorsDataInstrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        // The complete view is the only one wired to this listener, so any click is treated as
        // finishing the page.
        TinUserViewRegistSuccessActivity.onBackIconClicked();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void initWidget() {

        ImageView img = findViewById(R.id.title_bar_back_icon);
        // INVISIBLE keeps the icon's space in the title bar but offers no way back, so leaving
        // goes only through the complete button or the back key.
        img.setVisibility(View.INVISIBLE);


        TextView TVTitle = findViewById(R.id.title_bar_title);

        TVTitle.setText("注册小鸡叫叫账号");
    }

    @Override
    public void setListeners() {
        findViewById(R.id.complete).setOnClickListener(this);
    }

    /**
     * super is not called, so native code alone decides whether this page closes.
     */
    public void onBackPressed() {

        TinUserViewRegistSuccessActivity.onBackIconClicked();
    }


    public static native void onBackIconClicked();
}
