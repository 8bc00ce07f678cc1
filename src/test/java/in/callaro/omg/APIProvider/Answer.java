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
    public void onSuccess(T obj) {
        calls.add("onSuccess");
        result = obj;
    }

    @Override
    public void onFailure(String str) {
        calls.add("onFailure");
        text = str;
    }

    @Override
    public void onConnectionFailure(String str) {
        calls.add("onConnectionFailure");
        text = str;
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
