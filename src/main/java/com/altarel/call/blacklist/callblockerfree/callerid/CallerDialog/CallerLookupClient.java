/*
 * Looks up a phone number against two HTTP services in turn and reports the outcome to a
 * ResultListener. startLookup stores the context and sends the whosthat request. That callback
 * reports a hit when the response status code is "0" and the first data entry has a non-empty
 * title. Otherwise it sends the truesearch request, whose callback reports a hit on a non-empty
 * "name" and an error in every other case. Prefix, number and position travel through each
 * callback so the listener can match answers to requests. setResultListener must come before any
 * response arrives, because the callbacks call the listener directly.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.CallerDialog;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import java.util.concurrent.Executors;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallerLookupClient {

    /**
     * These source labels are passed to onResult so the listener knows which service's body format
     * to parse.
     */
    public String whosthatSource = "whosthat";
    public String truesearchSource = "truesearch";
    private CallerLookupClient.ResultListener resultListener;
    private Context context;

    public CallerLookupClient() {
        super();
    }

    /**
     * Returns an empty string until startLookup has set a context; after that it returns the
     * stored country code.
     */
    private String getStoredCountryCode() {
        return this.context != null?PreferenceManager.getCountryCode():"";
    }

    public void startLookup(Context context, String storedPrefix, String phoneNumberWithoutPrefix, int position) {
        this.context = context;
        Log.d("APIRESPONCE", "APIRESPONCE STARTING API CALLING  Number :- " + phoneNumberWithoutPrefix);
        this.requestWhosthat(storedPrefix, phoneNumberWithoutPrefix, position);
    }

    public void setResultListener(CallerLookupClient.ResultListener resultListener) {
        this.resultListener = resultListener;
    }


    public void requestWhosthat(String storedPrefix, String phoneNumberWithoutPrefix, int position) {
        String url;
        Log.d("APIRESPONCE", "APIRESPONCE CALL WHOSTHAT API " + phoneNumberWithoutPrefix);

        // A null or empty prefix is replaced by the stored country code. For example, stored code
        // "44" with number "7700900123" gives "447700900123" as the looked-up value.
        if (storedPrefix == null || storedPrefix.equalsIgnoreCase("") ) {
            storedPrefix = getStoredCountryCode();
        }

        // The base address can be overridden by a system property. Prefix and number are joined
        // and passed through Uri.encode before being spliced into the query.
        url = System.getProperty("callerid.whosthat.url", "https://redirector.whosthat.mobi") + "/whosthat/batchsearch?la=en&telid=&&e164=%2B008055550100-%2B"
                + Uri.encode(storedPrefix + phoneNumberWithoutPrefix) + "&lalo=0.0%3A0.0&station=YOUR_STATION_ID&ts=1501306302471&env=YOUR_DEVICE_ID-58-WIFI-25-Pixel-404-24--YOUR_INSTALL_ID-fe80%3A%3Aeca8%3A3dff%3Afe94%3A8de2%2525dummy0-32072-YOUR_STATION_ID-1&form=numbertracker.callerid";

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is 120000 ms, which is two minutes.
        client.setTimeout(120000);
        // The URL is sent exactly as built, since its query is already escaped by hand and by
        // Uri.encode.
        client.setURLEncodingEnabled(false);
        // Each request builds its own client and its own cached thread pool.
        client.setThreadPool(Executors.newCachedThreadPool());
        // The callback receives the prefix after the fallback above, so a truesearch retry uses
        // the same resolved prefix.
        WhosthatCallback w = new WhosthatCallback(storedPrefix, phoneNumberWithoutPrefix, position);
        client.get(url, w);

    }

    /**
     * Called from WhosthatCallback as the second lookup. It applies the same prefix fallback and
     * client settings as requestWhosthat.
     */
    public void requestTruesearch(String storedPrefix, String phoneNumberWithoutPrefix, int position) {
        Log.d("APIRESPONCE", "APIRESPONCE CALL WHOSTHAT API " + phoneNumberWithoutPrefix);
        if (storedPrefix == null || storedPrefix.equalsIgnoreCase("")) {
            storedPrefix = getStoredCountryCode();
        }
        String truesearchUrl = System.getProperty("callerid.truesearch.url", "https://truesearch.example") + "/?no=" + Uri.encode(storedPrefix + phoneNumberWithoutPrefix);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(120000);
        client.setURLEncodingEnabled(false);
        client.setThreadPool(Executors.newCachedThreadPool());
        TruesearchCallback t = new TruesearchCallback(storedPrefix, phoneNumberWithoutPrefix, position);
        client.get(truesearchUrl, t);
    }

    /**
     * onResult hands over the raw status, headers and body with the source label, leaving parsing
     * to the listener. onError passes a message and the request's identifiers.
     */
    public interface ResultListener {
        public void onResult(int status, Header[] headers, byte[] body, String prefix, String number, int position, String source);
        public void onError(String error, int position, String prefix, String number);
    }

    /**
     * Handles the truesearch reply. Because nothing falls back after this callback, every path
     * ends in onResult or onError.
     */
    public class TruesearchCallback extends AsyncHttpResponseHandler {
        String prefix = "";
        String number = "";
        int requestId = 0;
        public TruesearchCallback(String prefix, String number, int position) {
            this.prefix = prefix;
            this.number = number;
            this.requestId = position;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try{
                String respponce = new String(responseBody);
                JSONObject obj = new JSONObject(respponce);
                Log.d("APIRESPONCE", "truesearch API RESPONCE " + respponce);
                // getString throws if "name" is absent, and the catch below turns that into
                // onError as well.
                if (!obj.getString("name").equalsIgnoreCase("")) {
                    resultListener.onResult(statusCode, headers, responseBody, prefix, number, requestId, truesearchSource);
                    return;
                }
                resultListener.onError("no data found", requestId, prefix, number);
            }catch (Exception e){
                e.printStackTrace();
                resultListener.onError("no data found", requestId, prefix, number);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            try{
                resultListener.onError("no data found", requestId, prefix , number);

            }catch (Exception exception){
                exception.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Handles the whosthat reply and carries the request's prefix, number and position into any
     * truesearch retry.
     */
    public class WhosthatCallback extends AsyncHttpResponseHandler {
        String prefix = "";
        String number = "";
        int requestId = 0;
        public WhosthatCallback(String prefix, String number, int position) {
            this.prefix = prefix;
            this.number = number;
            this.requestId = position;
        }

        // Any miss or error here falls back to the truesearch lookup
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try{
                String respponce = new String(responseBody);
                Log.d("APIRESPONCE", "CALL WHOSTHAT API RESPONCE " + respponce);
                JSONObject obj = new JSONObject(respponce);
                JSONObject status = obj.getJSONObject("status");
                // getString converts a numeric JSON code to text, so both 0 and "0" count as
                // success.
                if (status.getString("code").equalsIgnoreCase("0")) {
                    JSONArray data = obj.getJSONArray("data");
                    // Only the first entry is inspected. An empty array throws, and the catch
                    // sends the request to truesearch.
                    JSONObject object = data.getJSONObject(0);
                    // The value is discarded, but a missing "number" key throws and so also leads
                    // to the truesearch fallback.
                    object.getString("number");
                    String title = object.getString("title");
                    if (!title.equalsIgnoreCase("")) {
                        resultListener.onResult(statusCode, headers, responseBody, prefix, this.number, requestId, whosthatSource);
                        return;
                    }
                    requestTruesearch(prefix, this.number, requestId);
                } else {
                    requestTruesearch(prefix, this.number, requestId);
                }

            }catch (Exception e){
                requestTruesearch(prefix, this.number, requestId);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            try{
                requestTruesearch(prefix, this.number, requestId);

            }catch (Exception exception){
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }
}
