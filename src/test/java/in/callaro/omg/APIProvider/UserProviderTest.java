package in.callaro.omg.APIProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import in.callaro.omg.ModelSchema.User;
import in.callaro.omg.ModelSchema.ValidationDetails;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The calls' checks that answer before anything is sent; no web service runs here. */
@RunWith(RobolectricTestRunner.class)
public class UserProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void connectivityIsCheckedFirst() {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Answer<User> offline = new Answer<>();
        UserProvider.login(context, "1", "7", offline);
        assertEquals(List.of("onConnectionFailure"), offline.calls);

        // updateScoreResource checks no connectivity: its empty path is still a rejected input.
        Answer<ValidationDetails> upload = new Answer<>();
        UserProvider.updateScoreResource(context, "", "101", "7", "P", upload);
        assertEquals(List.of("onFailure"), upload.calls);

        // A null context is not taken for an offline device: no callback fires at all.
        Answer<User> noContext = new Answer<>();
        UserProvider.login(null, "1", "7", noContext);
        assertEquals(List.of(), noContext.calls);
    }

    @Test
    public void emptyIdsAndPathsAreRejected() {
        Answer<User> login = new Answer<>();
        UserProvider.login(context, "1", "", login);
        Answer<User> score = new Answer<>();
        UserProvider.getScore(context, "", score);
        Answer<ValidationDetails> validation = new Answer<>();
        UserProvider.fetchUserValidation(context, "", "7", validation);
        Answer<User> update = new Answer<>();
        UserProvider.updateScore(context, "101", "", "G", update);
        Answer<ValidationDetails> facility = new Answer<>();
        UserProvider.updateFacility(context, "", "101", "7", "1", 12.9716, 77.5946, facility);
        Answer<ValidationDetails> resource = new Answer<>();
        UserProvider.updateScoreResource(context, "", "101", "7", "V", resource);

        for (Answer<?> answer : List.of(login, score, validation, update, facility, resource)) {
            assertEquals(List.of("onFailure"), answer.calls);
            assertNull(answer.text);
        }
    }

    @Test
    public void anUnreadableFileFailsTheUpload() throws InterruptedException {
        Answer<ValidationDetails> answer = new Answer<>();
        UserProvider.updateScoreResource(context, "/no/such/goal.mp4", "101", "7", "V", answer);
        assertEquals(List.of("onFailure"), answer.await().calls);
        assertTrue(answer.text.contains("FileNotFoundException"));

        // A photo that can't be read fails before anything is sent, not with the empty request's reply.
        Answer<ValidationDetails> photo = new Answer<>();
        UserProvider.updateScoreResource(context, "/no/such/goal.jpg", "101", "7", "P", photo);
        Answer<ValidationDetails> facility = new Answer<>();
        UserProvider.updateFacility(context, "/no/such/facility.jpg", "101", "7", "1", 12.9716, 77.5946, facility);
        for (Answer<?> failed : List.of(photo.await(), facility.await())) {
            assertEquals(List.of("onFailure"), failed.calls);
            assertTrue(failed.text, failed.text.contains("FileNotFoundException"));
        }
    }

    @Test
    public void repliesAreParsedWithGson() {
        GsonRequest<User> request = new GsonRequest<>(Request.Method.GET, "http://localhost/", User.class, null, null,
                response -> { }, error -> { });

        Response<User> parsed = request.parseNetworkResponse(new NetworkResponse(
                "{\"success\":true,\"data\":[{\"FullName\":\"Asha Rao\",\"IsLoggedIn\":true}]}".getBytes(StandardCharsets.UTF_8)));
        assertTrue(parsed.result.success);
        assertEquals("Asha Rao", parsed.result.data.get(0).fullName);

        // An empty reply parses to null, which the calls answer as onFailure(null).
        assertNull(request.parseNetworkResponse(new NetworkResponse(new byte[0])).result);
        assertTrue(request.parseNetworkResponse(new NetworkResponse("<html>".getBytes(StandardCharsets.UTF_8))).error
                instanceof ParseError);
    }
}
