/*
 * Receives a deep link from the linking SDK. It reads LinkProperties from the launching intent's
 * "lmLinkProperties" extra and logs the channel, control parameters, link and new-user flag. It
 * then passes the control parameters to TinDeeplink.receive and closes itself.
 */
package com.brinovel.libbase.deeplink;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.microquation.linkedme.android.util.LinkProperties;
import com.brinovel.libbase.TinDeeplink;

public class MiddleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            LinkProperties linkProperties = getIntent().getParcelableExtra("lmLinkProperties");
            if (linkProperties != null) {
                Log.i("MiddleActivity", "Channel " + linkProperties.getChannel());
                Log.i("MiddleActivity", "control params " + linkProperties.getControlParams());
                Log.i("MiddleActivity", "link(深度链接) " + linkProperties.getLMLink());
                Log.i("MiddleActivity", "是否为新安装 " + linkProperties.isLMNewUser());

                TinDeeplink.receive(linkProperties.getControlParams());
            }
        }
        // Runs in every case, even with no intent or no link properties, so the activity never
        // stays open.
        finish();
    }
}
