/*
 * Static helpers: the RMS volume of a PCM block, and little-endian conversion between byte and
 * short arrays.
 */
package com.ixtavan.lib.audiorecorder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Utils {

    /**
     * Returns the integer RMS of the first readSize samples; for example {3, 4} gives sqrt(25 / 2)
     * ≈ 3.54, truncated to 3. A zero or negative readSize gives 0.
     */
    public static int calculateRealVolume(short[] buffer, int readSize) {
        double sum = 0.0D;
        int realVolume = 0;

        for (int i = 0; i < readSize; i++) {
            sum += buffer[i] * buffer[i];
        }

        if (readSize > 0) {
            realVolume = (int) Math.sqrt(sum / (double) (readSize));
        }
        return realVolume;
    }

    /**
     * byte[] (low-byte == little-endian) 转换为 short[]
     */
    public static short[] byteToShort(byte[] data) {
        // An odd trailing byte is ignored; for example {0x34, 0x12, 0x7F} gives the single short
        // 0x1234.
        short[] retVal = new short[data.length / 2];
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(retVal);
        return retVal;
    }

    public static byte[] shortArrayToByteArray(short[] src) {
        byte[] dst = new byte[2 * src.length];
        for (int i = 0; i < src.length; i++) {
            dst[i * 2] = (byte) (src[i] & 0xff);
            dst[i * 2 + 1] = (byte) ((src[i] & 0xff00) >> 8);
        }
        return dst;
    }
}
