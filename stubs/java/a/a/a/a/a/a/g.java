// Stand-in for httpmime's StringBody (obfuscated as a.a.a.a.a.a.g); the real one from httpmime 4.5.14.
package a.a.a.a.a.a;

import org.apache.http.entity.mime.content.StringBody;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

@SuppressWarnings("deprecation")
public class g extends StringBody {
    public g(String text, Charset charset) throws UnsupportedEncodingException {
        super(text, charset);
    }
}
