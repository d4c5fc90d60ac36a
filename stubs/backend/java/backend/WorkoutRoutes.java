package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.num;
import static backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Workouts (start, finish, sync, history), the timeline with its likes and comments, and leaderboards. */
final class WorkoutRoutes {

    private static final long DAY = 24L * 3600 * 1000;

    static void register(BackendServer server) {
        final Store s = server.store;

        server.route("POST", "/activities/start", false, r -> {
            String type = str(r.body(), "type");
            Store.Workout w = start(s, r.user, type, "PERSONAL", 0, "");
            return Collections.singletonMap("activityId", w.id);
        });

        server.route("POST", "/activities/finish", false, r -> {
            JsonObject b = r.body();
            Store.Workout w = own(s, r, (long) num(b, "activityId", 0));
            finish(s, r, w, b);
            return Collections.singletonMap("activityId", w.id);
        });

        // A workout posted whole, without a start (the watch's path).
        server.route("POST", "/activities/v2", false, r -> {
            JsonObject b = r.body();
            Store.Workout w = start(s, r.user, str(b, "activityType"), "PERSONAL", 0, "");
            finish(s, r, w, b);
            return Collections.singletonMap("activityId", w.id);
        });

        server.route("POST", "/activities/event/{eventId}/start", false, r -> {
            Store.Event e = EventRoutes.event(s, r.id("eventId", 30202));
            long now = System.currentTimeMillis();
            if (!e.joined.containsKey(r.user.id)) throw fail(422, 30207);
            if (now < e.startDate || now > e.finishDate) throw fail(422, 30206);
            Store.Workout w = start(s, r.user, e.activityType, "EVENT", e.id, e.name);
            return EventRoutes.eventView(r, s, e, w.id);
        });

        server.route("POST", "/activities/event/{eventId}/finish", false, r -> {
            Store.Event e = EventRoutes.event(s, r.id("eventId", 30202));
            JsonObject b = r.body();
            Store.Workout w = own(s, r, (long) num(b, "eventActivityId", 0));
            if (!"EVENT".equals(w.sourceType) || w.sourceId != e.id) throw fail(422, 30203);
            finish(s, r, w, b);
            return EventRoutes.eventView(r, s, e, w.id);
        });

        server.route("POST", "/activities/challenge/{id}/start", false, r -> {
            Store.Challenge c = EventRoutes.challenge(s, r);
            String st = c.members.get(r.user.id);
            long now = System.currentTimeMillis();
            if (st == null) throw fail(422, 60203);
            if ("FORFEIT".equals(st)) throw fail(422, 60202);
            if ("DECLINE".equals(st)) throw fail(422, 60211);
            if (!"JOIN".equals(st)) throw fail(422, 60204);
            if (now < c.startTime) throw fail(422, 60205);
            if (now > c.finishTime) throw fail(422, 60206);
            Store.Workout w = start(s, r.user, c.activityType, "CHALLENGE", c.id, c.name);
            return Collections.singletonMap("challengeActivityId", String.valueOf(w.id));
        });

        server.route("POST", "/activities/challenge/{id}/finish", false, r -> {
            Store.Challenge c = EventRoutes.challenge(s, r);
            JsonObject b = r.body();
            Store.Workout w = own(s, r, (long) num(b, "challengeActivityId", 0));
            if (!"CHALLENGE".equals(w.sourceType) || w.sourceId != c.id) throw fail(422, 30211);
            finish(s, r, w, b);
            return Collections.singletonMap("challengeActivityId", String.valueOf(w.id));
        });

        // Workouts kept on the phone while offline; each answer lists the ids now stored.
        server.route("POST", "/activities/sync", false, r -> sync(s, r, "activityId", null, null, "activityIdList"));
        server.route("POST", "/activities/event/sync", false, r -> sync(s, r, "eventActivityId", "EVENT", "eventId", "eventActivityIdList"));
        server.route("POST", "/activities/challenge/sync", false, r -> sync(s, r, "challengeActivityId", "CHALLENGE", "challengeId", "challengeActivityIdList"));

        server.route("GET", "/activities/self", false, r -> {
            List<Object> out = new ArrayList<Object>();
            for (Store.Workout w : UserRoutes.page(s.finished(r.user.id, null), r.queryLong("page", 0), 0))
                out.add(s.workoutView(r, w));
            return out;
        });

        server.route("POST", "/activities/reset", false, r -> {
            for (Store.Workout w : new ArrayList<Store.Workout>(s.workouts.values()))
                if (w.userId == r.user.id) delete(s, w);
            return "OK";
        });

        // Distance per month of the current year.
        server.route("GET", "/activities/statistic", false, r -> {
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            double[] months = new double[12];
            for (Store.Workout w : s.finished(r.user.id, null)) {
                cal.setTimeInMillis(w.finishTime);
                if (cal.get(Calendar.YEAR) == year) months[cal.get(Calendar.MONTH)] += w.distance;
            }
            List<Object> out = new ArrayList<Object>();
            for (int m = 0; m < 12; m++) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                row.put("year", String.valueOf(year));
                row.put("month", String.valueOf(m + 1));
                row.put("distance", Store.km(months[m]));
                out.add(row);
            }
            return out;
        });

        server.route("GET", "/activities/timeline", false, r -> timeline(s, r, false));
        server.route("GET", "/activities/timeline/public", true, r -> timeline(s, r, true));

        server.route("DELETE", "/activities/{id}", false, r -> {
            delete(s, own(s, r, r.id("id", 30200)));
            return "OK";
        });

        // The uploaded track, public like the app's other file URLs.
        server.route("GET", "/kml/{file}", true, r -> {
            String file = r.param("file");
            Store.Workout w = null;
            try {
                w = s.workouts.get(Long.parseLong(file.replaceAll("\\.kml$", "")));
            } catch (NumberFormatException e) {
                // not one of ours
            }
            if (w == null) throw fail(404, 30200);
            byte[] kml = w.kml != null ? w.kml : Store.kml(Collections.<double[]>emptyList());
            return new BackendServer.Raw(kml, "application/vnd.google-earth.kml+xml");
        });

        server.route("GET", "/timeline/{id}", false, r -> s.postView(r, s.post(r, r.id("id", 30216))));

        server.route("POST", "/timeline/{id}/comments", false, r -> {
            Store.Post p = s.post(r, r.id("id", 30216));
            Store.Comment c = s.comment(r.user.id, str(r.body(), "content"), BackendServer.MISSING_FIELD, 30217);
            p.comments.add(c);
            Store.Note n = s.notify(p.userId, r.user.id, "COMMENT_ACTIVITY");
            n.timelineId = p.id;
            n.commentId = c.id;
            n.text = c.content;
            return "OK";
        });

        server.route("DELETE", "/timeline/{id}/comments/{commentId}", false, r -> {
            Store.Post p = s.post(r, r.id("id", 30216));
            long cid = r.id("commentId", 30213);
            for (Iterator<Store.Comment> it = p.comments.iterator(); it.hasNext(); ) {
                Store.Comment c = it.next();
                if (c.id != cid) continue;
                if (c.userId != r.user.id && p.userId != r.user.id) throw fail(422, BackendServer.INVALID_API_REQUEST);
                it.remove();
                for (Iterator<Store.Note> n = s.notes.iterator(); n.hasNext(); ) if (n.next().commentId == cid) n.remove();
                return "OK";
            }
            throw fail(422, 30213);
        });

        server.route("POST", "/timeline/{id}/likes", false, r -> {
            Store.Post p = s.post(r, r.id("id", 30216));
            if (!p.likes.add(r.user.id)) throw fail(422, 30214);
            s.notify(p.userId, r.user.id, "LIKE_ACTIVITY").timelineId = p.id;
            return "OK";
        });

        server.route("DELETE", "/timeline/{id}/likes", false, r -> {
            Store.Post p = s.post(r, r.id("id", 30216));
            if (!p.likes.remove(r.user.id)) throw fail(422, 30215);
            return "OK";
        });

        // Leaderboards: total distance of the finished workouts, best first.
        server.route("GET", "/leaderboards/public", true, r -> s.leaderboard(r, visibleUsers(s, null), null, 0, null, "DISTANCE", null));
        server.route("GET", "/leaderboards/global", false, r -> limit(r, s.leaderboard(r, visibleUsers(s, r.user), null, 0, null, "DISTANCE", null)));
        server.route("GET", "/leaderboards/friends", false, r -> s.leaderboard(r, circle(s, r.user), null, 0, null, "DISTANCE", null));

        server.route("GET", "/leaderboards/events/{id}", false, r -> {
            Store.Event e = EventRoutes.event(s, r.id("id", 30202));
            if (System.currentTimeMillis() < e.finishDate) throw fail(422, 30204);
            return limit(r, s.leaderboard(r, new ArrayList<Store.User>(s.users.values()), null, 0, e.id, e.goalType, e.distance));
        });

        server.route("GET", "/leaderboards/{type}", false, r -> {
            String type = r.param("type").toUpperCase();
            if (!Arrays.asList(Store.TYPES).contains(type)) throw fail(422, 40200);
            String filter = r.query("filter", "Global").trim().toLowerCase();
            List<Store.User> who = visibleUsers(s, r.user);
            long since = 0, now = System.currentTimeMillis();
            // Filters: Global (or All), Friends, Male, Female, Week, Month ("This Week" too).
            if (filter.equals("friends")) who = circle(s, r.user);
            else if (filter.equals("male") || filter.equals("female")) {
                for (Iterator<Store.User> it = who.iterator(); it.hasNext(); )
                    if (!it.next().gender.toLowerCase().startsWith(filter.substring(0, 1))) it.remove();
            } else if (filter.endsWith("week")) since = now - 7 * DAY;
            else if (filter.endsWith("month")) since = now - 30 * DAY;
            else if (!filter.equals("global") && !filter.equals("all")) throw fail(422, 40201);
            return limit(r, s.leaderboard(r, who, type, since, null, "DISTANCE", null));
        });
    }

    private static Store.Workout start(Store s, Store.User u, String type, String sourceType, long sourceId, String sourceName) {
        if (type == null || !Arrays.asList(Store.TYPES).contains(type)) throw fail(422, 30301);
        Store.Workout w = new Store.Workout();
        w.id = s.newId();
        w.userId = u.id;
        w.type = type;
        w.startTime = System.currentTimeMillis();
        w.sourceType = sourceType;
        w.sourceId = sourceId;
        w.sourceName = sourceName;
        s.workouts.put(w.id, w);
        Store.Post p = new Store.Post();
        p.id = s.newId();
        p.workoutId = w.id;
        p.userId = u.id;
        p.timestamp = w.startTime;
        s.posts.put(p.id, p);
        w.postId = p.id;
        return w;
    }

    private static Store.Workout own(Store s, BackendServer.Req r, long id) {
        Store.Workout w = s.workouts.get(id);
        if (w == null || w.userId != r.user.id) throw fail(422, 30200);
        return w;
    }

    /** Takes the finish body (the app's UploadFinishRunning or the watch's UserActivity) into the workout. */
    private static void finish(Store s, BackendServer.Req r, Store.Workout w, JsonObject b) {
        if (w.finished) throw fail(422, 30201);
        double distance = num(b, "distance", 0), duration = num(b, "duration", 0);
        if (distance < 0 || duration < 0) throw fail(422, BackendServer.INVALID_FIELD_VALUE);
        List<Long> tags = new ArrayList<Long>();
        JsonElement t = b.get("tags");
        if (t != null && t.isJsonArray())
            for (JsonElement id : (JsonArray) t) {
                long uid = id.getAsLong();
                if (!s.friends(w.userId, uid)) throw fail(422, 30212);
                if (!tags.contains(uid)) tags.add(uid);
            }
        String kml = str(b, "kmlFile");
        if (kml != null && !kml.trim().isEmpty()) {
            try {
                w.kml = Base64.getMimeDecoder().decode(kml);
            } catch (IllegalArgumentException e) {
                throw fail(422, BackendServer.INVALID_FIELD_VALUE);
            }
        }
        w.distance = distance;
        w.duration = (long) duration;
        w.steps = (int) num(b, "steps", 0);
        double hours = w.duration / 3600000.0;
        w.speed = num(b, "speed", hours > 0 ? distance / hours : 0);
        w.pace = (long) num(b, "pace", distance > 0 ? w.duration / distance : 0);
        double weight = 70;
        try {
            weight = Double.parseDouble(s.users.get(w.userId).weight);
        } catch (NumberFormatException e) {
            // no weight given yet: an average one
        }
        double met = "RUN".equals(w.type) ? 13.3 : "CYCLE".equals(w.type) ? 7.5 : 3.5; // AppConstant.MET_*
        w.calorie = num(b, "calorie", 0);
        if (w.calorie <= 0) w.calorie = met * weight * hours;
        w.location = str(b, "location") == null ? "" : str(b, "location");
        w.goalAchieved = "true".equals(str(b, "archievedGoal"));
        w.goalType = str(b, "goalType") == null ? "" : str(b, "goalType");
        w.goalTarget = str(b, "goalTarget") == null ? "" : str(b, "goalTarget");
        w.tags = tags;
        long finish = (long) num(b, "finishTime", System.currentTimeMillis());
        w.finishTime = finish;
        if (w.startTime > finish - w.duration) w.startTime = finish - w.duration;
        Set<Long> held = s.badgeIds(w.userId);
        w.finished = true;
        s.badgeNotes(w.userId, held);
        Store.Post p = s.posts.get(w.postId);
        p.timestamp = finish;
        for (long uid : tags) s.notify(uid, w.userId, "TAG_ACTIVITY").timelineId = p.id;
    }

    private static Object sync(Store s, BackendServer.Req r, String idKey, String sourceType, String sourceKey, String listKey) {
        List<Long> stored = new ArrayList<Long>();
        for (JsonElement el : r.bodyArray()) {
            if (!el.isJsonObject()) continue;
            JsonObject b = el.getAsJsonObject();
            try {
                Store.Workout w = own(s, r, (long) num(b, idKey, 0));
                if (sourceType != null && (!sourceType.equals(w.sourceType) || w.sourceId != (long) num(b, sourceKey, w.sourceId))) continue;
                if (!w.finished) finish(s, r, w, b);
                stored.add(w.id);
            } catch (BackendServer.ApiError e) {
                // not stored: left out of the answer so the phone keeps it
            }
        }
        return Collections.singletonMap(listKey, stored);
    }

    private static void delete(Store s, Store.Workout w) {
        s.workouts.remove(w.id);
        s.posts.remove(w.postId);
        for (Iterator<Store.Note> it = s.notes.iterator(); it.hasNext(); ) if (it.next().timelineId == w.postId) it.remove();
    }

    /** Friends' timeline (own and friends' workouts) or the public one; newest first, older than last_timestamp unless 0. */
    private static Object timeline(Store s, BackendServer.Req r, boolean everyone) {
        long before = r.queryLong("last_timestamp", 0);
        List<Store.Post> list = new ArrayList<Store.Post>();
        for (Store.Post p : s.posts.values()) {
            Store.User owner = s.users.get(p.userId);
            boolean shown = everyone ? "PUBLIC".equals(owner.privacy) : owner.id == r.user.id || s.friends(owner.id, r.user.id);
            if (shown && (before <= 0 || p.timestamp < before)) list.add(p);
        }
        Collections.sort(list, new Comparator<Store.Post>() {
            public int compare(Store.Post a, Store.Post b) {
                return Long.compare(b.timestamp, a.timestamp);
            }
        });
        List<Object> out = new ArrayList<Object>();
        for (Store.Post p : list.subList(0, Math.min(list.size(), Store.PAGE))) out.add(s.postView(r, p));
        return out;
    }

    private static List<Store.User> visibleUsers(Store s, Store.User viewer) {
        List<Store.User> list = new ArrayList<Store.User>();
        for (Store.User u : s.users.values()) if (s.visible(viewer, u)) list.add(u);
        return list;
    }

    private static List<Store.User> circle(Store s, Store.User me) {
        List<Store.User> list = new ArrayList<Store.User>();
        list.add(me);
        for (long id : s.friendIds(me.id)) list.add(s.users.get(id));
        return list;
    }

    /** The first "count" rows (all without count), keeping the caller's own row. */
    private static List<Map<String, Object>> limit(BackendServer.Req r, List<Map<String, Object>> rows) {
        long count = r.queryLong("count", 0);
        if (count <= 0 || rows.size() <= count) return rows;
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(rows.subList(0, (int) count));
        for (Map<String, Object> row : rows)
            if (r.user != null && ((Long) row.get("userId")) == r.user.id && !out.contains(row)) out.add(row);
        return out;
    }
}
