// Stand-in for the app's backend (a stub, named in the README): the server's state, loaded from the data files beside it.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Users, sessions, groups, messages and the KTP/IMEI/LBS records. Changes are kept in memory only;
 * every start begins again from the files in the data directory (users.json, groups.json,
 * messages.json, ktp.json, imei.json, lbs.json, update.json, files/, pictures/, update/).
 */
class State {

    static class User {
        String id, username, password, name, nrp, email, phone;
        JsonObject privilege;
        byte[] picture;
        long lastSeen;
    }

    static class Session {
        String token, userId, deviceId, deviceName, appVersion, firebaseToken, ip;
        long updated;
    }

    static class Member {
        String memberId, accountId;
        int type; // 1 admin, 0 member
        long joined;
    }

    static class Group {
        String id, name, chatListId;
        int burnTime;
        long created;
        byte[] picture;
        final List<Member> members = new ArrayList<>();

        Member member(String accountId) {
            for (Member m : members) if (m.accountId.equals(accountId)) return m;
            return null;
        }

        Member byMemberId(String memberId) {
            for (Member m : members) if (m.memberId.equals(memberId)) return m;
            return null;
        }

        int admins() {
            int n = 0;
            for (Member m : members) n += m.type;
            return n;
        }
    }

    static class Message {
        String id, chatListId, senderId, recipientId, text, iv = "";
        boolean group;
        long time;
        int hasFile, isReply, isForwarded, isMap, isBurn;
        String fileName = "", filePath = "", replyId = "", forwardedFrom = "", forwardName = "",
                mapLatitude = "", mapLongitude = "", burnTime = "";
        File file;
    }

    final File dir;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final Map<String, Message> messages = new LinkedHashMap<>();
    /** "p:lowId:highId" or "g:groupId" to its chat list id. */
    final Map<String, String> chatLists = new HashMap<>();
    final List<JsonObject> ktp = new ArrayList<>(), imei = new ArrayList<>(), lbs = new ArrayList<>();
    /** update.json: the latest app "version" and its update "file". */
    final JsonObject update;
    private final Map<Integer, Long> lastIds = new HashMap<>();
    private final Random random = new Random();

    State(File dir) {
        this.dir = dir;
        long now = System.currentTimeMillis();
        for (JsonElement e : array("users.json")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = str(o, "id");
            u.username = str(o, "username");
            u.password = str(o, "password");
            u.name = str(o, "name");
            u.nrp = str(o, "nrp");
            u.email = str(o, "email");
            u.phone = str(o, "phone");
            u.privilege = o.has("privilege") ? o.getAsJsonObject("privilege") : new JsonObject();
            u.picture = o.has("picture") && !o.get("picture").isJsonNull() ? read(str(o, "picture")) : null;
            u.lastSeen = now;
            users.put(u.id, u);
        }
        for (JsonElement e : array("groups.json")) {
            JsonObject o = e.getAsJsonObject();
            Group g = new Group();
            g.id = str(o, "id");
            g.name = str(o, "name");
            g.chatListId = str(o, "chatListId");
            g.burnTime = o.has("burnTime") ? o.get("burnTime").getAsInt() : 0;
            g.created = parse(str(o, "created"));
            g.picture = o.has("picture") && !o.get("picture").isJsonNull() ? read(str(o, "picture")) : null;
            for (JsonElement me : o.getAsJsonArray("members")) {
                JsonObject mo = me.getAsJsonObject();
                Member m = new Member();
                m.memberId = str(mo, "memberId");
                m.accountId = str(mo, "accountId");
                m.type = mo.get("type").getAsInt();
                m.joined = parse(str(mo, "joined"));
                g.members.add(m);
            }
            groups.put(g.id, g);
            chatLists.put("g:" + g.id, g.chatListId);
        }
        for (JsonElement e : array("messages.json")) {
            JsonObject o = e.getAsJsonObject();
            Message m = new Message();
            m.id = str(o, "id");
            m.group = o.get("group").getAsBoolean();
            m.chatListId = str(o, "chatListId");
            m.senderId = str(o, "senderId");
            m.recipientId = str(o, "recipientId");
            m.text = str(o, "message");
            m.iv = str(o, "iv");
            m.time = parse(str(o, "date"));
            if (o.has("file")) {
                m.hasFile = 1;
                m.fileName = str(o, "fileName");
                m.filePath = str(o, "file");
                m.file = new File(dir, m.filePath);
            }
            messages.put(m.id, m);
            chatLists.put(m.group ? "g:" + m.recipientId : pairKey(m.senderId, m.recipientId), m.chatListId);
        }
        for (JsonElement e : array("ktp.json")) ktp.add(e.getAsJsonObject());
        for (JsonElement e : array("imei.json")) imei.add(e.getAsJsonObject());
        for (JsonElement e : array("lbs.json")) lbs.add(e.getAsJsonObject());
        update = json("update.json").getAsJsonObject();
    }

    /** A new id of the given number of digits (13 or more): the time in ms, random digits after it, rising. */
    String newId(int digits) {
        long scale = 1;
        for (int i = 13; i < digits; i++) scale *= 10;
        long id = System.currentTimeMillis() * scale + (long) (random.nextDouble() * scale);
        Long last = lastIds.get(digits);
        if (last != null && id <= last) id = last + 1;
        lastIds.put(digits, id);
        return Long.toString(id);
    }

    static String pairKey(String a, String b) {
        return a.compareTo(b) < 0 ? "p:" + a + ":" + b : "p:" + b + ":" + a;
    }

    /** The chat list id of a personal pair or a group, made on first use. */
    String chatListId(String key) {
        String id = chatLists.get(key);
        if (id == null) {
            id = newId(16);
            chatLists.put(key, id);
        }
        return id;
    }

    User byUsername(String username) {
        for (User u : users.values()) if (u.username.equals(username)) return u;
        return null;
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    byte[] read(String relative) {
        try {
            return Files.readAllBytes(new File(dir, relative).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    private JsonArray array(String name) {
        return json(name).getAsJsonArray();
    }

    private JsonElement json(String name) {
        File f = new File(dir, name);
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(r);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + f.getAbsolutePath(), e);
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(millis);
    }

    static long parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }
}
