/*
 * Shares either a local image or a web page link to WeChat, with a 100 by 100 PNG thumbnail. The
 * thumbnail comes from the file at thumbImage when it exists; otherwise it comes from this app's
 * own icon drawn onto a bitmap. An empty url picks the image form and any other url the link form.
 * The result comes back through the native onGetResp.
 */
package com.brinovel.libwechat;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class TinWechatShare extends TinWechatService {
    private String _title;
    private String _thumbImage;
    private String _url;
    private int _scene;

    public static void start(String title, String thumbImage, String url, int scene) {
        TinWechatShare service = new TinWechatShare(title, thumbImage, url, scene);
        service.sendReq();
    }

    private TinWechatShare(String title, String thumbImage, String url, int scene) {
            _title = title;
            _thumbImage = thumbImage;
            _url = url;
            _scene = scene;
    }

    protected BaseReq requset()
    {
        return requset(_title, _thumbImage, _url, _scene);
    }

    private BaseReq requset(String title, String thumbImage, String webpageUrl, int scene) {
        Log.i("wechat", "title=" + title + "; thumbImage=" + thumbImage + "; url=" + webpageUrl + ";  scene=" + scene);
        Bitmap originThumb = null;
        if (new File(thumbImage).exists()) {
            originThumb = BitmapFactory.decodeFile(thumbImage);
        } else {
            Drawable originDrawable = getAppIcon(getAppPackageName());
            originThumb = drawableToBitmap(originDrawable);
        }
        // Scaled to exactly 100 by 100 whatever the aspect ratio; the PNG bytes of this copy
        // become the thumbnail, and bmpToByteArray recycles it.
        Bitmap tumb = Bitmap.createScaledBitmap(originThumb, 100, 100, true);
        WXMediaMessage msg = new WXMediaMessage();
        msg.thumbData = bmpToByteArray(tumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // An empty url shares the full bitmap as an image and always posts to the timeline,
        // ignoring scene and title. Otherwise the link carries the title as both title and
        // description and goes to the given scene.
        if ("".equals(webpageUrl)) {
            //WXImageObject用于分享本地图片
            msg.mediaObject = new WXImageObject(originThumb);
            // Tagged "img" plus the current milliseconds; the link branch sets no transaction.
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            WXWebpageObject wbpageObject = new WXWebpageObject();
            wbpageObject.webpageUrl = webpageUrl;
            msg.mediaObject = wbpageObject;
            msg.title = title;
            msg.description = title;
            req.message = msg;
            req.scene = scene;
        }

        // The original bitmap is released only after the message objects have been built from it.
        originThumb.recycle();
        return req;
    }

    private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG ignores the quality argument, so the bytes are lossless; the logged size is whole
        // kilobytes rounded down, e.g. 20000 bytes logs 19.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("wechat", "size=" + result.length / 1024);
        return result;
    }

    private static String buildTransaction(final String type) {
        // A null type gives just the milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    private Drawable getAppIcon(String pName) {
        Drawable icon = null;
        try {
            icon = sharedContext().getPackageManager().getApplicationInfo(pName, 0)
                    .loadIcon(sharedContext().getPackageManager());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Drawables that are not fully opaque get an alpha-capable config; opaque ones use the
        // smaller 16-bit RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before drawing, or the drawable draws at its current, possibly empty,
        // bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private String getAppPackageName() {
        PackageInfo pi = null;
        try {
            // Looks up this app's own package, so the fallback is always this app's icon.
            pi = sharedContext().getPackageManager().getPackageInfo(sharedContext().getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi.packageName;
    }

    public static native void onGetResp(SendMessageToWX.Resp resp);
}
