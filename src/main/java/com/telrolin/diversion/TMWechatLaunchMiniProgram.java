/*
 * Opens a WeChat mini program. start creates a one-off instance holding the target's original ID,
 * page path and program type, then calls sendReq, which it inherits from TMWechatService. The
 * requset override builds a WXLaunchMiniProgram.Req from those three stored values.
 */
package com.telrolin.diversion;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public class TMWechatLaunchMiniProgram extends TMWechatService {
    private String _username;
    private String _path;
    private int _miniprogramType=0;

    public static void start(String username,
                             String path,
                             int miniprogramType
    ){
        TMWechatLaunchMiniProgram shared=new TMWechatLaunchMiniProgram(username,path,miniprogramType);
        shared.sendReq();
    }

    private TMWechatLaunchMiniProgram(String username,
                                     String path,
                                     int miniprogramType
    ){
        _username=username;
        _path=path;
        _miniprogramType=miniprogramType;
    }

    @Override
    protected BaseReq requset() {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = _username; // 填小程序原始id
        req.path = _path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        // TMDiversion passes its miniprogramType here, which the server may have replaced after
        // init.
        req.miniprogramType = _miniprogramType;// 可选打开 开发版，体验版和正式版
        return req;
    }
}
