/*
 * Compresses and decompresses whole byte arrays in memory with gzip. Each call builds its own
 * streams and turns any IOException into a RuntimeException, so callers get either the full result
 * or an unchecked failure.
 */
package com.ju.lib.datareport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import com.ju.lib.log.Logger;

/**
 * 压缩/解压缩工具模块
 */
class GzipCodec {
    private static final String TAG = GzipCodec.class.getSimpleName();

    public GzipCodec() {
    }

    public byte[] compress(byte[] content) {
        GZIPOutputStream gos = null;
        ByteArrayOutputStream bos = null;

        try {
            bos = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(bos);
            gos.write(content);
            gos.flush();
        } catch (IOException e) {
            throw new RuntimeException("compress error! ", e);
        } finally {
            StreamUtils.close(gos);
        }

        // This is read only after the finally block closes the gzip stream. Closing writes the
        // remaining deflated data and the gzip trailer, and flush alone leaves the output
        // incomplete.
        byte[] result = bos.toByteArray();
        Logger.info(TAG, "compress ok, " + content.length + " to " + result.length);
        return result;
    }

    public byte[] uncompress(byte[] content) {
        GZIPInputStream gis = null;
        ByteArrayInputStream bis = null;
        ByteArrayOutputStream bos = null;

        try {
            bis = new ByteArrayInputStream(content);
            gis = new GZIPInputStream(bis);
            bos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int r;
            // Copies the inflated bytes in 1024-byte chunks until end of stream. Input that is not
            // valid gzip fails with an IOException, which is rethrown unchecked.
            while ((r = gis.read(buff)) != -1) {
                bos.write(buff, 0, r);
            }
        } catch (IOException e) {
            throw new RuntimeException("uncompress error! ", e);
        } finally {
            StreamUtils.close(bis, gis, bos);
        }

        byte[] result = bos.toByteArray();
        Logger.info(TAG, "uncompress ok, " + content.length + " to " + result.length);
        return result;
    }
}
