package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.num;
import static backend.BackendServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/** Events and challenges, news, configs and version (the last three straight from the data file). */
final class EventRoutes {

    static void register(BackendServer server) {
        final Store s = server.store;

        server.route("GET", "/version", true, r -> s.data.get("version"));

        server.route("GET", "/configs", true, r -> {
            List<Object> out = new ArrayList<Object>();
            for (JsonElement el : s.data.getAsJsonArray("configs")) {
                JsonObject c = copy(el.getAsJsonObject());
                c.addProperty("lastUpdate", s.dataModified);
                out.add(c);
            }
            return out;
        });

        server.route("GET", "/events", false, r -> events(r, s, false));
        server.route("GET", "/events/upcoming", false, r -> events(r, s, true));
        server.route("GET", "/events/{id}", false, r -> eventView(r, s, event(s, r.id("id", 30202)), null));

        server.route("GET", "/events/{id}/status", false, r -> {
            Store.Event e = event(s, r.id("id", 30202));
            long now = System.currentTimeMillis();
            String status = e.joined.containsKey(r.user.id) ? "JOIN" : "NOT_JOIN";
            for (Store.Workout w : s.workouts.values())
                if (w.userId == r.user.id && "EVENT".equals(w.sourceType) && w.sourceId == e.id)
                    status = w.finished ? "FINISH" : "FINISH".equals(status) ? status : "RUNNING";
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("eventId", String.valueOf(e.id));
            m.put("runningEnable", now >= e.startDate && now <= e.finishDate);
            m.put("userStatus", status);
            return m;
        });

        // Joining hands out the user's join code (the event's prefix, the event and the user).
        server.route("POST", "/events/{id}/join", false, r -> {
            Store.Event e = event(s, r.id("id", 30202));
            if (System.currentTimeMillis() > e.finishDate) throw fail(422, 30403);
            if (e.joined.containsKey(r.user.id)) throw fail(422, 30402);
            String code = e.joinCodePrefix + "-" + e.id + "-" + r.user.id;
            e.joined.put(r.user.id, code);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("eventActivityId", 0L);
            m.put("message", "Joined " + e.name);
            m.put("joinCode", code);
            return m;
        });

        // The caller's place among the event's finishers of the same gender and of the same age group.
        server.route("GET", "/events/{id}/demographic", false, r -> {
            Store.Event e = event(s, r.id("id", 30202));
            List<Object[]> standings = s.standings(new ArrayList<Store.User>(s.users.values()), null, 0, e.id, e.goalType, e.distance);
            List<Object> out = new ArrayList<Object>();
            String gender = r.user.gender.isEmpty() ? "" : r.user.gender.substring(0, 1).toLowerCase();
            if (!gender.isEmpty()) out.add(demographic(standings, r.user, "gender", gender, u -> u.gender.toLowerCase().startsWith(gender)));
            if (r.user.birthDay != 0) {
                final int decade = Store.age(r.user.birthDay) / 10 * 10;
                out.add(demographic(standings, r.user, "age", decade + "-" + (decade + 9),
                        u -> u.birthDay != 0 && Store.age(u.birthDay) / 10 * 10 == decade));
            }
            return out;
        });

        server.route("GET", "/events/{id}/route.kml", true, r ->
                new BackendServer.Raw(Store.kml(event(s, r.id("id", 30202)).route), "application/vnd.google-earth.kml+xml"));

        server.route("POST", "/challenges", false, r -> {
            JsonObject b = r.body();
            String name = str(b, "name"), type = str(b, "activityType"), goal = str(b, "goalType");
            if (name == null || name.trim().isEmpty()) throw fail(422, BackendServer.MISSING_FIELD);
            if (!Arrays.asList(Store.TYPES).contains(type)) throw fail(422, 60210);
            if (!"DISTANCE".equals(goal) && !"DURATION".equals(goal)) throw fail(422, 60209);
            double target = num(b, "goalTarget", 0);
            long start = (long) num(b, "startDate", 0), finish = (long) num(b, "finishDate", 0);
            if (target <= 0) throw fail(422, BackendServer.INVALID_FIELD_VALUE);
            if (finish <= start) throw fail(422, 60207);
            if (start < System.currentTimeMillis() - 24L * 3600 * 1000) throw fail(422, 60208);
            Store.Challenge c = new Store.Challenge();
            c.id = s.newId();
            c.ownerId = r.user.id;
            c.name = name.trim();
            c.activityType = type;
            c.goalType = goal;
            c.goalTarget = target;
            c.startTime = start;
            c.finishTime = finish;
            c.members.put(r.user.id, "JOIN");
            JsonElement invited = b.get("invitedFriends");
            if (invited != null && invited.isJsonArray())
                for (JsonElement id : (JsonArray) invited) {
                    Store.User u = s.user(id.getAsLong(), 50200);
                    if (u.id != r.user.id) c.members.put(u.id, "INVITED");
                }
            s.challenges.put(c.id, c);
            for (Map.Entry<Long, String> m : c.members.entrySet())
                if ("INVITED".equals(m.getValue())) s.notify(m.getKey(), r.user.id, "CHALLENGE_INVITE").challengeId = c.id;
            return "OK";
        });

        server.route("GET", "/challenges", false, r -> {
            List<Store.Challenge> list = new ArrayList<Store.Challenge>();
            for (Store.Challenge c : s.challenges.values()) {
                String st = c.members.get(r.user.id);
                if (st != null && !"DECLINE".equals(st)) list.add(c);
            }
            Collections.sort(list, new Comparator<Store.Challenge>() {
                public int compare(Store.Challenge a, Store.Challenge b) {
                    return Long.compare(b.startTime, a.startTime);
                }
            });
            List<Object> out = new ArrayList<Object>();
            for (Store.Challenge c : list) out.add(challengeView(r, s, c, false));
            return out;
        });

        server.route("GET", "/challenges/{id}", false, r -> challengeView(r, s, challenge(s, r), true));

        server.route("GET", "/challenges/{id}/leaderboard", false, r -> {
            Store.Challenge c = challenge(s, r);
            List<Object> out = new ArrayList<Object>();
            for (Object[] row : s.challengeStandings(c)) {
                Store.User u = s.users.get((Long) row[0]);
                int rank = s.challengeRank(c, u.id);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("rank", String.valueOf(rank));
                m.put("userId", u.id);
                m.put("name", u.name);
                m.put("picUrl", r.url(u.picUrl));
                m.put("distance", Math.round((Double) row[1] * 1000)); // metres
                m.put("total", row[3]);
                out.add(m);
            }
            return out;
        });

        server.route("POST", "/challenges/{id}/accept", false, r -> answer(s, r, "JOIN"));
        server.route("POST", "/challenges/{id}/decline", false, r -> answer(s, r, "DECLINE"));

        server.route("POST", "/challenges/{id}/forfeit", false, r -> {
            Store.Challenge c = challenge(s, r);
            String st = c.members.get(r.user.id);
            if ("FORFEIT".equals(st)) throw fail(422, 60202);
            if (!"JOIN".equals(st)) throw fail(422, 60204);
            c.members.put(r.user.id, "FORFEIT");
            return "OK";
        });

        server.route("POST", "/challenges/{id}/comments", false, r -> {
            Store.Challenge c = challenge(s, r);
            if (!"JOIN".equals(c.members.get(r.user.id))) throw fail(422, 60214);
            Store.Comment comment = s.comment(r.user.id, str(r.body(), "content"), BackendServer.MISSING_FIELD, 60212);
            c.comments.add(comment);
            for (Map.Entry<Long, String> m : c.members.entrySet())
                if ("JOIN".equals(m.getValue())) {
                    Store.Note n = s.notify(m.getKey(), r.user.id, "CHALLENGE_COMMENT");
                    n.challengeId = c.id;
                    n.commentId = comment.id;
                    n.text = comment.content;
                }
            return "OK";
        });

        server.route("DELETE", "/challenges/{id}/comments/{commentId}", false, r -> {
            Store.Challenge c = challenge(s, r);
            long cid = r.id("commentId", 60213);
            for (Iterator<Store.Comment> it = c.comments.iterator(); it.hasNext(); ) {
                Store.Comment comment = it.next();
                if (comment.id != cid) continue;
                if (comment.userId != r.user.id) throw fail(422, 60214);
                it.remove();
                return "OK";
            }
            throw fail(422, 60213);
        });

        server.route("GET", "/news/categories", false, r -> {
            List<Object> out = new ArrayList<Object>();
            for (JsonElement el : s.data.getAsJsonArray("newsCategories")) {
                JsonObject c = copy(el.getAsJsonObject());
                long last = 0;
                for (JsonObject n : news(s, c.get("categoryId").getAsLong()))
                    last = Math.max(last, Store.date(n.get("createdDate").getAsString()));
                c.addProperty("categoryImage", r.url(c.get("categoryImage").getAsString()));
                c.addProperty("lastUpdate", last);
                out.add(c);
            }
            return out;
        });

        server.route("GET", "/news/categories/{id}", false, r -> newsList(r, s, news(s, r.id("id", 10005))));
        server.route("GET", "/news", false, r -> newsList(r, s, news(s, null)));
        // The app reads this one without the {"data": ...} wrapper (HealthtipsControl.getNewsDetail).
        server.route("GET", "/news/{id}", false, r -> new BackendServer.Bare(newsView(r, s, newsItem(s, r))));

        server.route("POST", "/news/{id}/likes", false, r -> {
            if (!newsLikes(s, newsItem(s, r)).add(r.user.id)) throw fail(422, 30214);
            return "OK";
        });
        server.route("DELETE", "/news/{id}/likes", false, r -> {
            if (!newsLikes(s, newsItem(s, r)).remove(r.user.id)) throw fail(422, 30215);
            return "OK";
        });

        // Plain placeholder pictures for the image URLs this server hands out (badges, posters, news).
        server.route("GET", "/images/{file}", true, r -> {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((r.param("file").hashCode() & 0xff) / 255f, 0.5f, 0.8f);
            for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, color.getRGB());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", png);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return new BackendServer.Raw(png.toByteArray(), "image/png");
        });
    }

    private static JsonObject copy(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) c.add(e.getKey(), e.getValue());
        return c;
    }

    interface UserTest {
        boolean test(Store.User u);
    }

    private static Map<String, Object> demographic(List<Object[]> standings, Store.User me, String type, String title, UserTest same) {
        int total = 0, myRank = 0;
        for (Object[] row : standings) {
            Store.User u = (Store.User) row[0];
            if (!same.test(u)) continue;
            total++;
            if (u.id == me.id) myRank = total;
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("type", type);
        m.put("title", title);
        m.put("totalUser", total);
        m.put("myRank", myRank);
        return m;
    }

    static Store.Event event(Store s, long id) {
        Store.Event e = s.events.get(id);
        if (e == null) throw fail(422, 30202);
        return e;
    }

    private static List<Object> events(BackendServer.Req r, Store s, boolean upcoming) {
        List<Store.Event> list = new ArrayList<Store.Event>(s.events.values());
        Collections.sort(list, new Comparator<Store.Event>() {
            public int compare(Store.Event a, Store.Event b) {
                return Long.compare(a.startDate, b.startDate);
            }
        });
        List<Object> out = new ArrayList<Object>();
        long now = System.currentTimeMillis();
        for (Store.Event e : list) if (!upcoming || e.startDate > now) out.add(eventView(r, s, e, null));
        return out;
    }

    static Map<String, Object> eventView(BackendServer.Req r, Store s, Store.Event e, Long eventActivityId) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("eventId", String.valueOf(e.id));
        m.put("eventName", e.name);
        m.put("activityType", e.activityType);
        m.put("distance", e.distance);
        m.put("startDate", e.startDate);
        m.put("finishDate", e.finishDate);
        m.put("hashTag", e.hashTag);
        m.put("description", e.description);
        m.put("location", e.location);
        m.put("posterUrl", r.url(e.posterUrl));
        m.put("landscapePosterUrl", r.url(e.landscapePosterUrl));
        m.put("thumbnailUrl", r.url(e.thumbnailUrl));
        m.put("qrCode", e.qrCode);
        m.put("mapUrl", r.url(BackendServer.BASE + "/events/" + e.id + "/route.kml"));
        if (eventActivityId != null) m.put("eventActivityId", String.valueOf(eventActivityId));
        return m;
    }

    static Store.Challenge challenge(Store s, BackendServer.Req r) {
        Store.Challenge c = s.challenges.get(r.id("id", 60200));
        if (c == null) throw fail(422, 60200);
        if (!c.members.containsKey(r.user.id)) throw fail(422, 60203);
        return c;
    }

    private static Object answer(Store s, BackendServer.Req r, String to) {
        Store.Challenge c = challenge(s, r);
        String st = c.members.get(r.user.id);
        if ("JOIN".equals(st)) throw fail(422, 60201);
        if ("FORFEIT".equals(st)) throw fail(422, 60202);
        if ("DECLINE".equals(st)) throw fail(422, 60211);
        if (System.currentTimeMillis() > c.finishTime) throw fail(422, 60206);
        c.members.put(r.user.id, to);
        if ("JOIN".equals(to)) s.notify(c.ownerId, r.user.id, "CHALLENGE_ACCEPT").challengeId = c.id;
        return "OK";
    }

    private static Map<String, Object> challengeView(BackendServer.Req r, Store s, Store.Challenge c, boolean detail) {
        Store.User owner = s.users.get(c.ownerId);
        List<Object> members = new ArrayList<Object>();
        int joined = 0;
        for (Map.Entry<Long, String> m : c.members.entrySet()) {
            Map<String, Object> row = s.userRow(r, s.users.get(m.getKey()));
            row.put("status", m.getValue());
            members.add(row);
            if ("JOIN".equals(m.getValue())) joined++;
        }
        Map<String, Object> participants = new LinkedHashMap<String, Object>();
        participants.put("count", joined);
        participants.put("data", members);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("challengeId", String.valueOf(c.id));
        m.put("challengeName", c.name);
        m.put("activityType", c.activityType);
        m.put("goalType", c.goalType);
        m.put("goalTarget", c.goalTarget);
        m.put("startTime", c.startTime);
        m.put("finishTime", c.finishTime);
        m.put("userRank", s.challengeRank(c, r.user.id));
        m.put("status", c.members.get(r.user.id));
        m.put("commentCount", String.valueOf(c.comments.size()));
        m.put("participants", participants);
        m.put("ownerId", String.valueOf(owner.id));
        m.put("ownerName", owner.name);
        m.put("ownerPicUrl", r.url(owner.picUrl));
        if (detail) m.put("comments", s.comments(r, c.comments));
        return m;
    }

    private static List<JsonObject> news(Store s, Long categoryId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement el : s.data.getAsJsonArray("news")) {
            JsonObject n = el.getAsJsonObject();
            if (categoryId == null || n.get("categoryId").getAsLong() == categoryId) list.add(n);
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return b.get("createdDate").getAsString().compareTo(a.get("createdDate").getAsString());
            }
        });
        return list;
    }

    private static JsonObject newsItem(Store s, BackendServer.Req r) {
        long id = r.id("id", 10005);
        for (JsonObject n : news(s, null)) if (n.get("newsId").getAsLong() == id) return n;
        throw fail(422, 10005);
    }

    private static Set<Long> newsLikes(Store s, JsonObject n) {
        long id = n.get("newsId").getAsLong();
        if (!s.newsLikes.containsKey(id)) s.newsLikes.put(id, new HashSet<Long>());
        return s.newsLikes.get(id);
    }

    private static List<Object> newsList(BackendServer.Req r, Store s, List<JsonObject> list) {
        List<Object> out = new ArrayList<Object>();
        for (JsonObject n : list) out.add(newsView(r, s, n));
        return out;
    }

    private static JsonObject newsView(BackendServer.Req r, Store s, JsonObject n) {
        JsonObject m = copy(n);
        m.add("createdDated", m.remove("createdDate")); // the key Healthtips reads
        for (JsonElement c : s.data.getAsJsonArray("newsCategories"))
            if (c.getAsJsonObject().get("categoryId").getAsLong() == n.get("categoryId").getAsLong())
                m.addProperty("newsCategory", c.getAsJsonObject().get("categoryName").getAsString());
        m.addProperty("featuredImage", r.url(n.get("featuredImage").getAsString()));
        m.addProperty("featuredThumbnail", r.url(n.get("featuredThumbnail").getAsString()));
        Set<Long> likes = newsLikes(s, n);
        m.addProperty("totalLikes", likes.size());
        m.addProperty("liked", likes.contains(r.user.id));
        return m;
    }
}
