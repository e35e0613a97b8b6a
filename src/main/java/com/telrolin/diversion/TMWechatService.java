/*
 * Wraps one WeChat SDK API object held in static fields that all subclasses share. init must run
 * first, or the other calls hit a null API. Subclasses build the request in requset(), which
 * sendReq posts on the UI thread only when WeChat is installed.
 */
package com.telrolin.diversion;

import android.app.Activity;
import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public abstract class TMWechatService
{
    private static Context s_context;
    private static IWXAPI s_api;
    private static String s_appId;

    public static void init( Context context, String appId )
    {
        s_context = context;
        // Later init calls keep the first API object but register the new appId.
        if( s_api == null )
        {
            s_api = WXAPIFactory.createWXAPI( s_context, null, true );
        }
        s_api.registerApp( appId );
    }

    public static boolean isInstalled()
    {
        return s_api.isWXAppInstalled();
    }

    public static void startup()
    {
        s_api.openWXApp();
    }

    protected void sendReq()
    {
        if( isInstalled() )
        {
            ((Activity) s_context).runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    s_api.sendReq( requset() );
                }
            } );
        }
    }

    protected abstract BaseReq requset();
}
