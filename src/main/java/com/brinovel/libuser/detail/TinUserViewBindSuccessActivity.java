/*
 * Shows the bind success page with a fixed title and a hidden back icon. The complete button and
 * the system back key both hand control to the native onBackIconClicked, so native code decides
 * where the user goes next. The layout is set before the base class's onCreate, and initWidget and
 * setListeners look up their views in it.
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

public class TinUserViewBindSuccessActivity extends TinUserBaseView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.usercenter_bind_success_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    @Instrumented
    @SensorsDataInstrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        // Only the complete view is wired to this listener, so every click means the user is done
        // and no id check is needed.
        TinUserViewBindSuccessActivity.onBackIconClicked();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void initWidget() {

        ImageView img = findViewById(R.id.title_bar_back_icon);
        // INVISIBLE keeps the icon's space so the title bar layout stays the same; the icon gets
        // no listener, so leaving goes only through the complete button or the back key.
        img.setVisibility(View.INVISIBLE);


        TextView TVTitle = findViewById(R.id.title_bar_title);

        TVTitle.setText("绑定小鸡叫叫账号");
    }

    @Override
    public void setListeners() {

        findViewById(R.id.complete).setOnClickListener(this);
    }

    /**
     * super is not called, so the back key only informs native code, which decides whether the
     * page closes.
     */
    public void onBackPressed() {

        TinUserViewBindSuccessActivity.onBackIconClicked();
    }

    public static native void onBackIconClicked();
}
