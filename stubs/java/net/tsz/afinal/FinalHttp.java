// Replacement for afinal's FinalHttp, file download only: GETs on a background thread
// through httpclient, writes the target file and calls back on the main looper.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressWarnings("deprecation")
public class FinalHttp {
    private final SchemeRegistry schemes = new SchemeRegistry();

    public FinalHttp() {
        schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    }

    public void configSSLSocketFactory(SSLSocketFactory factory) {
        schemes.register(new Scheme("https", factory, 443));
    }

    /** Hands the callback the file on success, else the error, the HTTP status (0 if none) and a message */
    public void download(final String url, final String target, final AjaxCallBack<File> callback) {
        // Unlike afinal's download, which returns a handler that can stop the transfer and reports
        // start and progress to the callback, this one returns nothing and calls back only once,
        // at the end.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File file = new File(target);
            DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager(schemes));
            try {
                HttpResponse response = client.execute(new HttpGet(url));
                int status = response.getStatusLine().getStatusCode();
                if (status >= 300) {
                    String reason = response.getStatusLine().getReasonPhrase();
                    main.post(() -> callback.onFailure(new HttpResponseException(status, reason), status, reason));
                    return;
                }
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                HttpEntity entity = response.getEntity();
                try (InputStream in = entity.getContent(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                main.post(() -> callback.onSuccess(file));
            } catch (Throwable e) {
                file.delete();
                main.post(() -> callback.onFailure(e, 0, String.valueOf(e.getMessage())));
            } finally {
                client.getConnectionManager().shutdown();
            }
        }).start();
    }
}
