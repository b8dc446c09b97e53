// Stand-in for ijkplayer's IMediaDataSource (uhplayer fork, not published): a source of media
// bytes.
package tv.danmaku.ijk.media.uhplayer.misc;

import java.io.IOException;

public interface IMediaDataSource {
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;
}
