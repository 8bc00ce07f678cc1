package in.callaro.omg.APIProvider;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** A screen's callback: records each answer, idling the main looper until one comes. */
class Answer<T> implements VolleyCallback<T> {

    final List<String> calls = new ArrayList<>();
    T result;
    String text;

    @Override
    public void onSuccess(T response) {
        calls.add("onSuccess");
        result = response;
    }

    @Override
    public void onFailure(String message) {
        calls.add("onFailure");
        text = message;
    }

    @Override
    public void onConnectionFailure(String message) {
        calls.add("onConnectionFailure");
        text = message;
    }

    Answer<T> await() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return this;
    }
}
