/*
 * Copies the luma plane row by row into the front of one output array, then gathers each chroma
 * plane into its own quarter-size buffer, stepping by the plane's pixel stride and skipping row
 * padding. Finally it appends the two chroma buffers after the luma bytes in the layout chosen by
 * the type argument. Any exception during conversion is logged and turns the result into null.
 */
package com.baijiahulian.maodou.camera.utils;

import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Converts a YUV_420_888 {@link Image} into a byte array: type 0 writes the U and V planes one after
 * the other, type 1 interleaves U/V, type 2 interleaves V/U. The image is always closed.
 */
public class YuvConverter {

    /**
     * For YUV_420_888, getBitsPerPixel gives 12, so a 640x480 image yields 460800 bytes: 307200
     * luma bytes followed by 153600 chroma bytes.
     */
    public static byte[] imageToYuv(Image image, int type) {
        byte[] data = null;
        byte[] bufferU = null;
        byte[] bufferV = null;
        int rowStride, pixelStride;
        try {
            Image.Plane[] planes = image.getPlanes();
            int width = image.getWidth();
            int height = image.getHeight();
            int y = 0, u = 0, v = 0;
            data = new byte[width * height * ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888) / 8];
            // Each chroma plane has one sample per 2x2 pixel block, so 640x480 gives 76800 bytes
            // per buffer.
            bufferU = new byte[width * height / 4];
            bufferV = new byte[width * height / 4];
            for (int i = 0; i < planes.length; i++) {
                pixelStride = planes[i].getPixelStride();
                rowStride = planes[i].getRowStride();
                ByteBuffer buffer = planes[i].getBuffer();

                // Reads the whole plane, including any padding at row ends, so rows are located by
                // rowStride rather than width.
                byte[] bytes = new byte[buffer.capacity()];
                buffer.get(bytes);

                int srcIndex = 0;
                if (i == 0) {
                    for (int j = 0; j < height; j++) {
                        // Takes only width bytes per row and then jumps a full rowStride, which
                        // drops padding bytes beyond the visible width.
                        System.arraycopy(bytes, srcIndex, data, y, width);
                        srcIndex += rowStride;
                        y += width;
                    }
                } else if (i == 1) {
                    for (int j = 0; j < height / 2; j++) {
                        for (int k = 0; k < width / 2; k++) {
                            bufferU[u] = bytes[srcIndex];
                            u += 1;
                            srcIndex += pixelStride;
                        }
                        // After width/2 samples the index has moved width bytes when pixelStride
                        // is 2, or width/2 bytes when it is 1. Adding the rest of rowStride lands
                        // on the next chroma row, e.g. width 640, rowStride 640, pixelStride 2
                        // adds 0. Other pixel strides get no adjustment.
                        if (pixelStride == 2) {
                            srcIndex += rowStride - width;
                        } else if (pixelStride == 1) {
                            srcIndex += rowStride - width / 2;
                        }
                    }
                } else if (i == 2) {
                    for (int j = 0; j < height / 2; j++) {
                        for (int k = 0; k < width / 2; k++) {
                            bufferV[v] = bytes[srcIndex];
                            v += 1;
                            srcIndex += pixelStride;
                        }
                        if (pixelStride == 2) {
                            srcIndex += rowStride - width;
                        } else if (pixelStride == 1) {
                            srcIndex += rowStride - width / 2;
                        }
                    }
                }
            }
            // Luma copying leaves y at width*height, which is where the chroma bytes begin.
            int position = y;
            // A type other than 0, 1 or 2 leaves the chroma region as the zeros of the newly
            // allocated array.
            switch (type) {
                case 0:
                    System.arraycopy(bufferU, 0, data, position, bufferU.length);
                    System.arraycopy(bufferV, 0, data, position + bufferU.length, bufferV.length);
                    break;
                case 1:
                    // Writes two bytes per sample pair, width*height/2 bytes in total, which fills
                    // data exactly to its end.
                    for (int j = 0; j < bufferV.length; j++) {
                        data[position++] = bufferU[j];
                        data[position++] = bufferV[j];
                    }
                    break;
                case 2:
                    for (int j = 0; j < bufferV.length; j++) {
                        data[position++] = bufferV[j];
                        data[position++] = bufferU[j];
                    }
                    break;
            }
        } catch (Exception e) {
            Log.i("YUVUtil", e.toString());
            return null;
        } finally {
            if (image != null) {
                image.close();
            }
        }
        return data;
    }

}
