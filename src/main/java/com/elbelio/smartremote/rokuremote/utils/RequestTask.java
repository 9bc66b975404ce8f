/*
 * Runs one HTTP request with OkHttp and reports back through a RequestCallback. onPreExecute shows
 * the progress view and notifies the callback. doInBackground builds the request from the
 * callback's body and headers, sends it, and passes a non-empty body to onResponse. It leaves its
 * outcome in the fields succeeded, errorMessage and responseCode. onPostExecute reads those
 * fields, hides the progress view and calls onSuccess or onError. The fields carry state between
 * the phases, so they must be read only after doInBackground returns.
 */
package com.elbelio.smartremote.rokuremote.utils;

import android.content.Context;
import android.view.View;

import com.elbelio.smartremote.rokuremote.R;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;

public class RequestTask extends BackgroundTask<Object, Object> {

    RequestBody params;
    HashMap<String, String> headers;
    /**
     * Stays empty when the URL check fails, so onError then gets an empty message.
     */
    String errorMessage = "";
    /**
     * Stays -1 unless a network response arrives; then it holds that status code for onError.
     */
    int responseCode = -1;
    private final Context context;
    private final String url;
    private final int requestCode;
    private final View progressView;
    private final RequestCallback callback;
    /**
     * 1 means the body reached onResponse, 0 means failure; as an int field it starts at 0.
     */
    private int succeeded;
    /**
     * onPostExecute does nothing once this reference has been cleared.
     */
    private WeakReference<Context> contextRef;

    public RequestTask(Context context, int requestCode, String requestUrl, View progressView,
                       RequestCallback callback) {
        this.context = context;
        this.requestCode = requestCode;
        this.url = requestUrl;
        this.progressView = progressView;
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
        Logger.log("MyAsyncClass", "MyAsyncClass: requestUrl" + requestUrl);
    }

    @Override
    public Object doInBackground(Object... args) {

        // A URL that is null or lacks "http" skips the request entirely; succeeded stays 0, and
        // onPostExecute calls onError("", -1).
        if (url != null && url.contains("http")) {
            if (null != callback) {
                params = callback.getParams();
            }
            if (null != callback) {
                headers = callback.getHeaders();
            }

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);

            // Request code 11111 sends the callback's body with the request
            if (this.requestCode == 11111) {
                // The body comes from callback.getParams; every other request code sends a GET.
                requestBuilder.post(params);
            } else {
                requestBuilder.get();
            }

            try {
                Logger.log("MyAsyncClass", "doInBackground: requestBody" + requestBuilder.toString());
            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("MyAsyncClass", "doInBackground: catch " + e.getMessage());
            }

            // Null values are skipped, and header() replaces any earlier value under the same
            // name.
            if (headers != null) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    if (value != null) {
                        requestBuilder.header(key, value);
                    }
                }
            }

            Request request = requestBuilder.build();

            // The specs are offered in order: a TLS 1.2 spec with six ECDHE AEAD suites, then
            // MODERN_TLS, then CLEARTEXT, which OkHttp needs before it will send plain http URLs.
            List<ConnectionSpec> specList = new ArrayList<>();

            ConnectionSpec spec_1_2 = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .supportsTlsExtensions(true)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();
            specList.add(spec_1_2);
            specList.addAll(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT));

            try {

                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                // Hostname checks are delegated to the platform default verifier;
                                // the override only adds logging.
                                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                                Logger.log("MyAsyncClass", "verify: " + hostname);
                                return hv.verify(hostname, session);
                            }
                        }).connectionSpecs(specList).connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(3, TimeUnit.MINUTES)
                        .writeTimeout(3, TimeUnit.MINUTES);

                OkHttpClient client = builder.build();
                Response response = client.newCall(request).execute();

                // A missing network response or body counts as failure with the unknown-error
                // message.
                if (response.networkResponse() != null && response.body() != null) {
                    int statusCode = response.networkResponse().code();
                    responseCode = statusCode;
                    Logger.log("response_status", String.valueOf(statusCode));

                    // 401 is handled like 200: its body is read and passed to onResponse.
                    if (statusCode == 200 || statusCode == 401) {
                        String res = response.body().string();

                        if (!res.equalsIgnoreCase("")) {
                            Logger.log("response_res", res);
                            if (callback != null) {
                                callback.onResponse(res);
                                // Set only after onResponse returns, so a JSONException from it
                                // lands in the catch with succeeded at 0.
                                succeeded = 1;
                            } else {
                                succeeded = 0;
                                // With no callback, the body is read but the run is a failure;
                                // connected Wi-Fi picks the server-error text, otherwise the
                                // no-connection text.
                                errorMessage = Logger.isWifiConnected(context) ? context.getString(R.string.str_error_internal_server_error)
                                        : context.getString(R.string.str_error_no_internet_connection);
                            }
                        } else {
                            succeeded = 0;
                            errorMessage = Logger.isWifiConnected(context) ? context.getString(R.string.str_error_unknown) : context.getString(R.string.str_error_no_internet_connection);
                        }
                    } else {
                        // Example: a 500 response with Wi-Fi connected gives responseCode 500 and
                        // the internal-server-error message.
                        response.close();
                        succeeded = 0;
                        errorMessage = Logger.isWifiConnected(context) ? context.getString(R.string.str_error_internal_server_error)
                                : context.getString(R.string.str_error_no_internet_connection);
                    }
                } else {
                    succeeded = 0;
                    errorMessage = Logger.isWifiConnected(context) ? context.getString(R.string.str_error_unknown) : context.getString(R.string.str_error_no_internet_connection);
                }
            } catch (Exception e) {
                succeeded = 0;
                e.printStackTrace();
                Logger.log("response_eeeee", String.valueOf(e));
                errorMessage = Logger.isWifiConnected(context) ?
                        context.getString(R.string.str_error_internal_server_error) :
                        context.getString(R.string.str_error_no_internet_connection);
            }
        }

        // The return value carries no result; onPostExecute uses only the fields set above.
        return -1;
    }

    @Override
    public void onPostExecute(Object result) {
        super.onPostExecute(result);

        // When the context reference is cleared, neither the progress view nor the callback is
        // touched.
        if (contextRef.get() != null) {

            if (null != progressView) {
                progressView.setVisibility(View.GONE);
            }
            if (null != callback) {
                // Only an outcome of 1 counts as success; 0 passes the stored message and status
                // to onError.
                if (succeeded == 1) {
                    callback.onSuccess();
                } else {
                    if (succeeded == 0) {
                        callback.onError(errorMessage, responseCode);
                    } else {
                        errorMessage = context.getString(R.string.str_error_unknown);
                        callback.onError(errorMessage, responseCode);
                    }
                }

            }
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        if (null != progressView) {
            // Shown here and hidden in onPostExecute, but only when the context reference is still
            // set.
            progressView.setVisibility(View.VISIBLE);
        }
        if (null != callback) {
            callback.onPreExecute();
        }
    }

    public interface RequestCallback {

        void onSuccess();

        void onError(String error, int responseCode);

        /**
         * Called inside doInBackground with the raw body, before onSuccess; a thrown JSONException
         * turns the run into an error.
         */
        void onResponse(String response) throws JSONException;

        void onPreExecute();

        HashMap<String, String> getHeaders();

        /**
         * Used as the POST body when the request code is 11111, and ignored for GET requests.
         */
        RequestBody getParams();
    }

}
