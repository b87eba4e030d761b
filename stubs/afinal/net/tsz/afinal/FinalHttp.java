// Stand-in for the afinal library's FinalHttp, written from this app's calls: GET and POST over
// HttpURLConnection on a background thread, with the callbacks made on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

    public void get(String url, AjaxCallBack<? super String> callBack) {
        send("GET", url, null, callBack);
    }

    /** The params go in the query string. */
    public void get(String url, AjaxParams params, AjaxCallBack<? super String> callBack) {
        send("GET", params == null ? url : url + "?" + params.getParamString(), null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<? super String> callBack) {
        send("POST", url, params, callBack);
    }

    private void send(final String method, final String url, final AjaxParams body,
                      final AjaxCallBack<? super String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Called on the main thread, this stub runs onStart at once, before send returns; afinal
        // reports the start from its background task through the main thread, so there it comes
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callBack.onStart();
        } else {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onStart();
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", body.getContentType());
                        OutputStream out = conn.getOutputStream();
                        body.writeBody(out);
                        out.close();
                    }
                    final int code = conn.getResponseCode();
                    if (code < 200 || code >= 300) {
                        final String message = conn.getResponseMessage();
                        conn.disconnect();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailure(new Exception("HTTP " + code + " " + message), code, message);
                            }
                        });
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    conn.disconnect();
                    final String text = bytes.toString("UTF-8");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(text);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, 0, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
