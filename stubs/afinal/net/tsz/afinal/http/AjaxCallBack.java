// Stand-in for the afinal library's AjaxCallBack, written from this app's calls: the callbacks
// FinalHttp makes on the main thread; each does nothing unless overridden.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /** Called before the request is sent. */
    public void onStart() {
    }

    /** Called with the response body. */
    public void onSuccess(T t) {
    }

    /** Called when the request fails; errorNo is the HTTP status, or 0 when no response came. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
