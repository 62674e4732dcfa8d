/*
 * Fetches the text body at a URL over an HTTP connection and returns it as one string; any I/O
 * failure is logged, and the method then returns whatever was read so far, which may be empty.
 */
package com.alibaba.triver.triver_render.utils;

import android.util.Log;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteTextLoader {

    public static String readUrl(String path) {
        StringBuffer buffer = new StringBuffer();
        URL url = null;
        HttpURLConnection conn;
        BufferedReader reader = null;
        try {
            url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            // readLine strips line terminators and nothing is put back, so a body of "a\nb" comes
            // back as "ab".
            while((line = reader.readLine()) != null){
                buffer.append(line);
            }
        } catch (IOException e) {
            RVLogger.w(Log.getStackTraceString(e));
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    RVLogger.w(Log.getStackTraceString(e));
                }
            }
        }
        return buffer.toString();
    }
}
