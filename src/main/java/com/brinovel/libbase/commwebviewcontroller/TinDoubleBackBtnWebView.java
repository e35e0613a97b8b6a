/*
 * Variant of TinCommWebView whose layout has two title-bar buttons, wired to
 * TinDoubleBackBtnWebViewController instead of TinCommWebViewController. The close icon keeps the
 * branch that either reports a taken-over close to native code or closes the page. The back icon
 * asks the controller to step back through web history.
 */
package com.brinovel.libbase.commwebviewcontroller;

import android.content.Context;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.brinovel.libbase.R;

public class TinDoubleBackBtnWebView extends TinCommWebView {
    public TinDoubleBackBtnWebView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutResource() {
        // This layout must contain title_bar_back_icon_close and title_bar_back_icon for initView,
        // and title_bar_title for the inherited getTinWebView; a missing id makes findViewById
        // return null and the call throw.
        return  R.layout.double_back_btn_webview_activity;
    }

    @Override
    public void initView(){
        rootView.findViewById(R.id.title_bar_back_icon_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            @SensorsDataInstrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if(isActionClose()){
                    TinDoubleBackBtnWebViewController.webviewCloseActionCallback();
                }else {
                    TinDoubleBackBtnWebViewController.close();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        rootView.findViewById(R.id.title_bar_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            @SensorsDataInstrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // When there is no history to return to, goBack closes the page instead.
                TinDoubleBackBtnWebViewController.goBack();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }
}
