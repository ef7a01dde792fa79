/*
 * Gzip-compresses or decompresses one stream into another through a shared copy loop. Neither
 * method closes either stream, so the caller owns both and must close them.
 */
package app.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The codec step of the backend protocol: gzip over the AES bytes.
 */
public class StreamCodec {

    public static void encode(InputStream in, OutputStream out) throws IOException {
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        copy(in, gzip);
        // finish writes the gzip trailer without closing out, so the caller can keep writing to it
        // or close it later.
        gzip.finish();
    }

    public static void decode(InputStream in, OutputStream out) throws IOException {
        copy(new GZIPInputStream(in), out);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // The loop ends when read returns -1 at end of stream.
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
    }
}
