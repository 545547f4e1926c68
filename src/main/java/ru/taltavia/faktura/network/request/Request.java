/*
 * Describes one web-service call as a URL, an HTTP method, flag bits and an ordered list of
 * name/value parameters, and can be passed between components as a Parcelable. The properties int
 * packs content-type bits (mask 0x1111_0000) with action bits (mask 0x1111) that RequestService
 * checks to decide whether preprocess runs before the network call. Parameters added through
 * appendParameter are serialized by parametersToString, either as form data or as multipart parts.
 * They are compared by equalsParameters, which ignores reqId. The parse, parseIs, preprocess and
 * isContentTypeJson hooks return null or false here.
 */
package ru.taltavia.faktura.network.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.utils.CoreApp;
import ru.taltavia.faktura.utils.FileInfo;

public abstract class Request implements Parcelable {
    public static final boolean START_WITH_TESTING_URL;
    public static final String TEST_URL;
    public static final String PROD_URL;
    public static final Random RANDOM = new SecureRandom();
    /**
     * Shared by all requests and not final; the URL is concatenated in the constructor, so only
     * requests built after a change use the new value.
     */
    public static String baseUrl;
    public ArrayList<Parameter> parameters = new ArrayList<>();
    public RequestListener listener;
    public int reqId;
    public int properties = 0;
    public boolean appendSession;
    public String url;
    public NetworkConnection.Method method;
    public boolean isCacheDataEnabled;
    public boolean returnWithError = false;
    public FileInfo file;
    public String confirmDialogMessage;
    public Bundle bundle;

    public static final String WS_PROTOCOL_VERSION;

    static {
        // Runs when the class loads, so the CoreApp context must already be available before any
        // Request is touched; the URLs and protocol version come from string resources.
        Context context = CoreApp.getAppContext();
        WS_PROTOCOL_VERSION = context.getString(R.string.wsProtocolVersion);
        PROD_URL = context.getString(R.string.prodUrl);
        TEST_URL = context.getString(R.string.testUrl);
        // baseUrl starts as the serviceUrl resource, and START_WITH_TESTING_URL is true only when
        // that resource equals testUrl.
        START_WITH_TESTING_URL = TEST_URL.equals(baseUrl = context.getString(R.string.serviceUrl));
    }

    public Request(String url) {
        this.url = url;
        method = NetworkConnection.Method.GET;
    }

    public static boolean isSslValidationEnabled() {
        // Returns true only while baseUrl equals PROD_URL; the test URL or any other URL gives
        // false.
        return PROD_URL.equals(baseUrl);
    }

    public void addActions(final int actions) {
        // Example: properties 0x1000_0001 with actions 0x0010 becomes 0x1000_0000, then
        // 0x1000_0010, so earlier action bits are dropped and content-type bits are kept.
        properties &= 0x1111_0000; // keep only the content type bits
        properties |= actions;
    }

    /**
     * Appends a String parameter.
     */
    public void appendParameter(final String key, String value) {
        // A null or empty key or value is skipped without error, so nothing with an empty name or
        // value is stored through this method.
        if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
            parameters.add(new Parameter(key, value));
        }
    }

    public void appendParameter(final String key, final long value) {
        appendParameter(key, Long.toString(value));
    }

    public void appendParameter(final String key, final Long value) {
        if (value == null) {
            return;
        }
        appendParameter(key, Long.toString(value));
    }

    public void appendParameter(final String key, final boolean value) {
        appendParameter(key, String.valueOf(value));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Request)) {
            return false;
        }
        Request otherR = (Request) o;
        return url.equals(otherR.url) && (method == otherR.method) && equalsParameters(otherR);
    }

    public boolean equalsParameters(Request otherR) {
        // The sizes include reqId, so both lists must have the same number of entries. Then each
        // non-reqId pair of this list must be present in the other, in any position. contains
        // tests presence only, so repeated pairs are not counted.
        if (parameters.size() != otherR.parameters.size()) {
            return false;
        }

        for (Parameter param : parameters) {
            if (!"reqId".equals(param.name)) {
                if (!otherR.parameters.contains(param)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the content type bits of the properties.
     */
    public int getContentType() {
        return properties & 0x1111_0000;
    }

    /**
     * Parses String result of operation.
     */
    public Bundle parse(final String result) throws JSONException, CustomRequestException, DataException {
        return null;
    }

    /**
     * Parses InputStream result of operation.
     *
     * @return true if parses successfully, false instead
     */
    public boolean parseIs(final InputStream is, final Bundle state) throws CustomRequestException {
        return false;
    }

    public boolean isContentTypeJson() {
        return false;
    }

    public String getParameterValue(final String parameterName) {
        for (Parameter param : parameters) {
            if (param.name.equals(parameterName)) {
                return param.value;
            }
        }
        return null;
    }

    public boolean hasParameters() {
        return !parameters.isEmpty();
    }

    @Override
    public int hashCode() {
        // Uses only url, which equal requests always share, so the equals/hashCode contract holds.
        return url.hashCode();
    }

    /**
     * RequestService.syncCall calls this when action bits are set; a null return lets the network
     * call go ahead, while a Bundle replaces it.
     */
    public Bundle preprocess() throws DataException, ConnectionException, CustomRequestException {
        return null;
    }

    public String parametersToString() throws IOException {
        if (parameters == null || parameters.isEmpty()) {
            return "";
        }
        // multipart form data content type
        boolean multiPart = getContentType() == 0x1000_0000;
        StringBuilder sb = new StringBuilder();
        for (Parameter param : parameters) {
            // Names and values are URL-encoded as UTF-8 in both formats, so a space becomes '+'.
            String name = URLEncoder.encode(param.name, "UTF-8");
            String value = URLEncoder.encode(param.value, "UTF-8");
            if (multiPart) {
                sb.append("--******\r\n");
                sb.append("Content-Disposition: form-data; name=\"");
                sb.append(name);
                sb.append("\"");

                sb.append("\r\n");
                sb.append("Content-Type: text/plain; charset=UTF-8");

                sb.append("\r\n");
                sb.append("\r\n");
                sb.append(value);

                sb.append("\r\n");
            } else {
                // Example: appver=1.0 and locale=ru give "appver=1.0&locale=ru&", with a trailing
                // ampersand.
                sb.append(name).append("=").append(value).append("&");
            }
        }
        return sb.toString();
    }

    public void setParametersFromNewRequest(Request newRequest) {
        // Takes the other request's list object itself, so later additions through either request
        // show in both.
        parameters = newRequest.parameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; booleans are written as 1 or
        // 0, and listener is not written, so an unparcelled request has a null listener.
        dest.writeInt(this.reqId);
        dest.writeInt(this.properties);
        dest.writeInt(this.appendSession ? 1 : 0);
        dest.writeString(this.url);
        dest.writeSerializable(this.method);
        dest.writeInt(this.isCacheDataEnabled ? 1 : 0);
        dest.writeInt(this.returnWithError ? 1 : 0);
        dest.writeString(this.confirmDialogMessage);
        dest.writeParcelable(this.bundle, flags);
        dest.writeTypedList(parameters);
        dest.writeParcelable(this.file, flags);
    }

    public Request(Parcel in) {
        this.reqId = in.readInt();
        this.properties = in.readInt();
        this.appendSession = in.readInt() == 1;
        this.url = in.readString();
        this.method = (NetworkConnection.Method) in.readSerializable();
        this.isCacheDataEnabled = in.readInt() == 1;
        this.returnWithError = in.readInt() == 1;
        this.confirmDialogMessage = in.readString();
        this.bundle = in.readParcelable(Bundle.class.getClassLoader());
        // Fills the empty list created by the field initializer, which runs before this body.
        in.readTypedList(parameters, Parameter.CREATOR);
        this.file = in.readParcelable(FileInfo.class.getClassLoader());
    }

    /**
     * Creates empty request with the given method.
     * Adds parameter appver and, unless the content type is multipart, locale and a generated reqId.
     *
     * @param relativeUrl path relative to base url and protocol version
     */
    public Request(String relativeUrl, NetworkConnection.Method methodType) {
        // Example: baseUrl "A/", version "v1/" and "login" give "A/v1/login"; no separators are
        // added.
        this.url = baseUrl + WS_PROTOCOL_VERSION + relativeUrl;
        this.method = methodType;
        this.appendSession = true;
        appendParameter("appver", CoreApp.versionName);
        if (getContentType() != 0x1000_0000) {
            final String locale = CoreApp.isRu ? "ru" : "en";
            appendParameter("locale", locale);
            // reqId lies in 0..99998 and is skipped by equalsParameters, so two otherwise
            // identical requests still compare equal.
            reqId = RANDOM.nextInt(99999);
            appendParameter("reqId", reqId);
        }
    }
}
