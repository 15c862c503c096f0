/*
 * Plain JUnit tests, without Robolectric, that post forms straight to the server started by
 * TestServer and check the replies the app depends on. They cover login and token checks, message
 * ids, group admin rules and password error codes. Each test logs in again to get fresh tokens.
 * post builds every URL from the osmessenger.server system property, so the @BeforeClass start
 * must run before any request.
 */
package com.sollaro.osmessenger;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The stand-in backend's rules that the app's jobs rest on, driven over HTTP. */
public class StubServerTest {

    private static final String ANDI = "1000000000000001", BUDI = "1000000000000002", CITRA = "1000000000000003";

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void loginGivesSessionAndWrongPasswordOrUnknownTokenIsRefused() throws Exception {
        JsonObject ok = post("login", "username", "andi", "password", "andi123", "deviceId", "stub-test");
        assertEquals("false", ok.get("error").getAsString());
        assertEquals(ANDI, ok.get("user_id").getAsString());
        assertEquals("api/personal/picture/" + ANDI + "/", ok.get("profile_pic").getAsString());

        JsonObject wrong = post("login", "username", "andi", "password", "nope", "deviceId", "stub-test");
        assertEquals("true", wrong.get("error").getAsString());

        // A token the server does not know is refused on both routes: with a message on the
        // session list and with a false status on the IMEI route.
        assertEquals("Invalid access token", post("session/list", "accessToken", "x", "accountId", ANDI).get("message").getAsString());
        assertEquals(false, post("imei", "accessToken", "unknown", "imei", "35209900176148").get("status").getAsBoolean());
    }

    @Test
    public void personalMessageGetsNewId() throws Exception {
        String token = login("andi", "andi123");
        // Both sends use the same token and accounts. The ids must be 18 or more digits and differ
        // per message, and the text must come back unchanged, including the + and = that form
        // encoding has to carry through.
        JsonObject a = post("personal/send", "accessToken", token, "accountId", ANDI, "profileId", BUDI, "messageText", "x+y=");
        JsonObject b = post("personal/send", "accessToken", token, "accountId", ANDI, "profileId", BUDI, "messageText", "z");
        assertEquals("false", a.get("error").getAsString());
        assertTrue(a.get("msgId").getAsString().matches("\\d{18,}"));
        assertNotEquals(a.get("msgId"), b.get("msgId"));
        assertEquals("x+y=", a.getAsJsonObject("message").get("message").getAsString());
        // The first account's token sent with another accountId must fail, so a token only acts
        // for its own account.
        assertEquals("true", post("personal/send", "accessToken", token, "accountId", BUDI, "profileId", ANDI,
                "messageText", "z").get("error").getAsString());
    }

    @Test
    public void groupAdminsPromoteAndDemoteButOneAdminStays() throws Exception {
        String andi = login("andi", "andi123"), citra = login("citra", "citra123");
        // memberId lists ids each ending in |. The creator comes back as admin, type 1, in row 0
        // of groupMember, and the added member in row 1.
        JsonObject g = post("group/create", "accessToken", andi, "accountId", ANDI, "groupName", "Tim Beta", "memberId", CITRA + "|");
        String id = g.get("groupId").getAsString();
        assertTrue(id.matches("\\d{16,}"));
        JsonObject profile = post("group/profile", "accessToken", andi, "accountId", ANDI, "groupId", id);
        assertEquals("1", profile.get("accountIdMemberType").getAsString());
        String andiRow = row(profile, 0), citraRow = row(profile, 1);

        assertEquals("true", post("group/member_to_admin", "accessToken", citra, "groupId", id, "memberId", citraRow)
                .get("error").getAsString()); // a member cannot promote
        assertEquals("1", post("group/member_to_admin", "accessToken", andi, "groupId", id, "memberId", citraRow)
                .get("memberType").getAsString());
        // Once promoted, the second admin can demote the first. Demoting the only admin left is
        // then refused with a message.
        assertEquals("0", post("group/admin_to_member", "accessToken", citra, "groupId", id, "memberId", andiRow)
                .get("memberType").getAsString());
        assertEquals("A group needs at least one admin", post("group/admin_to_member", "accessToken", citra,
                "groupId", id, "memberId", citraRow).get("message").getAsString());
    }

    @Test
    public void passwordChangeAnswersItsErrorCodes() throws Exception {
        String token = login("citra", "citra123");
        // The error codes are: 1 for a wrong current password, 2 for a new one as short as "abc",
        // 3 for a token of another account or an unknown token, and 0 for success. The last line
        // logs in with the new password and changes it back for later tests.
        assertEquals("1", password(token, CITRA, "wrong", "secret9"));
        assertEquals("2", password(token, CITRA, "citra123", "abc"));
        assertEquals("3", password(token, ANDI, "citra123", "secret9"));
        assertEquals("3", password("unknown", CITRA, "citra123", "secret9"));
        assertEquals("0", password(token, CITRA, "citra123", "secret9"));
        assertEquals("0", password(login("citra", "secret9"), CITRA, "secret9", "citra123"));
    }

    private static String row(JsonObject profile, int i) {
        return profile.getAsJsonArray("groupMember").get(i).getAsJsonObject().get("memberId").getAsString();
    }

    private static String password(String token, String account, String current, String next) throws Exception {
        return post("account/password", "accessToken", token, "accountId", account, "currentPass", current, "newPass", next)
                .get("errorCode").getAsString();
    }

    private static String login(String user, String pass) throws Exception {
        return post("login", "username", user, "password", pass, "deviceId", "stub-test").get("access_token").getAsString();
    }

    /** A form post as Volley sends it; the reply parsed. */
    private static JsonObject post(String path, String... kv) throws Exception {
        // clientId always comes first. Each key is appended raw and each value is URL-encoded as
        // UTF-8, so "x+y=" is sent as x%2By%3D. kv must have an even length, or kv[i + 1] throws.
        StringBuilder form = new StringBuilder("clientId=1767");
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("osmessenger.server") + "api/" + path).openConnection();
        // setDoOutput makes the connection send the form as the body of a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body in one piece. getInputStream
            // throws IOException when the server answers with an error status.
            return new JsonParser().parse(in.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }
}
