package in.callaro.omg.APIProvider;

/**
 * Results of the web calls. An implementation must accept null strings.
 */
public interface VolleyCallback<T> {
    void onSuccess(T response);

    /**
     * message is null when the input was rejected or the response was empty.
     */
    void onFailure(String message);

    /**
     * Called only when the call found no connectivity.
     */
    void onConnectionFailure(String message);
}
