/*
 * Runs one HTTP request on an AsyncTask and reports the result through a RequestListener. The
 * listener supplies the body and headers on the worker thread, and the request code picks POST
 * (11111) or GET (any other code). A body from a 200 or 401 status goes to onResponse on the
 * worker thread. onPostExecute then calls onSuccess or onError on the main thread, chosen by the
 * outcome field that doInBackground sets. Each instance runs once, since an AsyncTask cannot be
 * executed twice.
 */
package app.pdfconvert;

import android.content.Context;
import android.os.AsyncTask;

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

public class HttpRequestTask extends AsyncTask<Void, Void, Integer> {
    private final Context context;

    private final int requestCode;
    private final String url;
    private final RequestListener listener;
    /**
     * Result of doInBackground: -1 when no request was made, 1 when onResponse got a body, and 0
     * on any error; onPostExecute branches on it.
     */
    private int outcome = -1;
    /**
     * Filled from the listener in doInBackground just before the request is built.
     */
    HashMap<String, String> headers;
    RequestBody requestBody;
    String errorMessage = "";
    /**
     * Status code of the network response; it stays -1 when none arrived and is passed to onError
     * as it stands.
     */
    int httpStatus = -1;
    /**
     * onPostExecute calls the listener only while this still resolves to the context.
     */
    private WeakReference<Context> contextRef;


    /**
     * Only stores its arguments and logs the URL; nothing runs until execute or executeOnExecutor
     * is called.
     */
    public HttpRequestTask(Context context, int requestCode, String url, RequestListener listener) {

        this.context = context;
        this.requestCode = requestCode;
        this.url = url;
        this.listener = listener;
        contextRef = new WeakReference<>(context);
        DebugLog.log("MyAsyncClass", "MyAsyncClass: " + "requestUrl" + url);

    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // A URL without "http" skips everything and leaves outcome at -1, so onPostExecute reports
        // the no-response message.
        if (url != null && url.contains("http")) {
            if (listener != null)
                requestBody = listener.getRequestBody();

            if (listener != null)
                headers = listener.getHeaders();

            Request.Builder builderReq = new Request.Builder();

            builderReq.url(url);
            // Example: RemoteConverter's upload passes 11111 and posts its multipart body, while
            // its status poll passes 11011 and is sent as GET with the listener's null body
            // unused.
            if (requestCode == 11111) {
                builderReq.post(requestBody);
            }else{

                builderReq.get();
            }

            try {
                DebugLog.log("MyAsyncClass", "doInBackground: " + "requestBody" + builderReq.toString());
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log("MyAsyncClass", "doInBackground: catch " + e.getMessage());
            }


            // Header entries with a null value are skipped rather than sent.
            if (headers != null) {
                for (String key : headers.keySet()) {
                    String headerValue = headers.get(key);
                    if (headerValue != null) {
                        builderReq.header(key, headerValue);
                    }
                }
            }
            Request request = builderReq.build();

            // The first spec limits TLS to versions 1.0 to 1.2 and six ECDHE suites. MODERN_TLS
            // follows as another option, and CLEARTEXT lets plain http URLs connect.
            List<ConnectionSpec> specs = new ArrayList<>();
            specs.add(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .supportsTlsExtensions(true)
                    .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build());
            specs.addAll(Arrays.asList(
                    ConnectionSpec.MODERN_TLS,
                    ConnectionSpec.CLEARTEXT));
            try {

                // A new client is built for each task: connecting waits up to 5 seconds, and reads
                // and writes up to 3 minutes each.
                OkHttpClient httpClient = new OkHttpClient.Builder()
                        .hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                            }
                        })
                        .connectionSpecs(specs)
                        .connectTimeout(5, TimeUnit.SECONDS)
                        .readTimeout(3, TimeUnit.MINUTES)
                        .writeTimeout(3, TimeUnit.MINUTES).build();

                Response response = httpClient.newCall(request).execute();
                // networkResponse is null when the answer came without a network round trip, and
                // that case counts as no response.
                if (response.networkResponse() != null && response.body() != null) {
                    httpStatus = response.networkResponse().code();

                    // A 401 body is handled like a 200 one: if non-empty, it reaches onResponse
                    // and the task ends in onSuccess.
                    if (httpStatus == 200 || httpStatus == 401) {
                        // string() reads the whole body into memory and closes the response.
                        String json = response.body().string();


                        if (!json.equalsIgnoreCase("")) {
                            if (listener != null) {
                                // Runs on the worker thread, before onPostExecute calls onSuccess
                                // on the main thread.
                                listener.onResponse(json);
                                outcome = 1;

                            } else {
                                outcome = 0;
                                errorMessage = context.getString(StringResIds.errorMessageResId);

                            }
                        } else {
                            outcome = 0;
                            errorMessage = context.getString(StringResIds.noResponseMessageResId);

                        }

                    } else {
                        response.close();
                        outcome = 0;
                        errorMessage = context.getString(StringResIds.errorMessageResId);
                    }


                } else {
                    outcome = 0;
                    errorMessage = context.getString(StringResIds.noResponseMessageResId);

                }

            } catch (Exception ex) {
                outcome = 0;
                ex.printStackTrace();
                errorMessage = context.getString(StringResIds.errorMessageResId);
            }


        }
        // The returned value is always -1; onPostExecute ignores it and reads outcome instead.
        return -1;
    }

    @Override
    public void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (outcome == 1) {
            if (contextRef.get() != null) {

                if (listener != null) {
                    listener.onSuccess();
                }

            }
        } else if (outcome == 0) {
            if (contextRef.get() != null) {

                if (listener != null) {
                    listener.onError(errorMessage, httpStatus);
                }
            }

        } else {
            // Outcome -1 means no request was sent, so the no-response message is reported with
            // httpStatus still at -1.
            if (contextRef.get() != null) {

                    if (listener != null) {
                        errorMessage = context.getString(StringResIds.noResponseMessageResId);
                        listener.onError(errorMessage, httpStatus);
                    }
            }

        }

    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // onStart runs on the main thread before doInBackground begins.
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Call order per task: onStart on the main thread; then getRequestBody, getHeaders and, on a
     * usable body, onResponse on the worker thread; then one of onSuccess or onError on the main
     * thread.
     */
    public interface RequestListener {
        void onStart();

        void onResponse(String response);

        void onSuccess();

        void onError(String error, int responseCode);

        HashMap<String, String> getHeaders();

        RequestBody getRequestBody();
    }
}
