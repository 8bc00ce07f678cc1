package in.callaro.omg.APIProvider;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * GRQ.java - The shared request queue of the calls, made once on the application context.
 */
public class GRQ {

    private static GRQ instance;

    private final RequestQueue requestQueue;

    private GRQ(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized GRQ getInstance(Context context) {
        if (instance == null) {
            instance = new GRQ(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
