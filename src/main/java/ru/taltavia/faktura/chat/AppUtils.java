/*
 * Static helpers shared by the app's screens and network layer. They cover the device-registration
 * parameters added to server requests, window-inset padding for views, analytics and crash
 * reporting, and local key, cipher, compression, text and amount-formatting routines. addAppInfo
 * relies on generate and KeyStoreClient for the public key it sends. createCipher picks getKeyM or
 * getKeyIcs by API level, and both name their key after the saved login through getKeyName, as the
 * stored IV is named through getKeyIvName, so keys and IV are kept per login. The public instance
 * field is the one piece of shared state. formatSum and reformatSumInput work as a pair on an
 * amount field, the second correcting the cursor by the shift the first returns.
 */
package ru.taltavia.faktura.chat;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yandex.metrica.YandexMetrica;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jcajce.provider.asymmetric.x509.CertificateFactory;
import org.bouncycastle.jcajce.util.BCJcaJceHelper;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.map.GoogleMapFragment;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.model.AdapterElement;
import ru.taltavia.faktura.jur.model.AdapterElementWithDate;
import ru.taltavia.faktura.jur.model.Debt;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.LoanInfo;
import ru.taltavia.faktura.jur.model.Product;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;
import ru.taltavia.faktura.jur.ui.fragment.ContactsFragment;
import ru.taltavia.faktura.jur.ui.fragment.ContactsPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.CoursesFragment;
import ru.taltavia.faktura.jur.ui.fragment.CoursesPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.DashboardFragment;
import ru.taltavia.faktura.jur.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.jur.ui.fragment.LoginFragment;
import ru.taltavia.faktura.jur.ui.fragment.MainPageFragment;
import ru.taltavia.faktura.jur.ui.fragment.NewDocumentFragment;
import ru.taltavia.faktura.jur.ui.fragment.OtherFragment;
import ru.taltavia.faktura.jur.ui.fragment.PaymentsTabFragment;
import ru.taltavia.faktura.jur.ui.fragment.PinCodeFragment;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.FileUtils;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.Constants;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.RequestManager;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.rangepicker.LogUtils;
import ru.taltavia.faktura.security.KeyStoreClient;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * Общий набор различных полезностей.
 */
public final class AppUtils {

    /**
     * Analytics sink used by logEvent and logPageEvent. While it is null, those methods skip it
     * and report only to the second service, which they call regardless.
     */
    public static FirebaseAnalytics instance;

    /**
     * Вставляет null-разделители между группами элементов с разными тегами.
     *
     * @param stubList     список элементов
     * @param firstElement элемент, с которым сравнивается первый элемент списка
     * @return список с разделителями или null, если элементов нет
     */
    public static <T extends AdapterElement> List<T> addAll(List<T> list, List<T> stubList, T firstElement) {
        // A null or empty source gives null rather than an empty list, so callers must check for
        // null before using the result.
        if (stubList == null || stubList.isEmpty()) return null;
        // Capacity is twice the source size because in the worst case every element is preceded by
        // its own separator.
        List<T> result = new ArrayList<>(stubList.size() * 2);
        for (T element : stubList) {
            // Null entries in the source are dropped, so that they cannot be taken for the null
            // separators this method inserts.
            if (element == null) continue;
            // The first kept element is compared with firstElement, later ones with the last entry
            // of result. A separator is only ever added right before an element, so that last
            // entry is never null here.
            T previousElement = result.size() == 0 ? firstElement : result.get(result.size() - 1);
            // разделитель
            if (previousElement == null || !element.equalByTag(previousElement)){
                result.add(null);
            }
            // данные
            result.add(element);
        }
        return result;
    }
    /**
     * Добавление в запрос идентификатора приложения и генерация публичного ключа приложения для шифрования.
     *
     * @param request Объект запроса на сервер.
     * @throws DataException Исключение с сообщением о невозможности получения данных или составления запроса на сервер.
     */
    public static void addAppInfo(Request request) throws DataException {
        // The context may be null here; each later use of it checks for null and falls back to an
        // empty or "unknown" value.
        Context appContext = CoreApp.getAppContext();
        // An empty instance id marks a device that is not yet registered. Only then is a key pair
        // generated and device identity sent; a registered device sends just its stored id.
        String instanceId = Session.getInstanceId();
        // Starts as an empty array. The push-key block below overwrites it, so the key from the
        // first branch is sent only if that block throws before assigning.
        byte[] clientKey = new byte[0];
        if (TextUtils.isEmpty(instanceId)) {

            try {
                // Creates a 2048-bit RSA pair under the alias that the next line reads back. The
                // file name and password matter only on the pre-M path of generate, which writes a
                // BKS file.
                generate(appContext, "app.key", "public", "12345", "RSA", 2048);
                PublicKey pKey = KeyStoreClient.getAppPublicKey("public");
                clientKey = pKey.getEncoded();
            } catch (Exception e) {
                // A failure is reported and turned into a DataException carrying a user-facing
                // string resource, which stops the parameter building at this point.
                recordException(e);
                throw new DataException(R.string.error_key_generation, e);
            }

            request.appendParameter("applicationId", "com.example.bankclient");
            request.appendParameter("applicationStage", "production");
            // Below API 26 the build serial is read directly. From API 26 to 28 it needs
            // READ_PHONE_STATE and otherwise falls back to "unknown". From API 29 on it is
            // "unknown" in every case.
            String deviceId = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q  ? Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? Build.SERIAL : ContextCompat.checkSelfPermission(
                    appContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ?
                    Build.getSerial() : "unknown" : "unknown";
            request.appendParameter("deviceId", deviceId);
        } else {
            request.appendParameter("instanceId", instanceId);
        }
        try {
            // Reuses the push key if the trust store already holds a certificate with a public key
            // for that alias. Otherwise a 4096-bit pair is generated under it and its public part
            // is read back.
            Certificate certificate = KeyStoreClient.getAppTrustStore("push_public").getCertificate("push_public");
            if (certificate == null || certificate.getPublicKey() == null) {
                generate(appContext, "app.key", "push_public", "12345", "RSA", 4096);
                clientKey = KeyStoreClient.getAppPublicKey("push_public").getEncoded();
            } else {
                clientKey = certificate.getPublicKey().getEncoded();
            }
        } catch (Exception e) {
            // Errors here are only reported; building continues with whatever clientKey already
            // holds, which is an empty key for a registered device.
            recordException(e);
        }

        request.appendParameter("publicKey", Base64.encodeToString(clientKey, Base64.NO_WRAP));
        request.appendParameter("applicationCode", FakturaApp.applicationCode);
        request.appendParameter("deviceType", "android");
        // Without a context, or when the secure setting is empty, the OS id is sent as "unknown".
        ContentResolver resolver = appContext == null ? null : appContext.getContentResolver();
        String osId = resolver != null ? Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) : "";
        request.appendParameter("osId", TextUtils.isEmpty(osId) ? "unknown" : osId);
        request.appendParameter("deviceName", Build.MODEL);
        request.appendParameter("osVersion", Build.VERSION.SDK_INT);
        request.appendParameter("vendor", Build.MANUFACTURER);
        request.appendParameter("model", Build.BOARD);
        String mac = "";
        try {
            // The MAC lookup is best effort: a missing manager or connection info leaves it empty,
            // and a SecurityException is only printed.
            WifiManager wifiManager = appContext != null ? (WifiManager) appContext.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE) : null;
            WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
            if (wifiInfo != null) mac = wifiInfo.getMacAddress();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        request.appendParameter("wifiMacAddress", mac);
        String imei = "unknown";
        // From API 29 the IMEI is not read and stays "unknown". Below that it starts empty and
        // takes the telephony value when the service is available and access is allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            imei = "";
            try {
                TelephonyManager telephonyManager = appContext != null ? (TelephonyManager) appContext
                        .getSystemService(Context.TELEPHONY_SERVICE) : null;
                if (telephonyManager != null) imei = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        request.appendParameter("imei", imei);
        boolean hasHceModule = false;
        try {
            PackageManager packageManager = appContext != null ? appContext.getPackageManager() : null;
            // Reports whether the device declares NFC host card emulation; any lack of access
            // counts as absent.
            if (packageManager != null && packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
                hasHceModule = true;
            }
        } catch (SecurityException e) {
            // нет доступа к сведениям о модуле, считаем его отсутствующим
        }
        request.appendParameter("hasHceModule", hasHceModule);
        // Определяем рутован ли телефон
        String[] paths = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
        boolean rooting = false;
        for (String path : paths) {
            if (new File(path + "su").exists()) {
                rooting = true;
                break;
            }
        }
        if (!rooting) {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                rooting = true;
            }
        }
        request.appendParameter("root", rooting);
    }

    /**
     * <p>Apply bottom inset</p>
     *
     * @param view View with unconsumed insets
     */
    public static void applyBottomInset(View view) {
        // Pads only the bottom by the navigation bar height; the sides keep their original
        // padding.
        applyInsets(view, false, true, false);
    }

    /**
     * Same as the single-argument form, optionally adding left and right navigation insets as
     * well.
     */
    public static void applyBottomInset(View view, boolean applySideInsets) {
        applyInsets(view, false, true, applySideInsets);
    }

    public static void applyInsets(View view, boolean applyTopInset, boolean applyBottomInset, boolean applySideInsets) {
        // The padding is captured once, before the listener is set, so each new inset dispatch
        // adds insets to the original padding instead of stacking on the previous result.
        Insets initialPadding = Insets.of(view.getPaddingLeft(),
                view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        ViewCompat.setOnApplyWindowInsetsListener(view, ((v, insets) -> {
            // Side and bottom insets come from the navigation bars, the top inset from the status
            // bar; flags that are off contribute zero.
            Insets navigationInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            int bottomInset = 0;

            if (applyBottomInset) {
                bottomInset = navigationInsets.bottom;
            }
            v.setPadding(initialPadding.left + (applySideInsets ? navigationInsets.left : 0),
                    initialPadding.top + (applyTopInset ? insets.getInsets(WindowInsetsCompat.Type.statusBars()).top : 0),
                    initialPadding.right + (applySideInsets ? navigationInsets.right : 0),
                    initialPadding.bottom + bottomInset);

            // Insets are returned unconsumed so that child views still receive them.
            return insets;
        }));
        // A pass is requested now if the view is attached, otherwise on first attach. The one-shot
        // listener removes itself, so later re-attachments do not trigger another request.
        if (view.isAttachedToWindow()) {
            view.requestApplyInsets();
        } else {
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    v.requestApplyInsets();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // no ops
                }
            });
        }
    }

    /**
     * <p>Apply top inset</p>
     *
     * @param view View with unconsumed insets
     */
    public static void applyTopInset(View view) {
        // Pads only the top by the status bar height.
        applyInsets(view, true, false, false);
    }

    /**
     * <p>Apply top and bottom inset</p>
     *
     * @param view View with unconsumed insets
     */
    public static void applyTopAndBottomInset(View view) {
        // Pads the top by the status bar and the bottom by the navigation bar, leaving the sides
        // unchanged.
        applyInsets(view, true, true, false);
    }

    /**
     * Проверяет, что строка не пуста и не содержит символов-разделителей.
     *
     * @param address проверяемая строка
     * @return true, если строка корректна; false в противном случае
     */
    public static boolean isValid(String address) {
        if (address == null || address.length() == 0)
            return false;
        // Any tab, space, quote, comma, slash, brace, parenthesis, colon, semicolon, angle
        // bracket, equals sign, question mark, at sign, square bracket or backslash rejects the
        // string. For example, "a b" fails on the space, while "a.b" passes.
        String invalids = "\t \",/{}():;<=>?@[\\]";
        int length = address.length();
        char c;
        for (int i = 0; i < length; i++) {
            c = address.charAt(i);
            if (invalids.indexOf(c) >= 0)
                return false;
        }
        return true;
    }

    public static void recordException(Throwable exception) {
        // Sends the throwable unfiltered to both crash reporters.
        YandexMetrica.reportError("exception", exception);
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    public static void logLastNetworkException(Request request, String errorMessage) {
        // Builds "url: <url> msg: <message>" and stores it under one fixed key in both reporters.
        // Each call replaces the previous value, so only the latest network error is kept.
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("url: ").append(request.url);
        messageBuilder.append(" msg: ").append(errorMessage);
        String message = messageBuilder.toString();
        FirebaseCrashlytics.getInstance().setCustomKey("last_network_exception", message);
        YandexMetrica.putErrorEnvironmentValue("last_network_exception", message);
    }

    public static void logLastCustomException(Request request, CustomRequestException exception) {
        // Builds one line from the request URL, the error code and the exception message, and
        // stores it under one fixed key in both reporters. Like the network variant, each call
        // replaces the previous value.
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("url: ").append(request.url);
        messageBuilder.append(" code: ").append(exception.errorCode);
        messageBuilder.append(" msg: ").append(exception.getMessage());
        if (exception.getMessage() != null) {
            messageBuilder.append(" with message")
                    .append(" \"").append(exception.getMessage()).append("\"");
        }
        String message = messageBuilder.toString();
        FirebaseCrashlytics.getInstance().setCustomKey("last_custom_exception", message);
        YandexMetrica.putErrorEnvironmentValue("last_custom_exception", message);
    }

    public static void logEvent(String event, Bundle params) {
        // The first reporter gets the raw bundle only when instance has been set. The second
        // always gets the converted map, which is null for an empty bundle.
        if (instance != null) {
            instance.logEvent(event, params);
        }
        YandexMetrica.reportEvent(event, bundleToMap(params));
    }

    public static ArrayMap<String, Object> bundleToMap(Bundle params) {
        // Returns null, not an empty map, for a null or empty bundle.
        if (params == null || params.isEmpty()) {
            return null;
        }
        Set<String> keySet = params.keySet();
        ArrayMap<String, Object> result = new ArrayMap<>(keySet.size());
        for (String key : keySet) {
            // Each key keeps its value exactly as Bundle.get returns it; nothing is converted to
            // strings.
            result.put(key, params.get(key));
        }
        return result;
    }

    public static void actionDial(Context context, CharSequence phoneNumber) {
        if (context == null) return;
        // The number is appended after "tel:" as given; ACTION_DIAL only prefills the dialer and
        // does not place a call.
        Intent intent = new Intent(Intent.ACTION_DIAL)
                .setData(Uri.parse("tel:" + phoneNumber));
        // Unlike actionView, this checks for a handler up front; when none exists, a toast is
        // shown instead of starting the activity.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.no_apps_for_dial, Toast.LENGTH_LONG).show();
        }
    }

    public static void actionView(Activity activity, String stringUrl) {
        if (activity != null && stringUrl != null) {
            if (!stringUrl.startsWith("http://") && !stringUrl.startsWith("https://")) {
                stringUrl = "http://" + stringUrl;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(stringUrl));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, R.string.no_app_for_send, Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void openShortcut(final BaseFragment fragment) {
        String shortcut = null;
        // The shortcut name comes from the fragment's action_key argument, which getFragmentById
        // writes for the login, PIN, new-document and other screens.
        Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            shortcut = arguments.getString("action_key");
        }
        // The cast requires the host to be MainActivity; with no activity or no shortcut, nothing
        // happens.
        MainActivity activity = (MainActivity) fragment.getActivity();
        if (activity == null || shortcut == null) {
            return;
        }
        // Each handled case clears activity.shortcut only when it names the same action, so a
        // different pending shortcut survives. Unknown names do nothing.
        switch (shortcut) {
            case "open_map":
                fragment.innerClick(GoogleMapFragment.newInstance());
                if ("open_map".equalsIgnoreCase(activity.shortcut)) {
                    activity.shortcut = null;
                }
                break;
            case "open_courses": {
                BaseFragment selectedFragment;
                // A logged-in user gets the full screen through innerClick; otherwise a popup
                // variant is pushed on the activity's back stack. Both carry the same page name
                // for analytics.
                if (AbstractSession.logged()) {
                    selectedFragment = new CoursesFragment();
                    selectedFragment.setPageNameExtra("exchange-rate-page", null);
                    fragment.innerClick(selectedFragment);
                } else {
                    selectedFragment = new CoursesPopupFragment();
                    selectedFragment.setPageNameExtra("exchange-rate-page", null);
                    activity.addPopupToBackStack(selectedFragment);
                }
                if ("open_courses".equalsIgnoreCase(activity.shortcut)) {
                    activity.shortcut = null;
                }
                break;
            }
            case "create_payment":
                // This case opens no screen here; it only clears a matching pending shortcut, and
                // only when the user is logged in.
                if (AbstractSession.logged()) {
                    if ("create_payment".equalsIgnoreCase(activity.shortcut)) {
                        activity.shortcut = null;
                    }
                }
                break;
            case "open_contacts": {
                if (AbstractSession.logged()) {
                    fragment.innerClick(ContactsFragment.newInstance());
                } else {
                    activity.addPopupToBackStack(ContactsPopupFragment.newInstance());
                }
                if ("open_contacts".equalsIgnoreCase(activity.shortcut)) {
                    activity.shortcut = null;
                }
                break;
            }
        }
    }

    public static void attachFragmentRequestListeners(final FragmentManager fragmentManager) {
        // Walks the fragment tree depth first. Only added BaseFragments are handled, and the walk
        // descends into child managers only when hasChildFragmentManager is set.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof BaseFragment && fragment.isAdded()) {
                if (fragment instanceof DataDroidFragment) {
                    DataDroidFragment dataDroidFragment = (DataDroidFragment) fragment;
                    if (dataDroidFragment.requestList != null) {
                        for (int i = 0; i < dataDroidFragment.requestList.size(); i++) {
                            Request request = dataDroidFragment.requestList.get(i);
                            // A request still present in the receiver map is in flight, so its
                            // listener is re-attached. Otherwise, unless it asked to return with
                            // an error, its cached result is delivered and the request is dropped
                            // from the list.
                            if (dataDroidFragment.mRequestManager.mRequestReceiverMap.containsKey(request)) {
                                dataDroidFragment.mRequestManager.addRequestListener(request.listener, request);
                            } else if (!request.returnWithError) {
                                // запрос уже выполнен: отдаём результат из кеша и убираем его из списка
                                RequestManager requestManager = dataDroidFragment.mRequestManager;
                                requestManager.processData(request.listener, request,
                                        requestManager.mMemoryCache.get(request));
                                // Stepping i back before the removal keeps it on the element that
                                // shifts into this slot, so no request is skipped.
                                i--;
                                dataDroidFragment.requestList.remove(request);
                            }
                        }
                    }
                }
                if (((BaseFragment) fragment).hasChildFragmentManager) {
                    attachFragmentRequestListeners(fragment.getChildFragmentManager());
                }
            }
        }
    }

    public static DataDroidFragment.ConfirmListener getConfirmListener(FragmentActivity activity) {
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // The fragment tagged "c" takes precedence over the one in the content frame. The
            // method returns null if neither implements ConfirmListener or if the activity is
            // null.
            Fragment fragment = fragmentManager.findFragmentByTag("c");
                if (fragment instanceof DataDroidFragment.ConfirmListener) {
                    return (DataDroidFragment.ConfirmListener) fragment;
                }
            fragment = fragmentManager.findFragmentById(R.id.content_frame);
            if (fragment instanceof DataDroidFragment.ConfirmListener) {
                return (DataDroidFragment.ConfirmListener) fragment;
            }
        }
        return null;
    }

    public static Fragment getCurrentFragment(FragmentManager fragmentManager) {
        // Returns whatever currently occupies the content frame, or null if it is empty.
        return fragmentManager.findFragmentById(R.id.content_frame);
    }

    public static Account getAccountById(List<Account> allAccounts, Long accountId) {
        // Linear search that returns the first match. A null id gives null, while the list itself
        // must not be null.
        if (accountId == null) return null;

        for (Account account : allAccounts) {
            if (account.persistentId == accountId) return account;
        }
        return null;
    }

    public static boolean isAccountRestricted(Product product,
                                               List<AccountRestriction> restrictedAccounts) {
        // Only Account products can be restricted; any other product, or a null restriction list,
        // counts as unrestricted.
        if (!(product instanceof Account)) return false;
        Account account = (Account) product;
        if (restrictedAccounts != null) {
            for (AccountRestriction restriction : restrictedAccounts) {
                if (restriction.accountId == account.persistentId) return true;
            }
        }
        return false;
    }

    public static <T extends Product> ArrayList<T> getProductsByIds(ArrayList<T> allProducts,
                                                              List<SelectItem> products) {
        // Any null or empty input gives a new empty list, never null.
        if (products == null || products.isEmpty() || allProducts == null || allProducts.isEmpty()) {
            return new ArrayList<>(0);
        }
        ArrayList<T> accounts = new ArrayList<>(allProducts.size());
        // The result follows the order of the selection, not of allProducts. Items with a null id
        // or no match are skipped, and an id selected twice yields its product twice.
        for (SelectItem active : products) {
            String id = active.id;
            if (id == null) continue;
            for (T allProduct : allProducts) {
                if (id.equals(allProduct.getProductId())) {
                    accounts.add(allProduct);
                    break;
                }
            }
        }
        return accounts;
    }

    public static BigDecimal getAllOverdue(LoanInfo loanInfo) {
        if (loanInfo == null) return null;

        Debt debt = loanInfo.mainDebt;
        if (debt == null) return null;

        // Missing parts count as zero, and the sum is returned only when it is non-zero, so null
        // means either no data or nothing overdue. For example, 100 principal with null interest
        // gives 100, while 0 and 0 give null; compareTo ignores scale, so 0.00 also gives null.
        BigDecimal overduePrincipalAmount = debt.overduePrincipalAmount;
        if (overduePrincipalAmount == null) overduePrincipalAmount = new BigDecimal(0);
        BigDecimal amountOfOverdueInterest = debt.amountOfOverdueInterest;
        if (amountOfOverdueInterest == null) amountOfOverdueInterest = new BigDecimal(0);
        BigDecimal allOverdue = overduePrincipalAmount.add(amountOfOverdueInterest);
        return allOverdue.compareTo(new BigDecimal(0)) != 0 ? allOverdue : null;
    }

    public static int transparent(int colorValue, float factor) {
        // Scales only the alpha channel and keeps the RGB values. For example, alpha 200 with
        // factor 0.5 gives 100, and the cast truncates fractional results toward zero.
        return Color.argb((int) (Color.alpha(colorValue) * factor),
                Color.red(colorValue), Color.green(colorValue), Color.blue(colorValue));
    }

    public static void viewDocument(FragmentActivity activity, Uri uri, String path) {
        if (activity != null && uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The MIME type is taken from the path, while the data comes from the uri. The
            // read-permission flag lets the receiving viewer open a content uri it could not
            // otherwise access.
            String mime = FileUtils.getMimeType(path);
            intent.setDataAndType(uri, mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, R.string.no_app_for_send, Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void logPageEvent(Fragment fragment) {
        // Reads page_name and page_name_extra from the fragment's arguments; a fragment without
        // arguments logs nothing.
        Bundle arguments = fragment.getArguments();
        if (arguments != null) {
            String pageName = arguments.getString("page_name");
            String pageNameExtra = arguments.getString("page_name_extra");
            logPageEvent(pageName, pageNameExtra);
        }
    }

    public static void logPageEvent(String pageName, String pageNameExtra) {
        // Without a page name, nothing is logged to either reporter.
        if (pageName == null || pageName.isEmpty()) return;

        Bundle params = new Bundle();
        params.putString("page_name", pageName);

        if (pageNameExtra != null && !pageNameExtra.isEmpty()) {
            params.putString("page_name_extra", pageNameExtra);
        }

        // The second reporter receives the page name as the key and the extra, possibly null, as
        // its value. The first reporter instead gets fixed keys, and the extra is sent only when
        // it is non-empty.
        Bundle metricaParams = new Bundle();
        metricaParams.putString(pageName, pageNameExtra);
        if (instance != null) {
            instance.logEvent("page", params);
        }
        YandexMetrica.reportEvent("page", bundleToMap(metricaParams));
    }

    public static <T extends AdapterElementWithDate> String getDate(List<T> debtBookList, int i) {
        // Returns the date of the element after position i, so i + 1 must be a valid index holding
        // a non-null element.
        return debtBookList.get(i + 1).getDate();
    }

    public static <T extends AdapterElement> boolean isElement( List<T> list, int index) {
        // False at separator positions, which addAll marks with null.
        return list.get(index) != null;
    }

    public static void logFeedbackEvent(String eventName, boolean first) {
        Bundle params = new Bundle();
        // ShowNumber is 1 for the first showing and 2 for any later one.
        params.putInt("ShowNumber", first ? 1 : 2);
        logEvent(eventName, params);
    }

    public static Fragment getFragmentById(int menuItemId, boolean forceReload, String shortcut) {
        // Preload is requested when a reload is forced or a shortcut is pending. Only the payments
        // and new-document screens use this flag; the dashboard and main page set it to true in
        // every case.
        boolean needPreload = forceReload || !TextUtils.isEmpty(shortcut);
        switch (menuItemId) {
            // Item 0 is the entry screen: PIN entry when a saved login exists and the PIN flag is
            // set, otherwise the login form. Both get the shortcut under action_key, where
            // openShortcut reads it.
            case 0: {
                SharedPreferences prefs = FakturaApp.getPrefs();
                Fragment selectedFragment;
                String key = "has_user_pin_code?";
                if (prefs.contains("fragment_login") &&
                        prefs.getBoolean(key, false)) {
                    selectedFragment = new PinCodeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("action_key", shortcut);
                    selectedFragment.setArguments(bundle);
                } else {
                    selectedFragment = new LoginFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("action_key", shortcut);
                    selectedFragment.setArguments(bundle);
                }
                return selectedFragment;
            }
            case R.id.menu_dashboard: {
                BaseFragment selectedFragment = new DashboardFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("NEED_PRELOAD", true);
                selectedFragment.setArguments(bundle);
                selectedFragment.setPageNameExtra("main-page", null);
                return selectedFragment;
            }
            case R.id.menu_payments: {
                // The shortcut is read as a filter state name, and the tab is that state's index
                // in tabOrder. When it names no state there, including a null shortcut, the first
                // tab is selected.
                Filter.State state = Filter.State.getByName(shortcut);
                PaymentsTabFragment selectedFragment = new PaymentsTabFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("NEED_PRELOAD", needPreload);
                int tab = 0;
                Filter.State[] tabOrder = PaymentsTabFragment.tabOrder;
                for (int i = 0; i < tabOrder.length; i++) {
                    if (tabOrder[i].equals(state)) {
                        tab = i;
                        break;
                    }
                }
                bundle.putInt("SELECTED_TAB", tab);
                selectedFragment.setArguments(bundle);
                return selectedFragment;
            }
            case R.id.menu_main_page: {
                long accountId = -1L;
                try {
                    // A numeric shortcut is taken as an account id, and the page is asked to load
                    // that account with cache enabled. Anything else, including null or the value
                    // -1 itself, leaves -1 and opens the page without an account.
                    accountId = Long.parseLong(shortcut);
                } catch (NumberFormatException e) {
                    // shortcut не содержит идентификатор счёта
                }
                BaseFragment selectedFragment = new MainPageFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("NEED_PRELOAD", true);
                if (accountId != -1L) {
                    bundle.putLong("json/getAccount", accountId);
                    bundle.putBoolean("CACHE_ENABLED", true);
                }

                selectedFragment.setArguments(bundle);
                selectedFragment.setPageNameExtra("statement-page", null);
                return selectedFragment;
            }
            case R.id.menu_new_document: {
                BaseFragment selectedFragment = new NewDocumentFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("NEED_PRELOAD", needPreload);
                bundle.putString("action_key", shortcut);
                selectedFragment.setArguments(bundle);
                selectedFragment.setPageNameExtra("create-document-page", null);
                return selectedFragment;
            }
            case R.id.menu_other: {
                OtherFragment selectedFragment = new OtherFragment();
                Bundle bundle = new Bundle();
                bundle.putString("action_key", shortcut);
                selectedFragment.setArguments(bundle);
                return selectedFragment;
            }
            default:
                // Unknown menu ids give null, so callers must handle a missing fragment.
                return null;
        }
    }

    public static SecretKey getKeyIcs(char[] keyStorePassword) throws IOException, KeyStoreException, CertificateException, NoSuchAlgorithmException, UnrecoverableEntryException {
        // Pre-M path: the AES key lives in a password-protected BKS file in private app storage,
        // and an empty store is started when the file does not exist yet.
        KeyStore keyStore = KeyStore.getInstance("BKS");
        Context appContext = CoreApp.getAppContext();
        File keyInFile = appContext.getFileStreamPath("bksn_");
        if (keyInFile != null && keyInFile.exists()) {
            try (InputStream keyIn = appContext.openFileInput("bksn_")) {
                keyStore.load(keyIn, keyStorePassword);
            }
        } else {
            keyStore.load(null, keyStorePassword);
        }
        String keyName = getKeyName();
        KeyStore.ProtectionParameter protectionParam = new KeyStore.PasswordProtection(keyStorePassword);
        // The entry is looked up by the per-login name. When it is missing, a new 128-bit AES key
        // is generated and added, and the whole store is written back to the same file.
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(keyName, protectionParam);
        SecretKey secretKey = (secretKeyEntry != null) ? secretKeyEntry.getSecretKey() : null;
        if (secretKey == null) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
            keyGenerator.init(128, new SecureRandom());
            secretKey = keyGenerator.generateKey();
            keyStore.setEntry(keyName,
                    new KeyStore.SecretKeyEntry(secretKey),
                    protectionParam);
            try (FileOutputStream keyOut = appContext.openFileOutput("bksn_", Context.MODE_PRIVATE)) {
                keyStore.store(keyOut, keyStorePassword);
            }
        }
        return secretKey;
    }

    public static String getKeyName() {
        // Keys depend on the saved login, so a different saved login resolves to a different key
        // and IV name.
        return "kn_" + LoginFragment.getSavedLogin();
    }

    /**
     * Получение ключа шифрования из AndroidKeyStore; при отсутствии ключ создаётся.
     *
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static SecretKey getKeyM() throws KeyStoreException, InvalidAlgorithmParameterException, CertificateException, NoSuchAlgorithmException, UnrecoverableKeyException, IOException, NoSuchProviderException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore needs no stream or password, so loading with null just opens it.
        keyStore.load(null, null);
        String keyName = getKeyName();
        SecretKey secretKey = (SecretKey) keyStore.getKey(keyName, null);
        // When the key is absent, a 128-bit AES key limited to CBC with PKCS7 padding is created
        // inside the store and then read back. These settings must stay in step with the
        // transformation createCipher requests.
        if (secretKey == null) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setKeySize(128).build());
            keyGenerator.generateKey();
            secretKey = (SecretKey) keyStore.getKey(keyName, null);
        }
        return secretKey;
    }

    public static String getKeyIvName() {
        // Names the preference entry that holds the IV for the current saved login.
        return "kiv_" + LoginFragment.getSavedLogin();
    }

    public static Cipher createCipher(int opmode, char[] keyStorePassword) {
        SecretKey secretKey = null;
        try {
            // From API 23 the key comes from AndroidKeyStore; older devices use the BKS file key,
            // which is the only path that uses the password.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                secretKey = getKeyM();
            else secretKey = getKeyIcs(keyStorePassword);
        }
        catch (IOException |
                CertificateException |
                NoSuchAlgorithmException |
                NoSuchProviderException |
                KeyStoreException |
                UnrecoverableEntryException |
                InvalidAlgorithmParameterException e) {
            // ключ недоступен, шифр не создаётся
        }
        // Any key failure leaves secretKey null, and the method then returns null, as it also does
        // when the cipher cannot be set up. Callers must therefore handle a null cipher.
        if (secretKey != null) {
            try {
                Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
                String keyIvName = getKeyIvName();
                // For encryption the cipher picks a fresh IV, which is saved under the per-login
                // IV name. Decryption reads that saved IV back, so only the IV of the latest
                // encryption is available to any later decryption.
                if (opmode == Cipher.ENCRYPT_MODE) {
                    cipher.init(opmode, secretKey);
                    String encodedIv = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT);
                    FakturaApp.getKeysPrefs().edit().putString(keyIvName, encodedIv).apply();
                } else {
                    String mEnIv = FakturaApp.getKeysPrefs().getString(keyIvName, "");
                    byte[] encrypIv = Base64.decode(mEnIv, Base64.DEFAULT);
                    IvParameterSpec param = new IvParameterSpec(encrypIv);
                    cipher.init(opmode, secretKey, param);
                }
                return cipher;
            } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | InvalidAlgorithmParameterException e) {
                // шифр недоступен
            }
        }
        return null;
    }

    /**
     * Получение строки из массива байт; данные в формате GZIP предварительно распаковываются.
     *
     * @param bytes    исходные данные
     * @param dataSize количество используемых байт
     * @return строка или null, если данных нет
     * @throws IOException ошибка чтения данных
     */
    public static String decompress(byte[] bytes, int dataSize) throws IOException {
        // Empty input gives null; otherwise at least two bytes are needed for the magic check.
        if (bytes.length == 0) return null;

        // GZIP data is recognised by its two magic bytes, low byte first; anything else is decoded
        // directly as UTF-8.
        if (bytes[0] == (byte) GZIPInputStream.GZIP_MAGIC && bytes[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8)) {
            StringBuilder plainBuilder = new StringBuilder();
            // Only the first dataSize bytes are used, so the array may be larger than the data it
            // holds.
            GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(bytes, 0, dataSize));
            BufferedReader plainReader = new BufferedReader(new InputStreamReader(gzipInputStream, Constants.UTF_8));
            for (; ; ) {
                // Lines are joined without their line breaks, so newlines in the compressed text
                // do not appear in the result, unlike in convertStreamToString.
                String line = plainReader.readLine();
                if (line == null) break;

                plainBuilder.append(line);
            }

            plainReader.close();
            gzipInputStream.close();

            return plainBuilder.toString();
        } else return new String(bytes, 0, dataSize, Constants.UTF_8);
    }

    /**
     * Подставляет символы строки вместо знаков '#' в шаблоне.
     *
     * @param text    Подставляемая строка.
     * @param mask    Шаблон.
     * @param acronym Если true, символы строки, не вошедшие в шаблон, дописываются в конец.
     * @return String Преобразованая строка.
     */
    public static String mask(String text, String mask, boolean acronym) {
        // Null or empty text is returned unchanged, without looking at the mask.
        if (TextUtils.isEmpty(text)) return text;

        StringBuilder builder = new StringBuilder();
        int maskIndex = 0;
        int textIndex = 0;

        // textIndex walks the mask and maskIndex walks the text, and the loop stops when either
        // runs out. For example, text "1234" with mask "##-##" gives "12-34", while text "12"
        // gives "12" without the dash.
        while (textIndex < mask.length() && maskIndex < text.length()) {
            char currentMarker = mask.charAt(textIndex);
            if (currentMarker == '#') {
                builder.append(text.charAt(maskIndex));
                maskIndex++;
            } else builder.append(currentMarker);

            textIndex++;
        }

        // With acronym set, text beyond the mask's '#' slots is appended unformatted. For example,
        // text "123456" with mask "##-##" gives "12-3456", and without acronym it gives "12-34".
        if (acronym) {
            while (maskIndex < text.length()) {
                builder.append(text.charAt(maskIndex));
                maskIndex++;
            }
        }

        return builder.toString();
    }

    public static String joinWith(String separator, String... parts) {
        // Null or empty parts are skipped without leaving doubled separators. For example,
        // joinWith(", ", "a", "", "b") gives "a, b".
        if (parts == null || parts.length == 0) return "";

        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) continue;
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(part);
        }
        return builder.toString();
    }

    public static Charset getCharset(HttpURLConnection connection) {
        if (connection.getContentType() != null) {
            // Takes everything after "charset=" in the Content-Type as the name. For example,
            // "text/html; charset=windows-1251" yields windows-1251. Charset.forName throws for
            // names it does not know, and without a charset the method falls back to UTF-8.
            int indexOfCharset = connection.getContentType().indexOf("charset=");
            if (indexOfCharset > 0) {
                String charsetName = connection.getContentType().substring(indexOfCharset + 8); // 8 charset length
                LogUtils.i("NetworkConnectionImpl", String.format("Charset = \"%s\". Processing content with Reader", charsetName));
                return Charset.forName(charsetName);
            }
        }
        LogUtils.i("NetworkConnectionImpl", "Unable to detect encoding or raw data. Processing content with InputStream");
        return Constants.UTF_8;
    }

    public static String convertStreamToString(InputStream inputStream, Charset charSet) throws IOException {
        BufferedReader reader = null;
        String response;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream, charSet));
            StringBuilder sb = new StringBuilder();

            String line;
            // Each line gets a trailing newline, including the last one, so any non-empty input
            // ends with a newline, and empty input gives an empty string.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            response = sb.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }
            inputStream.close();
        }
        return response;
    }

    public static byte[] compress(String str) throws IOException {
        // Null or empty input gives null rather than an empty archive.
        if (str == null || str.length() == 0) return null;

        ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes(Constants.UTF_8));
        gzip.flush();
        // Closing the GZIP stream writes its trailer, so the bytes are read out only after close.
        gzip.close();

        byte[] resultBytes = out.toByteArray();
        out.close();
        return resultBytes;
    }

    /**
     * Преобразует переданное значение расстояния в метрах к удобочитаемому формату
     *
     * @param meterString обозначение метров
     * @param kmString    обозначение километров
     * @param m           значение в метрах
     * @return для значений <1000 - в метрах, для значений между 1000 и 10000 - в км и метрах,
     *         для значений >=10000 - в целых км
     */
    public static String formatDist(String meterString, String kmString, double m) {
        // For example, 950.7 gives "950 m", 2350 gives "2 km 350 m", and 12500 gives "12 km",
        // using the given unit strings. Fractions are truncated, and negative values take the
        // first branch.
        if (m < 1000.0) return (int) m + " " + meterString;
        if (m < 10000.0) return (int) (m / 1000.0) + " " + kmString + " " + (int) (m % 1000.0) + " " + meterString;
        return (int) (m / 1000.0) + " " + kmString;
    }

    /**
     * Форматирует сумму в текстовом поле: разделяет разряды пробелами и обрабатывает дробную часть.
     *
     * @param field          текстовое поле
     * @param fractionMode   0 - дробная часть как есть, 1 - дополнять нулями, 2 - убирать концевые нули
     * @param fractionDigits количество знаков после точки
     * @return смещение курсора после форматирования
     */
    public static int formatSum(TextView field, int fractionMode, int fractionDigits) {
        String text = field.getText().toString();
        String fraction = "";
        String digits = text.replace(" ", "");
        // Spaces from earlier formatting are stripped first. Text that is empty after that returns
        // 0 and leaves the field untouched.
        if (digits.length() == 0) {
            return 0;
        }
        int cursorShift = 0;
        if (fractionMode != 0) {
            // убираем ведущие нули
            while (digits.startsWith("0") && digits.length() != 1 && !digits.startsWith(".", 1)) {
                digits = digits.subSequence(1, digits.length()).toString();
                cursorShift--;
            }
        }
        int pointIndex = digits.indexOf(".");
        // The integer part is everything before the point, cut to at most 14 digits.
        StringBuilder builder = new StringBuilder(digits.subSequence(0, Math.min(14, pointIndex == -1 ? digits.length() : pointIndex)));
        // The first group holds length mod 3 digits, or 3 when that is 0. A space follows it, and
        // then one after every further 3 digits, which is every 4 characters once spaces are in.
        // For example, "1234567" gets spaces at 1 and then 5, giving "1 234 567" with a shift of
        // +2.
        int spacePosition = builder.length() % 3;
        if (spacePosition == 0) {
            spacePosition = 3;
        }
        // разделяем разряды пробелами
        for (; spacePosition < builder.length(); spacePosition += 4) {
            builder.insert(spacePosition, " ");
            cursorShift++;
        }
        // An empty integer part, as in ".5", becomes "0" when fractions are allowed, and this
        // counts as one more character of shift.
        if (fractionDigits > 0 && builder.length() == 0) {
            builder.append("0");
            cursorShift++;
        }
        // The fraction is at most fractionDigits characters after the point; extra typed digits
        // are dropped.
        if (pointIndex > -1 && fractionDigits > 0) {
            pointIndex++;
            fraction = digits.subSequence(pointIndex, Math.min(pointIndex + fractionDigits, digits.length())).toString();
        }
        // Mode 2 strips trailing zeros, possibly all of them, so "12.50" gives "12.5" and "12.00"
        // gives "12". Mode 1 pads with zeros, so "12.5" with two digits gives "12.50".
        if (fractionMode == 2) {
            while (fraction.endsWith("0")) {
                fraction = fraction.subSequence(0, fraction.length() - 1).toString();
            }
        } else if (fractionMode == 1) {
            for (int length = fraction.length(); length < fractionDigits; length++) {
                fraction = fraction.concat("0");
            }
        }
        // The point is written when a fraction remains, or in mode 0 when the input had a point
        // even with nothing after it, so "12." typed in mode 0 keeps its point.
        if (fraction.length() > 0 || fractionMode == 0 && fractionDigits > 0 && pointIndex > -1) {
            builder.append(".");
            builder.append(fraction);
        }
        field.setText(builder);
        // The shift counts inserted spaces and an added leading 0, minus removed leading zeros. It
        // is measured against the space-free text, not the field's previous content.
        return cursorShift;
    }

    /**
     * Форматирует вводимую сумму и восстанавливает положение курсора.
     *
     * @param field           поле ввода
     * @param fractionDigits  количество знаков после точки
     * @param shiftCorrection поправка смещения курсора
     */
    public static void reformatSumInput(EditText field, int fractionDigits, int shiftCorrection) {
        Editable text = field.getText();
        int selectionEnd = field.getSelectionEnd();
        int length = text.length();
        if (selectionEnd >= 1) {
            // A point typed with more than fractionDigits characters after the cursor is removed;
            // for example, with two fraction digits, three or more characters after it trigger the
            // removal.
            int pointPosition = selectionEnd - 1;
            // лишняя точка перед курсором удаляется
            if (text.charAt(pointPosition) == '.' && selectionEnd < length - fractionDigits) {
                text.delete(pointPosition, selectionEnd);
                selectionEnd--;
            }
        }
        // The cursor moves by the spaces formatSum added or removed, minus shiftCorrection, and is
        // clamped to the text. A cursor at the point beyond 18 is pulled to 18, the length of 14
        // digits with their 4 spaces.
        int shift = formatSum(field, 0, fractionDigits) - shiftCorrection;
        // Mode 0 is used while typing, so leading zeros and a trailing point stay as entered. The
        // shift therefore reflects only spaces and a possibly added leading 0.
        field.setSelection(Math.max(0,
                Math.min((selectionEnd == text.toString().indexOf(".") && selectionEnd > 18 ? 18 : selectionEnd) + shift,
                        field.length())));
    }

    public static void generate(Context context, String saveFileName, String keyAlias, String keyPass, String algorithm, int keySize) throws
            KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, NoSuchProviderException, InvalidKeyException, SignatureException, InvalidAlgorithmParameterException {
        // From API 23 the pair is created inside AndroidKeyStore for encryption and decryption
        // with PKCS#1 padding. On this path nothing is written to saveFileName, and keyPass is not
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            //Load the keystore
            keyStore.load(null);
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm, "AndroidKeyStore");
            int purposes = KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT;
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                    keyAlias,
                    purposes)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setKeySize(keySize)
                    .build();
            keyPairGenerator.initialize(spec);
            keyPairGenerator.generateKeyPair();
        } else {
            // Older devices build a self-signed certificate by hand around a software key pair,
            // because a key store entry for a private key needs a certificate chain.
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(null, null);
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm);
            keyPairGenerator.initialize(keySize);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();

            // The serial is 64 random bits, and this constructor never yields a negative value, so
            // only a zero draw can fail the positive-serial check below.
            BigInteger certSerial = new BigInteger(64, new Random());

            Calendar calendar = Calendar.getInstance();
            Date today = new Date();
            calendar.setTime(today);
            // The validity period starts now and ends 50 calendar years later.
            calendar.add(Calendar.YEAR, 50);
            Date expire = calendar.getTime();

            new BCJcaJceHelper();
            CertificateFactory certificateFactory = new CertificateFactory();

            // create the certificate
            // ---------------------
            DERTaggedObject versionTagged = new DERTaggedObject(true, 0, new ASN1Integer(2));
            Hashtable ext = new Hashtable();
            Vector order = new Vector();

            Extensions extensions = null;
            if (!order.isEmpty()){
                X509Extensions extby = new X509Extensions(order, ext);
                extensions = Extensions.getInstance(extby);
            }
            if (certSerial.compareTo(BigInteger.ZERO) <= 0) {
                throw new IllegalArgumentException("serial number must be a positive integer");
            } else {
                ASN1Integer serialNumber = new ASN1Integer(certSerial);
                ASN1Encodable issuer;
                // Issuer and subject are built from the same DN string, which together with
                // signing by the pair's own private key makes the certificate self-signed.
                X500Principal principal = new X500Principal("CN=Example-MS-LOCAL");
                try {
                    issuer = X500Name.getInstance(new X509Principal(principal.getEncoded()));
                } catch (IOException e) {
                    throw new IllegalArgumentException("can't process principal: " + e.toString());
                }
                ASN1Encodable subject;
                X500Principal principalT = new X500Principal("CN=Example-MS-LOCAL");
                try {
                    subject = X500Name.getInstance((new X509Principal(principalT.getEncoded())).toASN1Primitive());
                } catch (IOException e) {
                    throw new IllegalArgumentException("can't process principal: " + e.toString());
                }
                Time startDate = new Time(today);
                Time endDate = new Time(expire);
                // create the public key structure
                SubjectPublicKeyInfo subjectPublicKeyInfo;
                try {
                    // PublicKey.getEncoded already returns a DER SubjectPublicKeyInfo, so it is
                    // parsed as it is rather than rebuilt from the key parameters.
                    subjectPublicKeyInfo = SubjectPublicKeyInfo.getInstance((new ASN1InputStream(keyPair.getPublic().getEncoded())).readObject());
                } catch (Exception e) {
                    throw new IllegalArgumentException("unable to process key - " + e.toString());
                }
                // The signature algorithm id (OID and parameters) is looked up by name; the same name
                // is passed to Signature below, so both must change together.
                ASN1ObjectIdentifier sigOID;
                AlgorithmIdentifier sigAlgId;
                try {
                    sigAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA1WithRSA");
                    sigOID = sigAlgId.getAlgorithm();
                } catch (Exception e) {
                    throw new IllegalArgumentException("Unknown signature type requested: " + "SHA1WithRSA");
                }
                // set up the private key
                PrivateKey key = keyPair.getPrivate();
                boolean altNamePresentAndCritical = false;
                DERBitString bitStr = null;
                if (!order.isEmpty() && extensions != null) {
                    Extension ext2 = extensions.getExtension(Extension.subjectAlternativeName);
                    if (ext2 != null && ext2.isCritical()) altNamePresentAndCritical = true;
                }
                if (issuer == null || subject == null && !altNamePresentAndCritical || subjectPublicKeyInfo == null)
                    throw new IllegalStateException("not all mandatory fields set in V3 TBScertificate generator");
                // The fields follow the order the X.509 TBSCertificate sequence defines: version,
                // serial, signature algorithm, issuer, validity, subject, public key and then
                // optional extensions. TBSCertificate.getInstance parses them by position, so the
                // order must not change.
                ASN1EncodableVector v = new ASN1EncodableVector();
                // The integer 2 inside explicit tag 0 encodes X.509 version 3.
                v.add(versionTagged);
                v.add(serialNumber);
                v.add(sigAlgId);
                v.add(issuer);
                ASN1EncodableVector validity = new ASN1EncodableVector();
                validity.add(startDate);
                validity.add(endDate);
                DERSequence validityD = new DERSequence(validity);
                v.add(validityD);
                if (subject != null)  v.add(subject);
                else v.add(new DERSequence());
                v.add(subjectPublicKeyInfo);
                if (extensions != null) {
                    DERTaggedObject extP = new DERTaggedObject(true, 3, extensions);
                    v.add(extP);
                }

                TBSCertificate tbsCert = TBSCertificate.getInstance(new DERSequence(v));
                byte[] signature;
                try {
                    if (sigOID == null) throw new IllegalStateException("no signature algorithm specified");
                    Signature sig = Signature.getInstance("SHA1WithRSA");
                    // The new pair's own private key signs the DER encoding of the TBS part.
                    sig.initSign(key);
                    sig.update(tbsCert.getEncoded("DER"));
                    signature = sig.sign();
                } catch (IOException e) {
                    throw new CertificateEncodingException("exception encoding TBS cert", e);
                }
                X509Certificate cert;
                try {
                    // The certificate is the sequence of the TBS part, the same algorithm id and
                    // the signature as a bit string; it is then parsed back through the factory to
                    // get an X509Certificate object.
                    ASN1EncodableVector v2 = new ASN1EncodableVector();
                    v2.add(tbsCert);
                    v2.add(sigAlgId);
                    bitStr = new DERBitString(signature);
                    v2.add(bitStr);
                    cert = (X509Certificate) certificateFactory.engineGenerateCertificate(new ByteArrayInputStream((new DERSequence(v2)).getEncoded("DER")));
                } catch (Exception e) {
                    throw new CertificateEncodingException("exception producing certificate object", e);
                }
                // The private key is stored under keyAlias with its one-certificate chain and
                // protected by keyPass. Because the store starts empty on each call, the file
                // written next holds only this alias and replaces any earlier file of the same
                // name.
                keyStore.setKeyEntry(keyAlias, keyPair.getPrivate(), keyPass.toCharArray(),
                        new X509Certificate[]{cert});
                String path = context.getFilesDir().getAbsolutePath() + File.separator + saveFileName;
                File saveFile = new File(path);
                try (FileOutputStream saveOut = new FileOutputStream(saveFile)) {
                    keyStore.store(saveOut, keyPass.toCharArray());
                }
            }
        }
    }
}
