// Stand-in for httpmime's FileBody (obfuscated as a.a.a.a.a.a.e); the real one from httpmime 4.5.14.
package a.a.a.a.a.a;

import org.apache.http.entity.mime.content.FileBody;

import java.io.File;

@SuppressWarnings("deprecation")
public class e extends FileBody {
    public e(File file, String mimeType, String charset) {
        super(file, mimeType, charset);
    }
}
