/*
 * Lazily creates and shares one Volley RequestQueue. VolleyRequestSender adds requests to it, and
 * callers cancel them by tag.
 */
package app.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public class RequestQueueHolder {

        private static RequestQueueHolder instance;

        private final RequestQueue requestQueue;

        private RequestQueueHolder(Context context) {
            requestQueue = Volley.newRequestQueue(context);
        }

        /**
         * This is synchronized so concurrent first calls build only one queue. Only the first
         * caller's application context is used and later contexts are ignored.
         */
        public static synchronized RequestQueueHolder getInstance(Context context) {
            if (instance == null) {
                instance = new RequestQueueHolder(context.getApplicationContext());
            }
            return instance;
        }

        void addRequest(JsonObjectRequest req) {
            requestQueue.add(req);
        }

        /**
         * This cancels queued or in-flight requests carrying this tag, as set by
         * VolleyRequestSender.
         */
        public void cancelRequests(String tag) {
            if (requestQueue != null) {
                requestQueue.cancelAll(tag);
            }
        }
}
