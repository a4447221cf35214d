// Stand-in for android.net.http.SslError under its obfuscated name b.a.b.q; the real class from the platform.
package b.a.b;

import android.net.http.SslCertificate;
import android.net.http.SslError;

public class q extends SslError {
    public q(int error, SslCertificate certificate, String url) {
        super(error, certificate, url);
    }
}
