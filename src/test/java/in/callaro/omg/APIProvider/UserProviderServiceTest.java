package in.callaro.omg.APIProvider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.android.volley.NetworkDispatcher;
import com.sun.net.httpserver.HttpServer;

import in.callaro.omg.ModelSchema.User;
import in.callaro.omg.ModelSchema.ValidationDetails;
import in.callaro.omg.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.OmgWebService;

/**
 * Each job as a screen calls it, against the web service stand-in at base_url. The stand-in
 * keeps its state across the tests, so each test reads what it changed itself.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProviderServiceTest {

    private static HttpServer server;

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startService() throws Exception {
        if (server == null) {
            int port = Uri.parse(context.getString(R.string.base_url)).getPort();
            server = new OmgWebService(Path.of("stubs/webservice/omg-data.txt")).start(port);
        }
    }

    @AfterClass
    public static void stopService() {
        server.stop(0);
    }

    private User.Users signIn(String facilityID, String userID) throws InterruptedException {
        Answer<User> answer = new Answer<>();
        UserProvider.login(context, facilityID, userID, answer);
        return answer.await().result.data.get(0);
    }

    private User.Users updateScore(User.Users row) throws InterruptedException {
        Answer<User> answer = new Answer<>();
        UserProvider.updateScore(context, String.valueOf(row.userFacilityID), "7", "G", answer);
        return answer.await().result.data.get(0);
    }

    private long totalScore(String facilityName) throws InterruptedException {
        Answer<User> answer = new Answer<>();
        UserProvider.getTotalScore(context, answer);
        return answer.await().result.data.stream().filter(row -> facilityName.equals(row.facilityName))
                .findFirst().orElseThrow().goalScored;
    }

    private File jpeg(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    @Test
    public void signIn() throws Exception {
        User.Users row = signIn("1", "7");
        assertEquals("Asha Rao", row.fullName);
        assertEquals("Central Stadium", row.facilityName);
        assertTrue(row.isLoggedIn);
        long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(NetworkDispatcher.class::isInstance).count();

        Answer<User> unknown = new Answer<>();
        UserProvider.login(context, "1", "70", unknown);
        assertFalse(unknown.await().result.success);
        assertEquals("Unknown user or facility", unknown.result.errMsg.message);
        // Each call goes to the shared queue: no new dispatcher threads are left behind.
        assertEquals(dispatchers, Thread.getAllStackTraces().keySet().stream().filter(NetworkDispatcher.class::isInstance).count());
    }

    @Test
    public void scoreOfFacility() throws Exception {
        User.Users row = signIn("2", "8");
        updateScore(row);
        int latestScoreID = updateScore(row).scoreID;

        Answer<User> answer = new Answer<>();
        UserProvider.getScore(context, "2", answer);
        User.Users scored = answer.await().result.data.stream()
                .filter(user -> user.userFacilityID == row.userFacilityID).findFirst().orElseThrow();
        assertEquals(row.goalScored + 2, scored.goalScored);
        assertEquals(latestScoreID, scored.scoreID);
    }

    @Test
    public void totalScore() throws Exception {
        long before = totalScore("Riverside Court");
        updateScore(signIn("2", "7"));
        assertEquals(before + 1, totalScore("Riverside Court"));
    }

    @Test
    public void userValidation() throws Exception {
        Answer<ValidationDetails> before = new Answer<>();
        UserProvider.fetchUserValidation(context, "2", "9", before);
        assertFalse(before.await().result.data.get(0).isMapped);

        User.Users row = signIn("2", "9");
        Answer<ValidationDetails> after = new Answer<>();
        UserProvider.fetchUserValidation(context, "2", "9", after);
        ValidationDetails.Users mapped = after.await().result.data.get(0);
        assertTrue(mapped.isMapped);
        assertEquals(row.userFacilityID, mapped.userFacilityID);
        assertEquals("Riverside Court", mapped.facilityName);
    }

    @Test
    public void updateScore() throws Exception {
        User.Users row = signIn("1", "8");
        User.Users updated = updateScore(row);
        assertEquals(row.goalScored + 1, updated.goalScored);
        assertTrue(updated.scoreID > row.scoreID);
    }

    @Test
    public void updateScoreWithAMissingPartFails() throws Exception {
        Answer<User> answer = new Answer<>();
        UserProvider.updateScore(context, String.valueOf(signIn("1", "7").userFacilityID), "7", null, answer);
        assertEquals(List.of("onFailure"), answer.await().calls);
        assertEquals("java.lang.IllegalArgumentException: Text may not be null", answer.text);
    }

    @Test
    public void updateFacility() throws Exception {
        User.Users row = signIn("1", "9");
        File photo = jpeg("facility.jpg");
        Answer<ValidationDetails> answer = new Answer<>();
        UserProvider.updateFacility(context, photo.getPath(), String.valueOf(row.userFacilityID), "9", "1",
                12.9716, 77.5946, answer);
        ValidationDetails.Users updated = answer.await().result.data.get(0);
        assertEquals("12.9716", updated.latitude);
        assertEquals("77.5946", updated.longitude);
        byte[] stored = Files.readAllBytes(Path.of(updated.photo));
        assertArrayEquals(Files.readAllBytes(new File(context.getCacheDir(), "images/facility.jpg").toPath()), stored);
        assertFalse(Arrays.equals(Files.readAllBytes(photo.toPath()), stored));
    }

    @Test
    public void updateScoreResource() throws Exception {
        String rowID = String.valueOf(signIn("2", "7").userFacilityID);
        File photo = jpeg("goal.jpg");
        File video = jpeg("goal.mp4");
        Answer<ValidationDetails> compressed = new Answer<>();
        UserProvider.updateScoreResource(context, photo.getPath(), rowID, "7", "P", compressed);
        Answer<ValidationDetails> asItIs = new Answer<>();
        UserProvider.updateScoreResource(context, video.getPath(), rowID, "7", "V", asItIs);

        ValidationDetails.Users photoRow = compressed.await().result.data.get(0);
        assertEquals(Integer.parseInt(rowID), photoRow.userFacilityID);
        assertArrayEquals(Files.readAllBytes(new File(context.getCacheDir(), "images/goal.jpg").toPath()),
                Files.readAllBytes(Path.of(photoRow.photo)));
        ValidationDetails.Users videoRow = asItIs.await().result.data.get(0);
        assertTrue(videoRow.scoreResourceID != photoRow.scoreResourceID);
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(Path.of(videoRow.photo)));
    }

    @Test
    public void logout() throws Exception {
        User.Users row = signIn("1", "7");
        Answer<User> answer = new Answer<>();
        UserProvider.logout(context, String.valueOf(row.userFacilityID), answer);
        User.Users loggedOut = answer.await().result.data.get(0);
        assertEquals(row.userFacilityID, loggedOut.userFacilityID);
        assertFalse(loggedOut.isLoggedIn);
    }
}
