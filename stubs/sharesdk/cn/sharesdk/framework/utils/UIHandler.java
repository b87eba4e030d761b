// Stand-in for the ShareSDK library's UIHandler, written from this app's calls: delivers a
// message to a callback on the main thread.
package cn.sharesdk.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

    /** Runs callback.handleMessage(msg) on the main thread after delay ms. */
    public static boolean sendMessageDelayed(Message msg, long delay, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendMessageDelayed(msg, delay);
    }
}
