/*
 * Sends one JSON request to a fixed URL through the shared RequestQueueHolder queue. Callers set
 * the success and error listeners first, because each send copies the current listener fields into
 * the new request. Both send methods add JSON headers and the caller's tag, pick a short or long
 * retry policy, and enqueue the request. Logging happens only when BuildFlags.debugLog is set.
 */
package app.network;

import android.content.Context;
import android.util.Log;

import app.config.BuildFlags;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyRequestSender {

    /**
     * The arguments are a 500 ms initial timeout, one retry and a backoff multiplier of 1.0.
     */
    private static final DefaultRetryPolicy shortRetryPolicy = new DefaultRetryPolicy(500,
            1,
            1.0f);
    /**
     * The long policy uses the same retry settings with a 10000 ms initial timeout.
     */
    private static final DefaultRetryPolicy longRetryPolicy = new DefaultRetryPolicy(10000,
            1,
            1.0f);

    private String url;

    private Response.ErrorListener errorListener;

    private Response.Listener listener;

    public VolleyRequestSender(String url){
        this.url = url;
    }

    public void logError(VolleyError error){
        if(BuildFlags.debugLog) {
            // The status code is logged as 0 when the error has no network response, for example
            // when no reply arrived.
            String logMessage = "response Error: " + ((error.networkResponse!=null)?error.networkResponse.statusCode:0) + " " + error.toString();
            Log.d("cityidentityVolley", logMessage);
        }
    }

    public void logResponse(JSONObject response) {
        if(BuildFlags.debugLog) {
            Log.d("cityidentityVolley","response: " + response.toString());
        }
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setListener(Response.Listener listener) {
        this.listener = listener;
    }

    public void sendRequest(int method, final JSONObject params, Context context, String tag, boolean shortRequest) {
        if(BuildFlags.debugLog) {
            String str = "";
            // Only GET, POST and PUT get a label, so any other method logs an empty one.
            switch (method) {
                case Request.Method.GET:
                    str = "GET";
                    break;
                case Request.Method.POST:
                    str = "POST";
                    break;
                case Request.Method.PUT:
                    str = "PUT";
                    break;
            }
            Log.d("cityidentityVolley", "M: " + str + " URL: " + url);
            if (params != null)
                Log.d("cityidentityVolley", "Enviando: " + params.toString());
        }

        // A null params sends no JSON body. The override replaces the request headers with JSON
        // Content-Type and Accept.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method, url, params, this.listener, this.errorListener) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept","application/json");
                return headers;
            }


        };

                // The tag is what RequestQueueHolder.cancelRequests matches on.
                jsonObjectRequest.setTag(tag);

        jsonObjectRequest.setRetryPolicy(shortRequest ? VolleyRequestSender.shortRetryPolicy : VolleyRequestSender.longRetryPolicy);

        RequestQueueHolder.getInstance(context).addRequest(jsonObjectRequest);
    }

    public void sendGetRequest(Context context, String tag, boolean shortRequest) {
        if(BuildFlags.debugLog) {
            Log.d("cityidentityVolley", "M: GET URL: " + url);
        }

        // This is the same construction as sendRequest with GET fixed and no body.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, this.listener, this.errorListener) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                return headers;
            }

        };

        jsonObjectRequest.setTag(tag);

        jsonObjectRequest.setRetryPolicy(shortRequest ? VolleyRequestSender.shortRetryPolicy : VolleyRequestSender.longRetryPolicy);

        RequestQueueHolder.getInstance(context).addRequest(jsonObjectRequest);
    }

}
