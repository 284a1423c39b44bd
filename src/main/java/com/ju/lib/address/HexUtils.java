/*
 * Converts a hexadecimal string to bytes, two digits per byte, after padding an odd-length string
 * with a leading zero; a non-hex character makes Byte.decode throw.
 */
package com.ju.lib.address;

public class HexUtils {

    public static byte[] toBytes(String str) {
        byte[] bytes;
        bytes = new byte[str.length() / 2];
        String subStr;

        // Example: "a1f" becomes "0a1f", giving the bytes 0x0a and 0x1f.
        if(str.length()%2 != 0){
            str = "0"+str;

            bytes = new byte[(str.length()+1) / 2];
        }

        for (int i = 0; i < bytes.length; i++) {
            subStr = str.substring(2 * i, 2 * i + 2);
            bytes[i] = hexToByte(subStr.substring(0, 1), subStr.substring(1, 2));
        }

        return bytes;
    }

    private static byte hexToByte(String src0, String src1) {
        // The high digit is shifted four bits and combined with the low one by XOR: "ff" gives
        // 0xff, which is -1 as a byte.
        return (byte) ((byte) (Byte.decode("0x" + src0).byteValue() << 4) ^ Byte.decode("0x" + src1).byteValue());
    }
}
