/*
 * Builds a multipart/form-data body for a Volley request. getBody() writes the text fields from
 * getParams() first, then the files from getByteData(), and opens every part with the boundary
 * line. The last line is the boundary followed by "--". Subclasses fill the body by overriding
 * those two methods. A successful response goes whole to the listener, with its cache headers
 * parsed; failures go to the ErrorListener handed to Request.
 */
package com.brinetia.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends getParams() and getByteData() as one multipart/form-data body and hands on the raw
 * response.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    /**
     * getBodyContentType() and getBody() both read this one final field, so the header's boundary
     * always matches the delimiters written in the body.
     */
    private final String boundary = "boundary" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, by field name.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // By default no files are sent; a null map makes getBody() skip the file parts.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is a delimiter line, a disposition header, a blank line, the
                    // value and CRLF. For example, key "phone" with value "123" gives --B, CRLF,
                    // Content-Disposition: form-data; name="phone", CRLF CRLF, 123, CRLF.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> files = getByteData();
            if (files != null) {
                for (Map.Entry<String, DataPart> entry : files.entrySet()) {
                    DataPart file = entry.getValue();
                    // The Content-Type comes from the file name's extension, so "photo.png" gives
                    // image/png.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + file.fileName + "\"\r\nContent-Type: "
                            + URLConnection.guessContentTypeFromName(file.fileName) + "\r\n\r\n");
                    // The file's bytes go in unencoded, and the CRLF after them ends the part
                    // before the next delimiter.
                    body.write(file.content);
                    write(body, "\r\n");
                }
            }
            // The closing delimiter is written even when there are no parts at all.
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    private void write(ByteArrayOutputStream body, String text) throws IOException {
        body.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The raw NetworkResponse is passed on unchanged, so the listener reads the status,
        // headers and bytes itself.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * A file's name and bytes.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
