/*
 * Shares text and an image to Sina Weibo, QZone, WeChat friends or WeChat Moments through
 * ShareSDK, and shows a short status notification around each share. Each share method starts the
 * SDK, writes an image into a cache file whose path goes into the static TEST_IMAGE, fills that
 * platform's share params, starts the share and attaches a listener. The listener shows the result
 * notice and, on completion, calls the caller's ShareCallback. showNotification reuses one
 * notification id, so each notice replaces the last, and schedules a delayed cancel tagged with
 * the notices counter.
 */
package com.pelvinia.shgqfsupply.model.share;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.pelvinia.shgqfsupply.ProjectApplication;
import com.pelvinia.shgqfsupply.R;
import com.pelvinia.shgqfsupply.model.net.ImageLoaderFactory;
import com.pelvinia.shgqfsupply.util.GetResourceUtil;
import com.pelvinia.shgqfsupply.util.LogUtil;
import com.pelvinia.shgqfsupply.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class ShareFunction {

    /**
     * Path of the cache image last written by an initImagePath call, read by the share method
     * right after; it is set to null when writing fails.
     */
    protected static String TEST_IMAGE = "";
    /**
     * Appended to the SDK cache directory, so every share uses the same file and a later share
     * overwrites the image of an earlier one.
     */
    public final static String FILE_NAME = "logo.jpg";
    /**
     * Values of Message.what that the delayed handler in showNotification switches on.
     */
    private static final int MSG_ACTION_CALLBACK = 1;
    private static final int MSG_CANCEL_NOTIFY = 2;
    private static final int MSG_TOAST = 3;
    /** How many notices have been shown; a scheduled cancel applies only to the latest. */
    private static int notices;

    /**
     * Shares text to Sina Weibo, with either the given image or the app icon from the cache file.
     */
    public static void shareToSina(Context context, String text, String imageUrl, final ShareCallback shareCallback) {
        showNotification(2000, R.string.sharing);
        ShareSDK.initSDK(context);
        Platform sinaPlatform = ShareSDK.getPlatform(context, SinaWeibo.NAME);
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        // Points TEST_IMAGE at the cache file, writing the app icon there only if no file exists
        // yet; the path is used only when imageUrl is empty.
        initImagePath(context);
        // A null or empty imageUrl falls back to the cached icon; otherwise the string is handed
        // to setImagePath as a local image path.
        if (TextUtils.isEmpty(imageUrl))
            sp.setImagePath(TEST_IMAGE);
        else {
            LogUtil.d("分享的url" + imageUrl);
            sp.setImagePath(imageUrl);
        }
        sp.text = text;
        sinaPlatform.share(sp);
        sinaPlatform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // Failure shows a notice but never calls shareCallback, so callers hear only of
                // success.
                showNotification(2000, R.string.ShareFail);
                LogUtil.d("Sina新浪微博分享失败" + throwable.getMessage());
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> result) {
                // The success notice uses the same id as the "sharing" notice, so it replaces it
                // before the caller is told.
                showNotification(2000, R.string.ShareSuccess);
                shareCallback.successCallback();
                LogUtil.d("Sina新浪微博分享成功");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // Cancel only logs, so the "sharing" notice stays until its cancel fires 2000 ms
                // after it was shown.
                LogUtil.d("Sina新浪微博分享取消：");
            }
        });
    }


    /**
     * Shares to QZone. The image is given by URL rather than by file path, and with no imageUrl no
     * image is set, although initImagePath still runs.
     */
    public static void shareToQZone(Context context, String title, String text,
                                    String imageUrl, final ShareCallback shareCallback) {
        showNotification(2000, R.string.sharing);
        ShareSDK.initSDK(context);
        Platform qzonePlatform = ShareSDK.getPlatform(context, QZone.NAME);
        QZone.ShareParams sp = new QZone.ShareParams();
        initImagePath(context);
        if (!TextUtils.isEmpty(imageUrl)) {
            sp.setImageUrl(imageUrl);
        }
        sp.setTitle(title);  //标题
        sp.setComment("安顺人社区的不错的平台");  //评论
        // The site name comes from the app_name string resource, while the comment and both links
        // are fixed values.
        sp.setSite(GetResourceUtil.getString(R.string.app_name));  //分享的名字
        sp.setSiteUrl("http://www.baidu.com/");  //分享的url名字
        sp.setTitleUrl("http://sharesdk.cn");  //标题的超链接
        sp.text = text; //内容
        qzonePlatform.share(sp);
        qzonePlatform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                showNotification(2000, R.string.ShareFail);
                LogUtil.d("QZone分享失败" + throwable.getMessage());
                throwable.printStackTrace();
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> result) {
                showNotification(2000, R.string.ShareSuccess);
                shareCallback.successCallback();
                LogUtil.d("QZone分享成功");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                LogUtil.d("QZone分享取消：");
            }
        });
    }

    /**
     * 分享到微信好友
     **/
    public static void shareToWeixin(final Context context, String title, String text,
                                     String imageUrl, String url, final ShareCallback shareCallback) {
        // Shares to WeChat friends as a web-page link to url, using the image from imageUrl.
        showNotification(2000, R.string.sharing);
        ShareSDK.initSDK(context);
        Platform wechatPlatform = ShareSDK.getPlatform(context, Wechat.NAME);
        Platform.ShareParams sp = new Wechat.ShareParams();
        // The bitmap from the image loader is written over the cache file. If it is null, compress
        // throws inside initImagePath, the Throwable is caught, and TEST_IMAGE becomes null.
        Bitmap bp = ImageLoaderFactory.getImageLoader().loadImageSync(imageUrl);
        initImagePath(context, bp);
        // The image path is set only for a non-empty imageUrl, and may be null if writing the
        // bitmap failed.
        if (!TextUtils.isEmpty(imageUrl)) {
            sp.setImagePath(TEST_IMAGE);
            LogUtil.d("微信好友imageUrl：" + imageUrl);
        }
        LogUtil.v("share+" +title);
        sp.text = text;
        sp.setTitle(title);
        // SHARE_WEBPAGE sends a link to url, with title and text describing it, rather than a bare
        // image or text post.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl(url);
        wechatPlatform.share(sp);
        wechatPlatform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                // Failure is shown twice: once as a notification and once as a toast.
                showNotification(2000, R.string.ShareFail);
                // The callback may arrive off the main thread, so the toast is posted to the main
                // thread's Looper, and this thread goes on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(R.string.ShareFail);
                    }
                });
                LogUtil.v("weixin好友分享失败" + throwable.getMessage());
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> result) {
                showNotification(2000, R.string.ShareSuccess);
                shareCallback.successCallback();
                LogUtil.v("share+weixin好友分享成功");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                LogUtil.v("weixin好友分享取消：");
            }
        });
    }


    /**
     * 分享到微信朋友圈（WechatMoments）
     **/
    public static void shareToWechatMoments(final Context context, String title, String text,
                                            String imageUrl, String url, final ShareCallback shareCallback) {
        // Shares to WeChat Moments in the same way as shareToWeixin: the loaded bitmap is written
        // to the cache file and sent with a web-page link.
        showNotification(2000, R.string.sharing);
        ShareSDK.initSDK(context);
        Platform wechatMtPlatform = ShareSDK.getPlatform(context, WechatMoments.NAME);
        Platform.ShareParams sp = new WechatMoments.ShareParams();
        Bitmap bp = ImageLoaderFactory.getImageLoader().loadImageSync(imageUrl);
        initImagePath(context, bp);
        if (!TextUtils.isEmpty(imageUrl)) {
            sp.setImagePath(TEST_IMAGE);
        }

        sp.text = text;
        // The title sent to Moments is the text argument.
        sp.setTitle(text);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setUrl(url);
        wechatMtPlatform.share(sp);
        wechatMtPlatform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                showNotification(2000, R.string.ShareFail);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(R.string.ShareFail);
                    }
                });
                LogUtil.d("微信朋友圈（WechatMoments）分享失败" + throwable.getMessage());
            }

            @Override
            public void onComplete(Platform platform, int action,
                                   HashMap<String, Object> result) {
                showNotification(2000, R.string.ShareSuccess);
                shareCallback.successCallback();
                LogUtil.d("微信朋友圈（WechatMoments）分享成功");
            }

            @Override
            public void onCancel(Platform platform, int action) {
                // Unlike the other platforms, a cancel here tells the user with a toast.
                ToastUtil.showToast("分享取消");
                LogUtil.d("微信朋友圈（WechatMoments）分享取消：");
            }
        });
    }

    /**
     * 显示一个消息提醒
     *
     * @param cancelTime 取消的时间
     * @param resId      显示的string的id
     */
    private static void showNotification(long cancelTime, int resId) {
        // Every exception is caught and printed, so a failed notice never stops the share that
        // asked for it.
        try {
            String text = GetResourceUtil.getString(resId);
            Context app = ProjectApplication.getInstance().getApplicationContext();
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // A single fixed id is used for every notice. Cancelling it first means at most one
            // status notice is visible, and each call replaces the one before.
            final int id = 165191050;
            nm.cancel(id);

            long when = System.currentTimeMillis();
            Notification notification = new Notification(R.drawable.app_icon, text, when);
            // The PendingIntent wraps an empty Intent. FLAG_AUTO_CANCEL removes the notice when it
            // is tapped.
            PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(), 0);
            notification.setLatestEventInfo(app, text, text, pi);
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            nm.notify(id, notification);

            // A cancelTime of zero or less leaves the notice up until it is replaced or tapped.
            // Every caller here passes 2000.
            if (cancelTime > 0) {
                //以指定的时长timeout延时提醒取消消息
                Message msg = new Message();
                msg.what = MSG_CANCEL_NOTIFY;
                // The manager and id ride on the message so the delayed handler can cancel this
                // id, with the notice's number: a success shown at 1500 ms after "sharing" at 0 ms
                // is not cancelled by the cancel that "sharing" scheduled for 2000 ms.
                msg.obj = nm;
                msg.arg1 = id;
                msg.arg2 = ++notices;
                // UIHandler delivers the message to this callback after cancelTime milliseconds.
                UIHandler.sendMessageDelayed(msg, cancelTime, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case MSG_ACTION_CALLBACK: {//显示操作结果的提示
                                // arg1 selects the outcome: 1 is success, 2 is cancel and 0 is
                                // failure, each shown as a new 2000 ms notice.
                                switch (msg.arg1) {
                                    case 1: {// 成功
                                        showNotification(2000, R.string.ShareSuccess);
                                    }
                                    break;
                                    case 2: {// 取消
                                        showNotification(2000, R.string.ShareStop);
                                    }
                                    break;
                                    case 0: {// 失败
                                        // The WeChat-specific message is chosen by comparing the
                                        // simple class name of the exception in msg.obj, so the
                                        // exception classes themselves need not be imported.
                                        String expName = msg.obj.getClass().getSimpleName();
                                        if ("WechatClientNotExistException".equals(expName)
                                                || "WechatTimelineNotSupportedException".equals(expName)) {
                                            showNotification(2000, R.string.wechat_client_inavailable);
                                        } else {
                                            showNotification(2000, R.string.ShareFail);
                                        }
                                    }
                                    break;
                                }
                            }
                            break;
                            case MSG_CANCEL_NOTIFY: {//取消提示的Notification
                                NotificationManager nm = (NotificationManager) msg.obj;
                                // Suppose "sharing" is notice 1 and a result is shown before 2000
                                // ms as notice 2. Then notices equals 2, the cancel carrying arg2
                                // = 1 is skipped, and the result notice is cancelled only by its
                                // own message.
                                if (nm != null && msg.arg2 == notices) {
                                    nm.cancel(msg.arg1);
                                }
                            }
                            break;
                            case MSG_TOAST: {
                                String text = String.valueOf(msg.obj);
                                ToastUtil.showToast(text);
                            }
                            break;
                        }
                        // Returning false lets the Handler go on to its own handleMessage after
                        // this callback.
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the app icon as a PNG only when the cache file is missing, so an existing file is
     * reused whatever it holds. Any Throwable sets TEST_IMAGE to null.
     */
    private static void initImagePath(Context mContext) {
        try {
            String cachePath = cn.sharesdk.framework.utils.R.getCachePath(mContext, null);
            TEST_IMAGE = cachePath + FILE_NAME;
            File file = new File(TEST_IMAGE);
            if (!file.exists()) {
                file.createNewFile();
                Bitmap pic = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.app_icon);
                FileOutputStream fos = new FileOutputStream(file);
                pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }

    /**
     * Always overwrites the cache file with the given bitmap as a full-quality PNG. A null bitmap
     * or an I/O error leaves TEST_IMAGE null.
     */
    private static void initImagePath(Context mContext, Bitmap bitmap) {
        try {
            String cachePath = cn.sharesdk.framework.utils.R.getCachePath(mContext, null);
            TEST_IMAGE = cachePath + FILE_NAME;
            File file = new File(TEST_IMAGE);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Throwable t) {
            t.printStackTrace();
            TEST_IMAGE = null;
        }
    }

    /**
     * 分享回调接口
     */
    public interface ShareCallback {
        /**
         * Called only from a listener's onComplete, on whatever thread the SDK delivers that
         * callback; failures and cancels never reach it.
         */
        void successCallback();
    }
}
