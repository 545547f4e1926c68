/*
 * Builds and sends one HTTP request from a Request, and returns the open connection once the
 * server has answered without an error body. getConnection puts the parameters in the query string
 * for GET and DELETE, or in the body for POST and PUT. A multipart file part may follow the
 * parameters, and its upload progress is sent back through the receiver. The method also attaches
 * the session's bearer token and follows 301, 302 and 307 by calling itself with the Location URL.
 * zipToDom and zipToSax unpack zipped responses, either into one string or into the request's own
 * parser.
 */
package ru.taltavia.faktura.network.impl;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.Constants;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.network.service.RequestService;
import ru.taltavia.faktura.rangepicker.LogUtils;
import ru.taltavia.faktura.utils.CoreApp;
import ru.taltavia.faktura.utils.FileInfo;

/**
 * Класс, непосредственно выполняющий запросы к серверу.
 *
 * @see NetworkConnection
 */
public final class NetworkConnectionImpl {
    /**
     * Cached across calls; built on first use by getAllHostsValidSocketFactory and then shared by
     * every connection that takes this branch.
     */
    public static SSLSocketFactory sAllHostsValidSocketFactory;

    public static SSLSocketFactory getAllHostsValidSocketFactory() throws NoSuchAlgorithmException,
            KeyManagementException {
        if (sAllHostsValidSocketFactory == null) {
            // Passing null key and trust managers to init makes the context use the platform
            // defaults, so this factory still checks certificates against the system trust store.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new java.security.SecureRandom());
            sAllHostsValidSocketFactory = sc.getSocketFactory();
        }
        return sAllHostsValidSocketFactory;
    }

    /**
     * Cached like the socket factory; it is set on HTTPS connections only when Request reports SSL
     * validation as disabled.
     */
    public static HostnameVerifier sAllHostsValidVerifier;

    public static HostnameVerifier getAllHostsValidVerifier() {
        if (sAllHostsValidVerifier == null) {
            sAllHostsValidVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String urlHostName, SSLSession session) {
                    // Delegates each check to the default verifier read at call time, so the
                    // outcome matches what HttpsURLConnection would decide by itself.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(urlHostName, session);
                }
            };
        }
        return sAllHostsValidVerifier;
    }

    /**
     * Returns a connection whose status has already been read; the caller reads the body. It
     * throws ConnectionException when the response has an error stream, after clearing the session
     * token on a 401. r receives progress bundles only while a file is being uploaded, and only
     * when h is a RequestService.
     */
    public static HttpURLConnection getConnection(NetworkConnection.Handler h, ResultReceiver r,
                                                  final Request request)
            throws IOException, KeyManagementException, NoSuchAlgorithmException, ConnectionException {
        String url = request.url;
        HttpURLConnection urlConnection = null;
        URL urlToRequest;

        // A content type equal to 0x1000_0000 marks the request as multipart, and only then is the
        // request's file taken into account.
        boolean multipart = request.getContentType() == 0x1000_0000;
        boolean hasParameters = request.hasParameters();
        String parameters = null;
        FileInfo file = null;
        String fileHeader = null;

        if (hasParameters) {
            parameters = request.parametersToString();
        }

        if (multipart) {
            file = request.file;
        }

        if (file != null) {
            // Opening part header: the boundary line, a Content-Disposition with the URL-encoded
            // file name, then the blank line that separates the headers from the file bytes.
            fileHeader = "--******\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                    + URLEncoder.encode(file.name, "UTF-8") + "\"" + "\r\n" + "\r\n";
        }

        NetworkConnection.Method method = request.method;
        LogUtils.d("NetworkConnectionImpl", "Request url: " + url);
        LogUtils.d("NetworkConnectionImpl", "Method: " + method.toString());
        LogUtils.d("NetworkConnectionImpl", "Parameters: " + parameters);

        switch (method) {
            // methods without a body: parameters go to the query string
            case GET:
            case DELETE:
                if (hasParameters) {
                    url = url + "?" + parameters;
                }
                urlToRequest = new URL(url);
                urlConnection = (HttpURLConnection) urlToRequest.openConnection();
                break;

            // POST and PUT: parameters go to the body
            case POST:
            case PUT:
                urlToRequest = new URL(url);
                urlConnection = (HttpURLConnection) urlToRequest.openConnection();
                urlConnection.setDoOutput(true);
                if (hasParameters) {
                    // The declared length is the byte count of everything later written to the
                    // body. Example: parameters "a=1" (3 bytes), a header of H bytes, a 100-byte
                    // file, the 14-byte closing boundary and the 2-byte CRLF before it give 3 + H
                    // + 100 + 14 + 2. Without parameters, no length header is set here.
                    long length = parameters.getBytes("UTF-8").length;
                    if (file != null) {
                        length += fileHeader.getBytes("UTF-8").length + file.size
                                + "\r\n--******--\r\n".getBytes("UTF-8").length
                                + "\r\n".getBytes("UTF-8").length;
                    }
                    urlConnection.setRequestProperty("content-length", String.valueOf(length));
                }
                break;
            default:
                throw new IOException("No such NetworkConnection.Method");
        }
        // The HTTP verb is taken from the enum's toString, so each constant must read as a method
        // name that HttpURLConnection accepts.
        urlConnection.setRequestMethod(method.toString());
        // Automatic redirects are off so that the redirect branch below can resend the whole
        // request, body included, to the new location.
        urlConnection.setInstanceFollowRedirects(false);

        // Only https URLs enter this branch, so the cast to HttpsURLConnection holds.
        if (urlToRequest.getProtocol().equals("https") && !Request.isSslValidationEnabled()) {
            HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) urlConnection;
            httpsUrlConnection.setSSLSocketFactory(getAllHostsValidSocketFactory());
            httpsUrlConnection.setHostnameVerifier(getAllHostsValidVerifier());
        }

        // The token is read from the shared session on every call, so a token cleared by an
        // earlier 401 is no longer sent.
        String jwtToken = null;
        AbstractSession session = AbstractSession.instance;
        if (session != null) {
            jwtToken = session.jwtToken;
        }

        if (jwtToken != null) {
            LogUtils.d("NetworkConnectionImpl", "JWT Token is set");
            urlConnection.addRequestProperty("Authorization", "Bearer " + jwtToken);
        }

        if (multipart) {
            urlConnection.setUseCaches(false);
            // Chunked streaming in 1024-byte chunks lets the file be sent without buffering all of
            // it in memory first.
            urlConnection.setChunkedStreamingMode(1024);
            urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=******");
        } else if (request.isContentTypeJson()) {
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
        }
        // Both timeouts are 180000 ms, which is three minutes.
        urlConnection.setConnectTimeout(180000);
        urlConnection.setReadTimeout(180000);

        // A body is written only for POST or PUT requests that have parameters or a multipart
        // file; the parameter string is written before the file part.
        if ((method == NetworkConnection.Method.POST || method == NetworkConnection.Method.PUT)
                && (hasParameters || (multipart && file != null))) {

            OutputStream out = null;
            try {
                out = urlConnection.getOutputStream();
                if (hasParameters) {
                    out.write(parameters.getBytes(Constants.UTF_8));
                }
                if (multipart && file != null) {
                    DataOutputStream dos = new DataOutputStream(out);
                    dos.writeBytes(fileHeader);

                    long totalSize = file.size;
                    long transferred = 0;
                    InputStream is = CoreApp.getAppContext().getContentResolver().openInputStream(file.uri);
                    try {
                        byte[] b = new byte[4096];
                        int n;
                        while ((n = is.read(b)) != -1) {
                            dos.write(b, 0, n);
                            transferred += n;
                            // A fraction from 0 to 1 sent as progress; an 8192-byte file gives 0.5
                            // after one 4096-byte read and 1.0 after the second. Type 4 marks the
                            // bundle as progress for RequestManager.processData.
                            double percent = (double) transferred / totalSize;
                            Bundle progress = new Bundle();
                            progress.putDouble("com.ftc.faktura.extra.progress.bytes", percent);
                            progress.putInt("com.ftc.faktura.extra.receiver.type", 4);
                            if (h instanceof RequestService) {
                                ((RequestService) h).sendResult(r, progress, 4);
                            }
                        }
                    } finally {
                        is.close();
                    }

                    // A CRLF ends the file data, then the boundary with trailing dashes closes the
                    // multipart body.
                    dos.writeBytes("\r\n");
                    dos.writeBytes("\r\n--" + "******" + "--\r\n");
                    dos.flush();
                    dos.close();
                }
            } finally {
                if (out != null) {
                    try {
                        // Errors on close are swallowed so they cannot mask the result of the
                        // write itself.
                        out.close();
                    } catch (IOException e) {
                        // ignored
                    }
                }
            }
        }

        // getResponseCode sends the request if it has not been sent yet and blocks until the
        // status line arrives.
        int code = urlConnection.getResponseCode();
        LogUtils.d("NetworkConnectionImpl", "Response code: " + code);
        // If response is a redirect, follow the redirect
        if (code == HttpURLConnection.HTTP_MOVED_PERM
                || code == HttpURLConnection.HTTP_MOVED_TEMP
                || code == 307) {
            // The request object is changed so that the recursive call, and any later user of the
            // request, sees the redirected URL; each redirect adds one stack frame.
            request.url = urlConnection.getHeaderField("Location");
            urlConnection.disconnect();
            return getConnection(h, r, request);
        }
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            AbstractSession currentSession = AbstractSession.instance;
            if (currentSession != null) {
                // Clearing the token means later requests go out without an Authorization header
                // until the session holds a new token.
                currentSession.jwtToken = null;
            }
        }

        // HttpURLConnection returns an error stream only for failed responses that carry a body.
        // Its text is logged, and the request fails with the server-error message and the status
        // code.
        InputStream errorStream = urlConnection.getErrorStream();
        if (errorStream != null) {
            LogUtils.w("NetworkConnectionImpl", "Error stream:" + AppUtils.convertStreamToString(errorStream, Constants.UTF_8));
            throw new ConnectionException(R.string.error_server, code);
        }
        return urlConnection;
    }

    /**
     * Reads every zip entry in order and joins their contents decoded as UTF-8; for example,
     * entries "<a>" and "</a>" give "<a></a>". An archive with no entries yields an empty string,
     * and the zip stream is left open.
     */
    public static String zipToDom(InputStream is) throws IOException {
        ZipInputStream zis = new ZipInputStream(is);
        byte[] bytes = new byte[1024];
        StringBuilder sb = new StringBuilder();
        ByteArrayOutputStream os;
        int sz;
        while (zis.getNextEntry() != null) {
            os = new ByteArrayOutputStream();
            // read returns -1 at the end of the current entry, which ends this loop without moving
            // on to the next entry.
            while ((sz = zis.read(bytes)) > 0) {
                os.write(bytes, 0, sz);
            }
            os.flush();
            zis.closeEntry();
            sb.append(new String(os.toByteArray(), Constants.UTF_8));
        }
        return sb.toString();
    }

    /**
     * Buffers each entry in full and hands it to request.parseIs. It stops at the first entry
     * whose parse returns false and returns that false, or returns true when every entry parses or
     * there are none. Closing the zip stream at the end also closes the given stream.
     */
    public static boolean zipToSax(Request request, InputStream is) throws IOException, CustomRequestException {
        ZipInputStream zis = new ZipInputStream(is);

        boolean result = true;

        byte[] bytes = new byte[1024];
        int sz;
        while (result && zis.getNextEntry() != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            while ((sz = zis.read(bytes)) > 0) {
                os.write(bytes, 0, sz);
            }

            os.flush();
            zis.closeEntry();

            ByteArrayInputStream inputStream = new ByteArrayInputStream(os.toByteArray());
            result = request.parseIs(inputStream, null);

        }
        zis.close();
        return result;
    }
}
