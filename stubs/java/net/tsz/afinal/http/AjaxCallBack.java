// Replacement for afinal's AjaxCallBack<T>: the outcome callbacks of net.tsz.afinal.FinalHttp.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {
    public void onSuccess(T result) {
    }

    public void onFailure(Throwable error, int errorNo, String message) {
    }
}
