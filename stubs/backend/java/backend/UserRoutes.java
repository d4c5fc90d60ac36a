package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.str;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sessions, users, friends, badges and notifications. */
final class UserRoutes {

    private static final Pattern TOKEN = Pattern.compile("([a-z]+)-token:(.+)");

    static void register(BackendServer server) {
        final Store s = server.store;

        // Sign-in: the stand-in services hand out "<provider>-token:<account name>".
        server.route("POST", "/providers/{provider}/register", true, r -> {
            String provider = r.param("provider");
            int badToken = "facebook".equals(provider) ? 20101 : "googleplus".equals(provider) ? 20301 : "twitter".equals(provider) ? 20401 : 0;
            if (badToken == 0) throw fail(404, BackendServer.INVALID_API_REQUEST);
            String token = str(r.body(), "token");
            Matcher m = TOKEN.matcher(token == null ? "" : token.trim());
            boolean ok = m.matches() && m.group(1).equals(provider);
            if (!ok) throw fail(422, badToken);
            String account = provider + ":" + m.group(2);
            Long id = s.accounts.get(account);
            Store.User u;
            if (id == null) {
                u = new Store.User();
                u.id = s.newId();
                u.name = m.group(2);
                // the sign-in service hands over the account's name and picture; the rest is completed in the app
                u.picUrl = BackendServer.BASE + "/images/user-" + u.id + ".png";
                s.users.put(u.id, u);
                s.accounts.put(account, u.id);
            } else u = s.users.get(id);
            r.user = u;
            // SessionData: the session id beside the user's fields.
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("sessionId", s.openSession(u));
            data.putAll(s.userView(r, u));
            return data;
        });

        server.route("POST", "/auth/logout", false, r -> {
            s.sessions.remove(r.session);
            return "OK";
        });

        server.route("GET", "/users/self", false, r -> s.userView(r, r.user));

        server.route("POST", "/users/self", false, r -> {
            JsonObject b = r.body();
            Store.User u = r.user;
            String name = str(b, "name");
            if (name != null && !name.trim().isEmpty()) u.name = name.trim();
            if (str(b, "email") != null) u.email = str(b, "email");
            if (str(b, "weight") != null) u.weight = str(b, "weight");
            if (str(b, "height") != null) u.height = str(b, "height");
            if (str(b, "gender") != null) u.gender = str(b, "gender");
            if (str(b, "phoneNumber") != null) u.phone = str(b, "phoneNumber");
            String birth = str(b, "birthdate");
            if (birth != null && !birth.isEmpty()) {
                long t = birthDate(birth);
                if (t > System.currentTimeMillis()) throw fail(422, 30210);
                u.birthDay = t;
            }
            String picture = str(b, "picture");
            if (picture != null && !picture.isEmpty()) {
                if (picture.startsWith("http://") || picture.startsWith("https://")) u.picUrl = picture;
                else {
                    // Anything else is the image itself, Base64 as the app sends files.
                    try {
                        long pid = s.newId();
                        s.pictures.put(pid, Base64.getMimeDecoder().decode(picture));
                        u.picUrl = BackendServer.BASE + "/pictures/" + pid;
                    } catch (IllegalArgumentException e) {
                        throw fail(422, BackendServer.INVALID_FIELD_VALUE);
                    }
                }
            }
            return "OK";
        });

        server.route("GET", "/pictures/{id}", true, r -> {
            byte[] img = s.pictures.get(r.id("id", 10005));
            if (img == null) throw fail(404, 10005);
            boolean png = img.length > 3 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
            return new BackendServer.Raw(img, png ? "image/png" : "image/jpeg");
        });

        server.route("POST", "/users/self/privacy", false, r -> {
            String enable = str(r.body(), "enable");
            if (!"true".equals(enable) && !"false".equals(enable)) throw fail(422, BackendServer.INVALID_FIELD_VALUE);
            r.user.privacy = "true".equals(enable) ? "PRIVATE" : "PUBLIC";
            return "OK";
        });

        // Friends, paged: offset page*count; count 0 is the default page, a negative page means all.
        server.route("GET", "/users/self/friends", false, r -> {
            List<Store.User> friends = new ArrayList<Store.User>();
            for (long id : s.friendIds(r.user.id)) friends.add(s.users.get(id));
            return rows(r, s, page(byName(friends), r.queryLong("page", 0), r.queryLong("count", 0)));
        });

        // Requests others sent to the caller, still waiting for the caller's approval.
        server.route("GET", "/users/self/friend_request", false, r -> rows(r, s, incoming(s, r.user)));
        server.route("GET", "/users/self/pending_request", false, r -> rows(r, s, incoming(s, r.user)));

        server.route("GET", "/users/search", false, r -> {
            String q = r.query("q", "").trim().toLowerCase();
            List<Store.User> found = new ArrayList<Store.User>();
            if (!q.isEmpty())
                for (Store.User u : s.users.values())
                    if (u.id != r.user.id && u.name.toLowerCase().contains(q)) found.add(u);
            return rows(r, s, page(byName(found), r.queryLong("page", 0), r.queryLong("count", 0)));
        });

        // Suggestions: everyone not yet a friend, those with most friends in common first.
        server.route("GET", "/users/suggestion", false, r -> {
            final Map<Long, Integer> common = new LinkedHashMap<Long, Integer>();
            List<Long> mine = s.friendIds(r.user.id);
            List<Store.User> list = new ArrayList<Store.User>();
            for (Store.User u : s.users.values()) {
                if (u.id == r.user.id || s.friends(u.id, r.user.id)) continue;
                List<Long> theirs = s.friendIds(u.id);
                theirs.retainAll(mine);
                common.put(u.id, theirs.size());
                list.add(u);
            }
            Collections.sort(list, new Comparator<Store.User>() {
                public int compare(Store.User a, Store.User b) {
                    int c = common.get(b.id) - common.get(a.id);
                    return c != 0 ? c : Long.compare(b.id, a.id);
                }
            });
            return rows(r, s, page(list, r.queryLong("page", 0), 0));
        });

        server.route("GET", "/users/self/badges", false, r -> badgeList(r, s, r.user.id));
        server.route("GET", "/users/self/badges/{badgeId}", false, r -> badgeDetail(r, s, r.user.id));

        server.route("GET", "/users/{id}", false, r -> s.userView(r, s.user(r.id("id", 50200), 50200)));
        server.route("GET", "/users/{id}/badges", false, r -> badgeList(r, s, s.user(r.id("id", 50200), 50200).id));
        server.route("GET", "/users/{id}/badges/{badgeId}", false, r -> badgeDetail(r, s, s.user(r.id("id", 50200), 50200).id));

        server.route("POST", "/users/{id}/friend_request", false, r -> {
            Store.User other = s.user(r.id("id", 50200), 50200);
            long me = r.user.id;
            if (other.id == me) throw fail(422, 50204);
            if (s.friends(me, other.id)) throw fail(422, 50201);
            if (s.requested(me, other.id)) throw fail(422, 50202);
            if (s.requested(other.id, me)) {
                // They asked first: asking back makes the two friends.
                s.requests.remove(other.id + ">" + me);
                s.friendships.add(Store.pair(me, other.id));
                s.notify(other.id, me, "APPROVE_FRIEND");
            } else {
                s.requests.add(me + ">" + other.id);
                s.notify(other.id, me, "ADD_FRIEND");
            }
            return "OK";
        });

        server.route("POST", "/users/{id}/friendship", false, r -> {
            Store.User other = s.user(r.id("id", 50200), 50200);
            String action = str(r.body(), "action");
            if (!"APPROVE".equals(action) && !"REJECT".equals(action)) throw fail(422, BackendServer.INVALID_FIELD_VALUE);
            if (!s.requests.remove(other.id + ">" + r.user.id)) throw fail(422, 50203);
            if ("APPROVE".equals(action)) {
                s.friendships.add(Store.pair(r.user.id, other.id));
                s.notify(other.id, r.user.id, "APPROVE_FRIEND");
            }
            return "OK";
        });

        // Notifications, newest first; last_timestamp 0 is the newest page, otherwise older ones.
        server.route("GET", "/notifications", false, r -> {
            long before = r.queryLong("last_timestamp", 0);
            s.eventNotes(r.user.id);
            List<Object> out = new ArrayList<Object>();
            for (int i = s.notes.size() - 1; i >= 0 && out.size() < Store.PAGE; i--) {
                Store.Note n = s.notes.get(i);
                if (n.to != r.user.id || before > 0 && n.timestamp >= before) continue;
                Map<String, Object> content = noteContent(r, s, n);
                if (content == null) continue;
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("notificationId", n.id);
                m.put("notificationType", n.type);
                m.put("timestamp", n.timestamp);
                m.put("content", content);
                out.add(m);
            }
            return out;
        });

        server.route("POST", "/notifications/android/register", false, r -> {
            String regId = str(r.body(), "registrationId");
            if (regId == null || regId.isEmpty()) throw fail(422, BackendServer.MISSING_FIELD);
            long id = 0;
            for (Map.Entry<Long, String[]> e : s.registrations.entrySet())
                if (e.getValue()[0].equals(String.valueOf(r.user.id)) && e.getValue()[1].equals(regId)) id = e.getKey();
            if (id == 0) s.registrations.put(id = s.newId(), new String[]{String.valueOf(r.user.id), regId});
            Map<String, Object> provider = new LinkedHashMap<String, Object>();
            provider.put("userId", r.user.id);
            provider.put("provider", "ANDROID");
            provider.put("registrationId", regId);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("notificationId", String.valueOf(id));
            m.put("notificationProviderPK", provider);
            return m;
        });

        // Unregistering names the notificationId that register answered.
        server.route("POST", "/notifications/android/unregister", false, r -> {
            String id = str(r.body(), "notificationId");
            if (id == null || id.isEmpty()) throw fail(422, BackendServer.MISSING_FIELD);
            for (Iterator<Map.Entry<Long, String[]>> it = s.registrations.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Long, String[]> reg = it.next();
                if (reg.getValue()[0].equals(String.valueOf(r.user.id)) && id.equals(String.valueOf(reg.getKey()))) it.remove();
            }
            return "OK";
        });
    }

    private static long birthDate(String text) {
        if (text.matches("-?\\d+")) return Long.parseLong(text);
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            return f.parse(text).getTime();
        } catch (ParseException e) {
            throw fail(422, 30209);
        }
    }

    private static List<Store.User> incoming(Store s, Store.User me) {
        List<Store.User> list = new ArrayList<Store.User>();
        for (String req : s.requests)
            if (req.endsWith(">" + me.id)) list.add(s.users.get(Long.parseLong(req.substring(0, req.indexOf('>')))));
        return list;
    }

    private static List<Store.User> byName(List<Store.User> list) {
        Collections.sort(list, new Comparator<Store.User>() {
            public int compare(Store.User a, Store.User b) {
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        return list;
    }

    static <T> List<T> page(List<T> list, long page, long count) {
        if (page < 0) return list;
        long size = count > 0 ? count : Store.PAGE;
        int from = (int) Math.min(list.size(), page * size);
        return list.subList(from, (int) Math.min(list.size(), from + size));
    }

    private static List<Object> rows(BackendServer.Req r, Store s, List<Store.User> users) {
        List<Object> out = new ArrayList<Object>();
        for (Store.User u : users) out.add(s.userRow(r, u));
        return out;
    }

    private static List<Object> badgeList(BackendServer.Req r, Store s, long userId) {
        List<Object> out = new ArrayList<Object>();
        for (Store.Badge b : s.badges(userId)) out.add(b.view(r, false));
        return out;
    }

    private static Object badgeDetail(BackendServer.Req r, Store s, long userId) {
        long id = r.id("badgeId", 10005);
        for (Store.Badge b : s.badges(userId)) if (b.id == id) return b.view(r, true);
        throw fail(422, 10005);
    }

    /** What a notification shows, read at the time of asking (so a request's status is current). */
    private static Map<String, Object> noteContent(BackendServer.Req r, Store s, Store.Note n) {
        Store.User actor = s.users.get(n.actor);
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("userId", actor.id);
        c.put("name", actor.name);
        c.put("picUrl", r.url(actor.picUrl));
        if (n.timelineId != 0) {
            Store.Post p = s.posts.get(n.timelineId);
            if (p == null) return null; // the workout was deleted since
            Store.Workout w = s.workouts.get(p.workoutId);
            Map<String, Object> o = new LinkedHashMap<String, Object>();
            o.put("type", w.finished ? "FINISH" : "START");
            o.put("activityType", w.type);
            o.put("distance", Store.round2(w.distance));
            o.put("duration", w.duration);
            o.put("location", w.location);
            o.put("tags", s.tags(r, w));
            c.put("timelineId", p.id);
            c.put("object", o);
        }
        if (n.commentId != 0) {
            c.put("commentId", n.commentId);
            c.put("content", n.text);
        }
        if (n.badgeId != 0) {
            Store.Badge badge = null;
            for (Store.Badge b : s.badges(n.to)) if (b.id == n.badgeId) badge = b;
            if (badge == null) return null; // its workouts were deleted since
            c.put("badgeName", badge.name);
            c.put("badgeImageUrl", r.url(BackendServer.BASE + "/images/badge-" + badge.id + ".png"));
        }
        if (n.eventId != 0) {
            Store.Event e = s.events.get(n.eventId);
            c.put("eventId", String.valueOf(e.id));
            c.put("eventName", e.name);
            c.put("activityType", e.activityType);
            c.put("startTime", e.startDate);
            c.put("finishTime", e.finishDate);
            c.put("thumbnailUrl", r.url(e.thumbnailUrl));
        }
        if ("ADD_FRIEND".equals(n.type))
            c.put("status", s.requested(actor.id, n.to) ? "PENDING" : s.friends(actor.id, n.to) ? "FRIEND" : "NOT FRIEND");
        if ("APPROVE_FRIEND".equals(n.type)) c.put("status", "FRIEND");
        if (n.challengeId != 0) {
            Store.Challenge ch = s.challenges.get(n.challengeId);
            c.put("challengeId", ch.id);
            c.put("challengeName", ch.name);
            c.put("startTime", ch.startTime);
            c.put("finishTime", ch.finishTime);
            if ("CHALLENGE_INVITE".equals(n.type)) c.put("status", ch.members.get(n.to));
        }
        return c;
    }
}
