/*
 * Each public method fills a Platform.ShareParams for one target and hands it to share(). share()
 * looks the platform up by name, attaches the caller's listener and starts the share, so results
 * come back only through that listener. Image shares to WeChat and SMS go through shareImage, and
 * QQ and QZone page shares go through shareTitleUrl; the remaining methods build their params
 * inline. Create an instance before sharing, because the constructor initialises the SDK.
 */
package cn.lanberen.utils;

import android.content.Context;
import android.graphics.Bitmap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

/**
 * Share helpers over ShareSDK: images, SMS text and web pages to QQ, QZone, WeChat, WeChat moments
 * and SMS. The SDK lives from the constructor until stopShareSdk().
 */
public class ShareSdkUtils {
    /**
     * Platform names that ShareSDK.getPlatform looks up, so the exact strings matter.
     */
    private static final String WECHAT = "Wechat";
    private static final String WECHAT_MOMENTS = "WechatMoments";
    private static final String QZONE = "QZone";
    private static final String SHORT_MESSAGE = "ShortMessage";
    /**
     * Held only so stopShareSdk can pass the same context to stopSDK.
     */
    private final Context mContext;

    public ShareSdkUtils(Context context) {
        mContext = context;
        ShareSDK.initSDK(context);
    }

    public void stopShareSdk() {
        ShareSDK.stopSDK(mContext);
    }

    public void shareQQ_ImagePath(String imagePath, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        // The QQ image share carries only the image path, with no title, unlike shareImage.
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImagePath(imagePath);
        share(QQ.NAME, sp, listener);
    }

    public void shareWeChat_ImagePath(String imagePath, String title, PlatformActionListener listener) {
        shareImage(WECHAT, imagePath, title, listener);
    }

    public void shareMessage_ImagePath(String imagePath, String title, PlatformActionListener listener) {
        shareImage(SHORT_MESSAGE, imagePath, title, listener);
    }

    /**
     * 短信分享纯文本
     */
    public void shareMessage_Test(String text, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        // A text-only share, with no title or image.
        sp.setShareType(Platform.SHARE_TEXT);
        sp.setText(text);
        share(SHORT_MESSAGE, sp, listener);
    }

    public void shareQQ_WebPage(String url, String title, String text, String imagePath, PlatformActionListener listener) {
        shareTitleUrl(QQ.NAME, url, title, text, imagePath, listener);
    }

    public void shareWechat_WebPage(String url, String title, String text, Bitmap image, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        sp.setText(text);
        sp.setUrl(url);
        // The WeChat page thumbnail is passed as Bitmap data, while the moments variant below
        // takes a file path.
        sp.setImageData(image);
        share(WECHAT, sp, listener);
    }

    public void shareQZone_WebPage(String url, String title, String text, String imagePath, PlatformActionListener listener) {
        shareTitleUrl(QZONE, url, title, text, imagePath, listener);
    }

    /**
     * 微信朋友圈
     */
    public void shareWechatFriends_WebPage(String url, String title, String text, String imagePath, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        sp.setText(text);
        sp.setUrl(url);
        sp.setImagePath(imagePath);
        share(WECHAT_MOMENTS, sp, listener);
    }

    private void shareImage(String platformName, String imagePath, String title, PlatformActionListener listener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setTitle(title);
        sp.setImagePath(imagePath);
        share(platformName, sp, listener);
    }

    /** QQ and QZone take the page as a title link with text and a local image. */
    private void shareTitleUrl(String platformName, String url, String title, String text, String imagePath, PlatformActionListener listener) {
        // No share type is set here, unlike the other builders. The page goes out as a title link
        // plus text and an image path.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(url);
        sp.setText(text);
        sp.setImagePath(imagePath);
        share(platformName, sp, listener);
    }

    private void share(String platformName, Platform.ShareParams sp, PlatformActionListener listener) {
        Platform platform = ShareSDK.getPlatform(platformName);
        // The listener is attached before share() starts, so this share's callbacks reach it.
        platform.setPlatformActionListener(listener);
        platform.share(sp);
    }
}
