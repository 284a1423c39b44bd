package app.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads one-line system files such as /sys/class/net/eth0/address.
 */
public class SysFileReader {

    /**
     * The first line, trimmed; null when the file is missing or unreadable.
     */
    public static String read(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (IOException e) {
            return null;
        }
    }
}
