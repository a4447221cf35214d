// Replacement for afinal's AjaxCallBack<T> (obfuscated as net.tsz.afinal.f.a_2): the outcome callbacks of net.tsz.afinal.d_2.
package net.tsz.afinal.f;

public class a_2<T> {
    /** onSuccess */
    public void a(T result) {
    }

    /** onFailure */
    public void a(Throwable error, int errorNo, String message) {
    }
}
