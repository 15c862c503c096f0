// Stand-in for the app's backend (a stub, named in the README): what each endpoint does to the server's state and answers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static stubserver.State.str;

/**
 * The endpoints. Volley calls answer "error" as the text "false"/"true", the Retrofit calls as a
 * boolean, KTP/IMEI calls as "status" boolean with "message" and "content". Every call but the
 * login carries an access token; an unknown one is refused.
 */
class Backend {

    private static final String INVALID = "Invalid access token";
    private static final int PAGE_SIZE = 10;
    private static final Set<String> PATHS = new HashSet<>(Arrays.asList("api/logout", "api/personal/send",
            "api/group/send", "api/group/create", "api/group/edit", "api/group/profile", "api/group/add_members",
            "api/group/burn", "api/group/member_to_admin", "api/group/admin_to_member", "api/group/remove",
            "api/group/leave", "api/account/password", "api/account/phone", "api/account/picture",
            "api/session/list", "api/session/terminate", "api/session/terminate_all", "api/ktp/nik",
            "api/ktp/advance", "api/imei", "api/lbs/list"));

    /** A file or picture to send back as bytes. */
    static class Blob {
        final String name, type;
        final byte[] bytes;

        Blob(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
            this.type = type(name, bytes);
        }
    }

    private final State st;
    private final SecureRandom random = new SecureRandom();

    Backend(File dataDir) {
        st = new State(dataDir);
    }

    // ---------------------------------------------------------------- Volley form posts

    synchronized JsonObject post(String path, Map<String, String> p, String ip) {
        if ("api/login".equals(path)) return login(p, ip);
        if (!PATHS.contains(path)) return null;
        State.Session s = st.sessions.get(p.get("accessToken"));
        boolean ktpOrImei = path.startsWith("api/ktp/") || path.equals("api/imei");
        if (s == null) {
            if (ktpOrImei) return status(false, INVALID);
            JsonObject r = error(INVALID);
            if (path.equals("api/account/password")) r.addProperty("errorCode", "3");
            return r;
        }
        State.User u = st.users.get(s.userId);
        s.updated = u.lastSeen = System.currentTimeMillis();
        s.ip = ip;
        switch (path) {
            case "api/logout": return logout(s, u, p);
            case "api/personal/send": return sendPersonal(u, p);
            case "api/group/send": return sendGroup(u, p);
            case "api/group/create": return createGroup(u, p);
            case "api/group/edit": return editGroup(u, p);
            case "api/group/profile": return groupProfile(u, p);
            case "api/group/add_members": return addMembers(u, p);
            case "api/group/burn": return burn(u, p);
            case "api/group/member_to_admin": return setType(u, p, 1);
            case "api/group/admin_to_member": return setType(u, p, 0);
            case "api/group/remove": return remove(u, p);
            case "api/group/leave": return leave(u, p);
            case "api/account/password": return password(u, p);
            case "api/account/phone": return phone(u, p);
            case "api/account/picture": return picture(u, p);
            case "api/session/list": return sessionList(u, p);
            case "api/session/terminate": return terminate(s, u, p);
            case "api/session/terminate_all": return terminateAll(s, u, p);
            case "api/ktp/nik": return ktpNik(p);
            case "api/ktp/advance": return ktpAdvance(p);
            case "api/imei": return imei(p);
            case "api/lbs/list": return lbs(u, p);
            default: return null;
        }
    }

    private JsonObject login(Map<String, String> p, String ip) {
        State.User u = st.byUsername(p.get("username"));
        if (u == null || !u.password.equals(p.get("password"))) return error("Wrong username or password");
        String device = nz(p.get("deviceId"));
        for (Iterator<State.Session> it = st.sessions.values().iterator(); it.hasNext(); ) {
            State.Session old = it.next();
            if (old.userId.equals(u.id) && old.deviceId.equals(device)) it.remove();
        }
        State.Session s = new State.Session();
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        s.token = token.toString();
        s.userId = u.id;
        s.deviceId = device;
        s.deviceName = nz(p.get("deviceName"));
        s.appVersion = nz(p.get("appVersion"));
        s.firebaseToken = nz(p.get("firebaseToken"));
        s.ip = ip;
        s.updated = u.lastSeen = System.currentTimeMillis();
        st.sessions.put(s.token, s);
        JsonObject r = ok();
        r.addProperty("user_id", u.id);
        r.addProperty("nama", u.name);
        r.addProperty("no_nrp", u.nrp);
        r.addProperty("email", u.email);
        r.addProperty("profile_pic", userPic(u.id));
        r.addProperty("phone", u.phone);
        r.addProperty("access_token", s.token);
        r.add("privilage", u.privilege.deepCopy());
        if (!str(st.update, "version").equals(s.appVersion)) {
            r.addProperty("url_download", "api/update/" + new File(str(st.update, "file")).getName());
        }
        return r;
    }

    private JsonObject logout(State.Session s, State.User u, Map<String, String> p) {
        if (!u.id.equals(p.get("userId"))) return error("No access");
        st.sessions.remove(s.token);
        return ok();
    }

    private JsonObject sendPersonal(State.User u, Map<String, String> p) {
        if (!u.id.equals(p.get("accountId"))) return error("No access");
        State.User to = st.users.get(p.get("profileId"));
        if (to == null) return error("Unknown recipient");
        String text = nz(p.get("messageText"));
        if (text.isEmpty()) return error("Empty message");
        State.Message m = message(false, st.chatListId(State.pairKey(u.id, to.id)), u.id, to.id, text, p);
        JsonObject r = sent(m);
        r.addProperty("chatListId", m.chatListId);
        return r;
    }

    private JsonObject sendGroup(State.User u, Map<String, String> p) {
        if (!u.id.equals(p.get("sender_id"))) return error("No access");
        State.Group g = st.groups.get(p.get("group_chat_id"));
        if (g == null || g.member(u.id) == null) return error("Not a member of this group");
        String text = nz(p.get("message"));
        if (text.isEmpty()) return error("Empty message");
        return sent(message(true, g.chatListId, u.id, g.id, text, p));
    }

    private State.Message message(boolean group, String chatListId, String from, String to, String text, Map<String, String> p) {
        State.Message m = new State.Message();
        m.id = st.newId(18);
        m.group = group;
        m.chatListId = chatListId;
        m.senderId = from;
        m.recipientId = to;
        m.text = text;
        m.iv = nz(p.get("iv"));
        m.time = System.currentTimeMillis();
        m.isReply = num(p.get("isReply"));
        m.replyId = nz(p.get("replayId"));
        m.isBurn = num(p.get("isBurn"));
        m.burnTime = nz(p.get("burnTime"));
        m.isForwarded = num(p.get("isForward"));
        m.forwardedFrom = nz(p.get("forwardedFrom"));
        m.isMap = num(p.get("isMap"));
        m.mapLatitude = nz(p.get("latitudeForMap"));
        m.mapLongitude = nz(p.get("longitudeForMap"));
        st.messages.put(m.id, m);
        return m;
    }

    private static JsonObject sent(State.Message m) {
        JsonObject r = ok();
        r.addProperty("msgId", m.id);
        JsonObject msg = new JsonObject();
        msg.addProperty("message", m.text);
        msg.addProperty("timeKey", String.valueOf(m.time / 1000));
        msg.addProperty("date", State.format(m.time));
        r.add("message", msg);
        return r;
    }

    private JsonObject createGroup(State.User u, Map<String, String> p) {
        if (!u.id.equals(p.get("accountId"))) return error("No access");
        String name = nz(p.get("groupName")).trim();
        if (name.isEmpty()) return error("Group name is empty");
        Set<String> ids = ids(p.get("memberId"));
        ids.remove(u.id);
        for (String id : ids) if (!st.users.containsKey(id)) return error("Unknown user " + id);
        if (ids.isEmpty()) return error("Choose at least one member");
        State.Group g = new State.Group();
        g.id = st.newId(16);
        g.name = name;
        g.created = System.currentTimeMillis();
        g.chatListId = st.chatListId("g:" + g.id);
        addMember(g, u.id, 1);
        for (String id : ids) addMember(g, id, 0);
        st.groups.put(g.id, g);
        JsonObject r = ok();
        r.addProperty("groupId", g.id);
        r.addProperty("groupName", g.name);
        r.addProperty("chatListId", g.chatListId);
        r.addProperty("dateCreated", State.format(g.created));
        return r;
    }

    private void addMember(State.Group g, String accountId, int type) {
        State.Member m = new State.Member();
        m.memberId = st.newId(16);
        m.accountId = accountId;
        m.type = type;
        m.joined = System.currentTimeMillis();
        g.members.add(m);
    }

    /** The group when the user is one of its admins; else null. */
    private State.Group adminOf(State.User u, String groupId) {
        State.Group g = st.groups.get(groupId);
        State.Member me = g == null ? null : g.member(u.id);
        return me != null && me.type == 1 ? g : null;
    }

    private JsonObject editGroup(State.User u, Map<String, String> p) {
        if (!u.id.equals(p.get("accountId"))) return error("No access");
        State.Group g = adminOf(u, p.get("groupId"));
        if (g == null) return error("Only a group admin can do this");
        String name = nz(p.get("groupName")).trim();
        if (name.isEmpty()) return error("Group name is empty");
        g.name = name;
        JsonObject r = ok();
        r.addProperty("groupName", g.name);
        return r;
    }

    private JsonObject groupProfile(State.User u, Map<String, String> p) {
        if (!u.id.equals(p.get("accountId"))) return error("No access");
        State.Group g = st.groups.get(p.get("groupId"));
        State.Member me = g == null ? null : g.member(u.id);
        if (me == null) return error("Not a member of this group");
        JsonObject r = ok();
        r.addProperty("accountIdMemberType", String.valueOf(me.type));
        r.addProperty("groupName", g.name);
        r.addProperty("groupId", g.id);
        r.addProperty("groupProfilePic", "api/group/picture/" + g.id + "/");
        r.addProperty("memberSize", String.valueOf(g.members.size()));
        r.addProperty("burnTime", String.valueOf(g.burnTime));
        JsonArray list = new JsonArray();
        for (State.Member m : g.members) {
            State.User mu = st.users.get(m.accountId);
            JsonObject o = new JsonObject();
            o.addProperty("memberId", m.memberId);
            o.addProperty("accountId", m.accountId);
            o.addProperty("memberType", String.valueOf(m.type));
            o.addProperty("userFullname", mu.name);
            o.addProperty("timeAgo", timeAgo(mu.lastSeen));
            o.addProperty("memberProfilePic", userPic(m.accountId));
            list.add(o);
        }
        r.add("groupMember", list);
        return r;
    }

    private JsonObject addMembers(State.User u, Map<String, String> p) {
        // AddNewMemberActivity first sent this as "accoutnId"; both spellings are taken
        String account = p.containsKey("accountId") ? p.get("accountId") : p.get("accoutnId");
        if (!u.id.equals(account)) return error("No access");
        State.Group g = adminOf(u, p.get("groupId"));
        if (g == null) return error("Only a group admin can do this");
        Set<String> ids = ids(p.get("memberId"));
        for (String id : ids) if (!st.users.containsKey(id)) return error("Unknown user " + id);
        int added = 0;
        for (String id : ids) {
            if (g.member(id) == null) {
                addMember(g, id, 0);
                added++;
            }
        }
        if (added == 0) return error("No new member");
        JsonObject r = ok();
        r.addProperty("added", String.valueOf(added));
        r.addProperty("memberSize", String.valueOf(g.members.size()));
        return r;
    }

    private JsonObject burn(State.User u, Map<String, String> p) {
        State.Group g = adminOf(u, p.get("groupId"));
        if (g == null) return error("Only a group admin can do this");
        int minutes;
        try {
            minutes = Integer.parseInt(nz(p.get("burnTime")).trim());
        } catch (NumberFormatException e) {
            minutes = -1;
        }
        if (minutes < 0) return error("Burn time must be a number of minutes");
        g.burnTime = minutes;
        JsonObject r = ok();
        r.addProperty("burn", minutes == 0 ? "false" : "true");
        r.addProperty("burnTime", String.valueOf(minutes));
        return r;
    }

    /** member_to_admin (type 1) and admin_to_member (type 0); memberId is the membership id. */
    private JsonObject setType(State.User u, Map<String, String> p, int type) {
        State.Group g = adminOf(u, p.get("groupId"));
        if (g == null) return error("Only a group admin can do this");
        State.Member m = g.byMemberId(nz(p.get("memberId")));
        if (m == null) return error("Unknown member");
        if (type == 0 && m.type == 1 && g.admins() == 1) return error("A group needs at least one admin");
        m.type = type;
        JsonObject r = ok();
        r.addProperty("memberType", String.valueOf(m.type));
        return r;
    }

    private JsonObject remove(State.User u, Map<String, String> p) {
        State.Group g = adminOf(u, p.get("groupId"));
        if (g == null) return error("Only a group admin can do this");
        State.Member m = g.byMemberId(nz(p.get("memberId")));
        if (m == null) return error("Unknown member");
        if (m.accountId.equals(u.id)) return error("Use leave group to leave");
        g.members.remove(m);
        JsonObject r = ok();
        r.addProperty("memberSize", String.valueOf(g.members.size()));
        return r;
    }

    private JsonObject leave(State.User u, Map<String, String> p) {
        if (!u.id.equals(p.get("accountId"))) return error("No access");
        State.Group g = st.groups.get(p.get("groupId"));
        State.Member me = g == null ? null : g.member(u.id);
        if (me == null) return error("Not a member of this group");
        g.members.remove(me);
        if (g.members.isEmpty()) {
            st.groups.remove(g.id);
        } else if (g.admins() == 0) {
            g.members.get(0).type = 1; // the longest-standing member takes over
        }
        return ok();
    }

    private JsonObject password(State.User u, Map<String, String> p) {
        JsonObject r;
        if (!u.id.equals(p.get("accountId"))) {
            r = error("No access");
            r.addProperty("errorCode", "3");
        } else if (!u.password.equals(p.get("currentPass"))) {
            r = error("Current password does not match");
            r.addProperty("errorCode", "1");
        } else if (nz(p.get("newPass")).length() < 6) {
            r = error("The new password needs at least 6 characters");
            r.addProperty("errorCode", "2");
        } else {
            u.password = p.get("newPass");
            r = ok();
            r.addProperty("errorCode", "0");
        }
        return r;
    }

    private JsonObject phone(State.User u, Map<String, String> p) {
        if (!u.id.equals(p.get("accountId"))) return error("No access");
        String phone = normalise(p.get("phone"));
        if (!phone.matches("62\\d{7,13}")) return error("Invalid phone number");
        State.User other = st.byPhone(phone);
        if (other != null && other != u) return error("Phone number already used");
        u.phone = phone;
        JsonObject r = ok();
        r.addProperty("phone", phone);
        return r;
    }

    private JsonObject picture(State.User u, Map<String, String> p) {
        if (!u.id.equals(p.get("accountId"))) return error("No access");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(nz(p.get("picture")));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (type("", bytes).equals("application/octet-stream")) return error("Not an image");
        u.picture = bytes;
        JsonObject r = ok();
        r.addProperty("profile_pic", userPic(u.id));
        return r;
    }

    private JsonObject sessionList(State.User u, Map<String, String> p) {
        if (!u.id.equals(p.get("accountId"))) return error("No access");
        List<State.Session> mine = new ArrayList<>();
        for (State.Session s : st.sessions.values()) if (s.userId.equals(u.id)) mine.add(s);
        Collections.sort(mine, (a, b) -> Long.compare(b.updated, a.updated));
        JsonArray list = new JsonArray();
        for (State.Session s : mine) {
            JsonObject o = new JsonObject();
            o.addProperty("accessToken", s.token);
            o.addProperty("updated_at", State.format(s.updated));
            o.addProperty("ip", s.ip);
            o.addProperty("device_name", s.deviceName);
            o.addProperty("app_version", s.appVersion);
            list.add(o);
        }
        JsonObject r = ok();
        r.add("activeSession", list);
        return r;
    }

    private JsonObject terminate(State.Session s, State.User u, Map<String, String> p) {
        if (!u.id.equals(p.get("accountId"))) return error("No access");
        State.Session target = st.sessions.get(p.get("targetAccessToken"));
        if (target == null || !target.userId.equals(u.id)) return error("Unknown session");
        if (target == s) return error("Use logout to end this session");
        st.sessions.remove(target.token);
        return ok();
    }

    private JsonObject terminateAll(State.Session s, State.User u, Map<String, String> p) {
        if (!u.id.equals(p.get("accountId"))) return error("No access");
        int n = 0;
        for (Iterator<State.Session> it = st.sessions.values().iterator(); it.hasNext(); ) {
            State.Session o = it.next();
            if (o.userId.equals(u.id) && o != s) {
                it.remove();
                n++;
            }
        }
        JsonObject r = ok();
        r.addProperty("terminated", String.valueOf(n));
        return r;
    }

    private JsonObject ktpNik(Map<String, String> p) {
        String nik = nz(p.get("nik")).trim();
        if (!nik.matches("\\d{16}")) return status(false, "NIK must be 16 digits");
        for (JsonObject k : st.ktp) {
            if (nik.equals(str(k, "NIK"))) {
                JsonObject r = status(true, "OK");
                r.addProperty("nik", nik);
                JsonArray content = new JsonArray();
                content.add(k.deepCopy());
                r.add("content", content);
                return r;
            }
        }
        return status(false, "NIK " + nik + " not found");
    }

    /** Filters by every field given (names contain, the rest match); 10 rows a page; TOTAL_COUNT on row 0 = the number of pages. */
    private JsonObject ktpAdvance(Map<String, String> p) {
        String[][] filters = {
                {"nama", "NAMA_LGKP", "contains"}, {"no_kk", "NO_KK", "equals"}, {"tmpt_lhr", "TMPT_LHR", "contains"},
                {"nama_lgkp_ibu", "NAMA_LGKP_IBU", "contains"}, {"nama_lgkp_ayah", "NAMA_LGKP_AYAH", "contains"},
                {"tgl_lahir", "TGL_LHR", "0"}, {"bln_lahir", "TGL_LHR", "1"}, {"thn_lahir", "TGL_LHR", "2"},
                {"prop_name", "PROP_NAME", "equals"}, {"kab_name", "KAB_NAME", "equals"}, {"kec_name", "KEC_NAME", "equals"}};
        boolean any = false;
        for (String[] f : filters) any |= !nz(p.get(f[0])).trim().isEmpty();
        if (!any) return status(false, "Fill in at least one search field");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject k : st.ktp) {
            boolean match = true;
            for (String[] f : filters) {
                String want = nz(p.get(f[0])).trim().toUpperCase(Locale.US);
                if (want.isEmpty()) continue;
                String have = str(k, f[1]).toUpperCase(Locale.US);
                if (f[2].equals("contains")) match &= have.contains(want);
                else if (f[2].equals("equals")) match &= have.equals(want);
                else {
                    String[] parts = have.split("-"); // TGL_LHR is dd-MM-yyyy
                    match &= parts.length == 3 && parts[Integer.parseInt(f[2])].equals(want);
                }
            }
            if (match) found.add(k);
        }
        if (found.isEmpty()) return status(false, "Data not found");
        Collections.sort(found, (a, b) -> str(a, "NAMA_LGKP").compareTo(str(b, "NAMA_LGKP")));
        int pages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int page = num(p.get("pages"));
        if (page == 0) page = 1;
        if (page < 1 || page > pages) return status(false, "Page " + page + " not found (1.." + pages + ")");
        JsonArray content = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            JsonObject row = new JsonObject();
            row.addProperty("NAMA_LGKP", str(found.get(i), "NAMA_LGKP"));
            row.addProperty("NIK", str(found.get(i), "NIK"));
            row.addProperty("TGL_LHR", str(found.get(i), "TGL_LHR"));
            if (content.size() == 0) row.addProperty("TOTAL_COUNT", pages);
            content.add(row);
        }
        JsonObject r = status(true, found.size() + " found, page " + page + " of " + pages);
        r.add("content", content);
        return r;
    }

    private JsonObject imei(Map<String, String> p) {
        String imei = nz(p.get("imei")).trim();
        if (!imei.matches("\\d{14,16}")) return status(false, "IMEI must be 14 to 16 digits");
        for (JsonObject o : st.imei) {
            if (imei.equals(str(o, "imei"))) {
                JsonObject r = status(true, "OK");
                r.addProperty("imei", imei);
                r.add("content", o.getAsJsonArray("content").deepCopy());
                return r;
            }
        }
        return status(false, "IMEI " + imei + " not found");
    }

    private JsonObject lbs(State.User u, Map<String, String> p) {
        if (!u.id.equals(p.get("accountId"))) return error("No access");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : st.lbs) if (u.id.equals(str(o, "accountId"))) mine.add(o);
        Collections.sort(mine, (a, b) -> str(b, "created_at").compareTo(str(a, "created_at")));
        JsonArray list = new JsonArray();
        for (JsonObject o : mine) {
            JsonObject c = o.deepCopy();
            c.remove("accountId");
            list.add(c);
        }
        JsonObject r = ok();
        r.add("lbs", list);
        return r;
    }

    // ---------------------------------------------------------------- Retrofit JSON bodies

    /** api/contacts/sync: header accessToken, body [{phone}]; the users whose phone matches, except the caller. */
    synchronized JsonObject syncContacts(String token, JsonElement body) {
        State.Session s = st.sessions.get(token);
        if (s == null) return rError(INVALID);
        if (body == null || !body.isJsonArray()) return rError("A list of phone numbers is expected");
        Set<State.User> found = new LinkedHashSet<>();
        for (JsonElement e : body.getAsJsonArray()) {
            State.User u = e.isJsonObject() ? st.byPhone(normalise(str(e.getAsJsonObject(), "phone"))) : null;
            if (u != null && !u.id.equals(s.userId)) found.add(u);
        }
        JsonArray list = new JsonArray();
        for (State.User u : found) {
            JsonObject o = new JsonObject();
            o.addProperty("userid", u.id);
            o.addProperty("name", u.name);
            o.addProperty("email", u.email);
            o.addProperty("phone", u.phone);
            list.add(o);
        }
        JsonObject r = new JsonObject();
        r.addProperty("error", false);
        r.addProperty("message", found.size() + " contacts found");
        r.add("contacts", list);
        return r;
    }

    /** api/forward/group and api/forward/personal: one new message per item, each item with its own accessToken. */
    synchronized JsonObject forward(boolean group, JsonElement body) {
        if (body == null || !body.isJsonArray() || body.getAsJsonArray().size() == 0) return rError("Nothing to forward");
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : null;
            State.Session s = st.sessions.get(str(o, "accessToken"));
            if (s == null) return rError(INVALID);
            if (!s.userId.equals(str(o, "accountId"))) return rError("No access");
            if (group) {
                State.Group g = st.groups.get(str(o, "groupId"));
                if (g == null || g.member(s.userId) == null) return rError("Not a member of this group");
            } else if (!st.users.containsKey(str(o, "recipient"))) {
                return rError("Unknown recipient");
            }
            if (str(o, "message").isEmpty()) return rError("Empty message");
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            String from = str(o, "accountId");
            String to = group ? str(o, "groupId") : str(o, "recipient");
            String chat = group ? st.groups.get(to).chatListId : st.chatListId(State.pairKey(from, to));
            State.Message m = new State.Message();
            m.id = st.newId(18);
            m.group = group;
            m.chatListId = chat;
            m.senderId = from;
            m.recipientId = to;
            m.text = str(o, "message");
            m.iv = str(o, "iv");
            m.time = System.currentTimeMillis();
            m.isReply = num(str(o, "isReply"));
            m.replyId = str(o, "replayId");
            m.isForwarded = 1;
            m.forwardedFrom = str(o, "forwardedFrom");
            m.forwardName = str(o, "forwardName");
            m.isMap = num(str(o, "isMap"));
            m.mapLatitude = str(o, "latitudeForMap");
            m.mapLongitude = str(o, "longitudeForMap");
            m.isBurn = num(str(o, "isBurn"));
            m.burnTime = str(o, "burnTime");
            if (num(str(o, "containtFile")) == 1) {
                m.hasFile = 1;
                m.fileName = str(o, "fileName");
                m.filePath = str(o, "filePath");
                for (State.Message src : st.messages.values()) {
                    if (src.file != null && src.filePath.equals(m.filePath)) {
                        m.file = src.file;
                        if (m.fileName.isEmpty()) m.fileName = src.fileName;
                        break;
                    }
                }
            }
            st.messages.put(m.id, m);
            JsonObject d = new JsonObject();
            d.addProperty("chatListId", m.chatListId);
            d.addProperty("senderId", m.senderId);
            d.addProperty("recipientId", m.recipientId);
            d.addProperty("id", m.id);
            d.addProperty("message", m.text);
            d.addProperty("timeKey", String.valueOf(m.time / 1000));
            d.addProperty("fileName", m.fileName);
            d.addProperty("filePath", m.filePath);
            d.addProperty("replyId", m.replyId);
            d.addProperty("forwardedFrom", m.forwardedFrom);
            d.addProperty("forwardName", m.forwardName);
            d.addProperty("mapLongitude", m.mapLongitude);
            d.addProperty("mapLatitude", m.mapLatitude);
            d.addProperty("burnTime", m.burnTime);
            d.addProperty("createdAt", State.format(m.time));
            d.addProperty("hasFile", m.hasFile);
            d.addProperty("isReply", m.isReply);
            d.addProperty("isForwarded", m.isForwarded);
            d.addProperty("ismap", m.isMap);
            d.addProperty("isBurn", m.isBurn);
            data.add(d);
        }
        JsonObject r = new JsonObject();
        r.addProperty("error", false);
        r.add("data", data);
        return r;
    }

    // ---------------------------------------------------------------- GETs

    /** The file of a personal or group message, by message id. */
    synchronized Blob file(boolean group, String messageId) {
        State.Message m = st.messages.get(messageId);
        if (m == null || m.group != group || m.file == null) return null;
        try {
            return new Blob(m.fileName, Files.readAllBytes(m.file.toPath()));
        } catch (IOException e) {
            return null;
        }
    }

    /** The update file of update.json, by its name. */
    synchronized Blob update(String name) {
        String file = str(st.update, "file");
        byte[] bytes = new File(file).getName().equals(name) ? st.read(file) : null;
        return bytes == null ? null : new Blob(name, bytes);
    }

    /** A user's or group's picture by id; the default picture when none was set. */
    synchronized Blob picture(boolean group, String id) {
        byte[] bytes;
        if (group) {
            State.Group g = st.groups.get(id);
            if (g == null) return null;
            bytes = g.picture != null ? g.picture : st.read("pictures/default-group.png");
        } else {
            State.User u = st.users.get(id);
            if (u == null) return null;
            bytes = u.picture != null ? u.picture : st.read("pictures/default-user.png");
        }
        return bytes == null ? null : new Blob(id, bytes);
    }

    // ---------------------------------------------------------------- helpers

    private static String userPic(String userId) {
        return "api/personal/picture/" + userId + "/";
    }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("error", "false");
        return r;
    }

    private static JsonObject error(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("error", "true");
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject rError(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("error", true);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject status(boolean status, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("message", message);
        return r;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(nz(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "id|id|...|" (or comma separated) to the ids. */
    private static Set<String> ids(String list) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : nz(list).split("[|,]")) if (!id.trim().isEmpty()) ids.add(id.trim());
        return ids;
    }

    /** The app's own rule: digits only, "+62.." and "08.." both become "628..". */
    static String normalise(String phone) {
        String d = nz(phone).replaceAll("\\D", "");
        return d.startsWith("0") ? "62" + d.substring(1) : d;
    }

    private static String timeAgo(long millis) {
        long s = Math.max(0, (System.currentTimeMillis() - millis) / 1000);
        if (s < 60) return "just now";
        long[] span = {86400, 3600, 60};
        String[] unit = {"day", "hour", "minute"};
        for (int i = 0; i < span.length; i++) {
            long n = s / span[i];
            if (n > 0) return n + " " + unit[i] + (n == 1 ? "" : "s") + " ago";
        }
        return "just now";
    }

    private static String type(String name, byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b.length > 11 && b[0] == 'R' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B') return "image/webp";
        if (name.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (name.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }
}
