/*
 * Builds and sends a request that opens a WeChat mini program from a user name, a page path and a
 * type. start makes a one-shot instance whose fields feed requset, which the shared sendReq runs
 * on the UI thread. The entry activity has no branch for this reply.
 */
package com.brinovel.libwechat;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public class TinLaunchMiniProgram extends TinWechatService {
    private String _username;
    private String _path;
    private int _miniprogramType = 0;

    public static void start(String username, String path, int miniprogramType) {
        TinLaunchMiniProgram service = new TinLaunchMiniProgram(username, path, miniprogramType);
        service.sendReq();
    }

    private TinLaunchMiniProgram(String username, String path, int miniprogramType) {
        _username = username;
        _path = path;
        _miniprogramType = miniprogramType;
    }

    protected BaseReq requset()
    {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = _username;// 填小程序原始id
        req.path = _path;     //拉起小程序页面的可带参路径
        req.miniprogramType = _miniprogramType;// 可选打开 开发版，体验版和正式版
        return req;
    }
}
