// Stand-in for the afinal library's AjaxParams, written from this app's calls: request parameters
// in insertion order, sent by FinalHttp as a form, or as multipart/form-data when a file is put.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

    private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, File> fileParams = new LinkedHashMap<String, File>();
    private final String boundary = "AjaxParams" + System.nanoTime();

    public void put(String key, String value) {
        // Here a null value is kept and later sent as an empty value (key=); afinal's AjaxParams
        // drops a pair whose key or value is null.
        urlParams.put(key, value);
    }

    /** Adds a file part; a missing file throws. */
    public void put(String key, File file) throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        fileParams.put(key, file);
    }

    /** The string parameters as k=v&k=v, URL-encoded in UTF-8. Files are not included. */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getParamString();
    }

    /** Content-Type of the body writeBody writes. */
    public String getContentType() {
        return fileParams.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
                : "multipart/form-data; boundary=" + boundary;
    }

    /** Writes the POST body: the form string, or the multipart parts when files were put. */
    public void writeBody(OutputStream out) throws IOException {
        if (fileParams.isEmpty()) {
            out.write(getParamString().getBytes("UTF-8"));
            return;
        }
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
        }
        byte[] buffer = new byte[8192];
        for (Map.Entry<String, File> entry : fileParams.entrySet()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + entry.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            InputStream in = new FileInputStream(entry.getValue());
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    private static String encode(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
