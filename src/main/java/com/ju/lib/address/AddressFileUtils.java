/*
 * Static helpers for the address cache. decrypt turns one stored address string into text using a
 * fixed AES key and IV. The file helpers write the UTF-8 cache file, read it back and test whether
 * it exists. Read and decrypt failures are swallowed or logged and give null, while write failures
 * are logged and rethrown.
 */
package com.ju.lib.address;

import com.ju.lib.cache.util.StackLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class AddressFileUtils {

    /**
     * Builds a new AesDecryptor on each call, so calls share no cipher state. source is converted
     * to bytes by HexUtils.toBytes, and the decrypted bytes are read as UTF-8. Any failure gives
     * null, including a bad-padding error or a malformed source.
     */
    public static String decrypt(String source) {
        String result = null;
        try {
            AesDecryptor decryptor = new AesDecryptor();
            String aseKey = "AES_KEY_16_BYTES";
            String vi = "AES_IV_16_BYTES_";
            byte[] keyBytes = aseKey.getBytes("UTF-8");
            byte[] ivBytes = vi.getBytes("UTF-8");
            byte[] sourceBytes = HexUtils.toBytes(source);
            decryptor.setKeyAndIv(keyBytes, ivBytes);
            byte[] bytes = decryptor.doFinal(sourceBytes);
            result = new String(bytes, "UTF-8");
        } catch (Exception e) {
            // a value that cannot be decrypted yields null
        }
        return result;
    }

    /**
     * Overwrites the file with str in UTF-8, because FileOutputStream opens without append.
     * Missing parent directories are created first.
     */
    public static void saveToFile(String str, String path) throws Exception {
        long startTime = System.currentTimeMillis();
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                File parentFile = new File(file.getParent());
                parentFile.mkdirs();
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            fos.write((str).getBytes("UTF-8"));
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
            StackLogger.warn("DynamicAddressTools", "saveObjectToFile()  exception : ", e);
            throw e;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The duration is logged only on success, because a failure rethrows before this line.
        long endTime = System.currentTimeMillis();
        StackLogger.debug("DynamicAddressTools", "saveObjectToFile()  duration : ", (endTime - startTime));
    }

    /**
     * Reads the whole file as UTF-8 and joins its lines with no separator, so a file with lines a
     * and b yields ab. An empty file yields an empty string, and any read error yields null.
     */
    public static String readFromFile2(String path) {
        StackLogger.debug("DynamicAddressTools", "readFromFile()  enter");
        long startTime = System.currentTimeMillis();
        FileInputStream fis = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        String ret = null;
        try {
            fis = new FileInputStream(path);
            reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            ret = sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        long endTime = System.currentTimeMillis();
        StackLogger.debug("DynamicAddressTools", "readFromFile()  duration : ", (endTime - startTime));
        return ret;
    }

    public static boolean exists2(String path) {
        File f = new File(path);

        return f.exists();
    }

}
