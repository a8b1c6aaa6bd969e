/*
 * Reads a whole text file into one string, and returns an empty string when it cannot.
 */
package com.qualemex.shared.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class FileUtils {
    public static String defaultTag = "TeslaUtil";

    /**
     * Appends the platform line separator after every line, including the last, so a file holding
     * "a" and "b" on two lines yields "a" + ls + "b" + ls. A missing file returns "" without
     * logging; any other IOException is logged under defaultTag and also returns "".
     */
    public static String readFile(String path) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path), 1024);
            String line = null;
            String ls = System.getProperty("line.separator");
            StringBuffer recordStringBuffer = new StringBuffer("");

            while ((line = reader.readLine()) != null) {
                recordStringBuffer.append(line);
                recordStringBuffer.append(ls);
            }
            reader.close();
            return recordStringBuffer.toString();
        } catch (FileNotFoundException fnfe) {
            return "";
        } catch (IOException ioe) {
            Log.w(defaultTag, "slurp " + ioe.toString());
        }
        return "";
    }
}
