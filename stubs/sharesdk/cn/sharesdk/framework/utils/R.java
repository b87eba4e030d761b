// Stand-in for the ShareSDK library's utils.R, written from this app's calls: the SDK's cache
// folder.
package cn.sharesdk.framework.utils;

import android.content.Context;

import java.io.File;

public class R {

    /**
     * The folder ShareSDK/[folder] under the context's cache dir, created if missing, as a path
     * ending with a separator (callers append a file name). A null folder gives ShareSDK itself.
     */
    public static String getCachePath(Context context, String folder) {
        File dir = new File(context.getCacheDir(), folder == null ? "ShareSDK" : "ShareSDK/" + folder);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
