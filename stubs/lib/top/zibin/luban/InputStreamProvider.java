// Stand-in for Luban (top.zibin.luban image compression, not served here): a source of an image's
// bytes, with its path.
package top.zibin.luban;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamProvider {
    InputStream open() throws IOException;

    String getPath();
}
