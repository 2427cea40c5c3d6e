/*
 * Converts between InputStreams and byte arrays in memory. readAllBytes drains a stream into a
 * growing buffer, and toInputStream wraps an array for reading.
 */
package app.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            // The loop ends only at end of stream, so the whole remaining stream is read into
            // memory; the caller still owns the stream and must close it.
            int read = inputStream.read(buffer, 0, buffer.length);
            if (read == -1) {
                break;
            } else {
                bos.write(buffer, 0, read);
            }
        }
        byte[] data = bos.toByteArray();
        return data;
    }

    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // Same result as readAllBytes.
        return readAllBytes(inputStream);
    }

    public static InputStream toInputStream(byte[] data) throws Exception {
        return new ByteArrayInputStream(data);
    }
}
