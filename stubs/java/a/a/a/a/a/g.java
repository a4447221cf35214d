// Stand-in for httpmime's MultipartEntity (obfuscated as a.a.a.a.a.g); the real one from httpmime 4.5.14.
package a.a.a.a.a;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;

@SuppressWarnings("deprecation")
public class g extends MultipartEntity {
    /** addPart */
    public void a(String name, ContentBody body) {
        addPart(name, body);
    }
}
