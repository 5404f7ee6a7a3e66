/*
 * Performs a blocking HTTP GET and returns the body as one string, or null when anything fails.
 * fetchUrl opens the connection, records the status code, and reads the body through readStream.
 * It always disconnects and closes the stream afterwards, and errors are printed rather than
 * thrown.
 */
package com.free.music.mp3.player.ui.settings;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlFetcher {

    private int lastResponseCode;

    String fetchUrl(String url) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        String response = null;
        try {
            URL theUrl = new URL(url);
            connection = (HttpURLConnection) theUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            lastResponseCode = connection.getResponseCode();

            // For error statuses such as 404, getInputStream throws, so the method returns null
            // even though the status code was recorded.
            inputStream = connection.getInputStream();

            response = readStream(inputStream);

            Log.d("response", response);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return response;
    }

    private String readStream(InputStream stream) throws IOException {
        // available() only sizes the builder's initial capacity; the builder still grows as lines
        // are appended.
        StringBuilder buffer = new StringBuilder(stream.available());
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators and none are added back, so a multi-line body
                // comes back as a single joined line.
                buffer.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A read that fails partway fails the fetch, so no truncated body is returned.
            throw e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer.toString();
    }
}
