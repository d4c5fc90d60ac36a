package backend;

import static backend.BackendServer.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The backend's state, all in memory, plus what the data file brings (events, news, configs,
 * version) and the figures computed from the posted workouts (totals, ranks, badges).
 */
final class Store {

    static final String GUEST_SESSION = "101";
    static final String[] TYPES = {"RUN", "WALK", "CYCLE"};
    static final int PAGE = 10;

    static final class User {
        long id;
        String name, email = "", picUrl = "", gender = "", weight = "", height = "",
                phone = "", privacy = "PUBLIC";
        long birthDay;
    }

    static final class Workout {
        long id, userId, startTime, finishTime, duration, pace, sourceId, postId;
        String type, sourceType = "PERSONAL", sourceName = "", location = "", goalType = "", goalTarget = "";
        boolean finished, goalAchieved;
        double distance, speed, calorie;
        int steps;
        List<Long> tags = new ArrayList<Long>();
        byte[] kml;
    }

    /** A timeline item: one per workout, START until the workout is finished, then FINISH. */
    static final class Post {
        long id, workoutId, userId, timestamp;
        Set<Long> likes = new LinkedHashSet<Long>();
        List<Comment> comments = new ArrayList<Comment>();
    }

    static final class Comment {
        long id, userId, timestamp;
        String content;
    }

    static final class Note {
        long id, to, actor, timestamp, timelineId, challengeId, commentId, eventId, badgeId;
        String type, text;
    }

    static final class Challenge {
        long id, ownerId, startTime, finishTime;
        String name, activityType, goalType;
        double goalTarget;
        Map<Long, String> members = new LinkedHashMap<Long, String>(); // userId -> INVITED/JOIN/DECLINE/FORFEIT
        List<Comment> comments = new ArrayList<Comment>();
    }

    static final class Event {
        long id, startDate, finishDate;
        String name, activityType, goalType, distance, hashTag, description, location, posterUrl,
                landscapePosterUrl, thumbnailUrl, qrCode, joinCodePrefix;
        List<double[]> route = new ArrayList<double[]>();
        Map<Long, String> joined = new LinkedHashMap<Long, String>(); // userId -> join code
    }

    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final Map<String, Long> accounts = new HashMap<String, Long>();
    final Map<String, Long> sessions = new HashMap<String, Long>();
    final Set<String> friendships = new HashSet<String>();
    final Set<String> requests = new LinkedHashSet<String>(); // "from>to"
    final Map<Long, Workout> workouts = new LinkedHashMap<Long, Workout>();
    final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
    final List<Note> notes = new ArrayList<Note>();
    final Map<Long, Challenge> challenges = new LinkedHashMap<Long, Challenge>();
    final Map<Long, Event> events = new LinkedHashMap<Long, Event>();
    final Map<Long, String[]> registrations = new LinkedHashMap<Long, String[]>(); // id -> {userId, registrationId}
    final Map<Long, Set<Long>> newsLikes = new HashMap<Long, Set<Long>>();
    final Map<Long, byte[]> pictures = new HashMap<Long, byte[]>();
    private long nextId = 1;
    private final SecureRandom random = new SecureRandom();

    /** From the data file, as its owners wrote it. */
    final JsonObject data;
    final long dataModified;

    Store(File dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        dataModified = dataFile.lastModified();
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        for (JsonElement el : data.getAsJsonArray("events")) {
            JsonObject o = el.getAsJsonObject();
            Event e = new Event();
            e.id = o.get("eventId").getAsLong();
            e.name = o.get("eventName").getAsString();
            e.activityType = o.get("activityType").getAsString();
            e.goalType = o.get("goalType").getAsString();
            e.distance = o.get("distance").getAsString();
            e.hashTag = o.get("hashTag").getAsString();
            e.description = o.get("description").getAsString();
            e.location = o.get("location").getAsString();
            e.posterUrl = o.get("posterUrl").getAsString();
            e.landscapePosterUrl = o.get("landscapePosterUrl").getAsString();
            e.thumbnailUrl = o.get("thumbnailUrl").getAsString();
            e.qrCode = o.get("qrCode").getAsString();
            e.joinCodePrefix = o.get("joinCodePrefix").getAsString();
            // Dates are kept in the file as days from the server's start, so the events stay current.
            e.startDate = now + (long) (o.get("startDays").getAsDouble() * day);
            e.finishDate = now + (long) (o.get("finishDays").getAsDouble() * day);
            for (JsonElement p : o.getAsJsonArray("route")) {
                JsonArray a = p.getAsJsonArray();
                e.route.add(new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble()});
            }
            events.put(e.id, e);
        }
    }

    long newId() {
        return nextId++;
    }

    // ---- sessions -------------------------------------------------------------------------

    /** The user a session header names; open routes also take no, guest or stale sessions. */
    User sessionUser(String session, boolean open) {
        if (session == null || session.isEmpty()) {
            if (open) return null;
            throw fail(401, BackendServer.AUTH_MISSING_SESSION_ID);
        }
        Long id = sessions.get(session);
        if (id != null) return users.get(id);
        if (open) return null;
        throw fail(401, GUEST_SESSION.equals(session) ? BackendServer.AUTH_FAILED : BackendServer.AUTH_INVALID_SESSION_ID);
    }

    String openSession(User u) {
        String id;
        do {
            id = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        } while (sessions.containsKey(id));
        sessions.put(id, u.id);
        return id;
    }

    // ---- users and friends ------------------------------------------------------------------

    User user(long id, int notFoundCode) {
        User u = users.get(id);
        if (u == null) throw fail(422, notFoundCode);
        return u;
    }

    static String pair(long a, long b) {
        return Math.min(a, b) + "-" + Math.max(a, b);
    }

    boolean friends(long a, long b) {
        return friendships.contains(pair(a, b));
    }

    boolean requested(long from, long to) {
        return requests.contains(from + ">" + to);
    }

    List<Long> friendIds(long userId) {
        List<Long> ids = new ArrayList<Long>();
        for (User u : users.values()) if (friends(userId, u.id)) ids.add(u.id);
        return ids;
    }

    /** Friendship as the viewer sees the other user. */
    String status(User viewer, User other) {
        if (viewer.id == other.id) return "SELF";
        if (friends(viewer.id, other.id)) return "FRIEND";
        if (requested(viewer.id, other.id)) return "PENDING";
        if (requested(other.id, viewer.id)) return "WAITING APPROVAL";
        return "NOT FRIEND";
    }

    /** What one user may see of another's workouts: own, friends', or a public profile's. */
    boolean visible(User viewer, User owner) {
        return "PUBLIC".equals(owner.privacy) || viewer != null && (viewer.id == owner.id || friends(viewer.id, owner.id));
    }

    /** A user row (friend lists, search, requests, tags, likes). */
    Map<String, Object> userRow(BackendServer.Req r, User u) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userId", u.id);
        m.put("name", u.name);
        m.put("picUrl", r.url(u.picUrl));
        if (r.user != null) m.put("status", status(r.user, u));
        return m;
    }

    Map<String, Object> userView(BackendServer.Req r, User u) {
        boolean self = r.user.id == u.id;
        List<Workout> done = finished(u.id, null);
        double distance = 0, best = 0;
        long duration = 0;
        for (Workout w : done) {
            distance += w.distance;
            duration += w.duration;
            best = Math.max(best, w.distance);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userId", u.id);
        m.put("name", u.name);
        m.put("picUrl", r.url(u.picUrl));
        m.put("age", u.birthDay == 0 ? "" : String.valueOf(age(u.birthDay)));
        m.put("gender", u.gender);
        m.put("weight", u.weight);
        m.put("height", u.height);
        m.put("totalFriends", String.valueOf(friendIds(u.id).size()));
        m.put("email", self ? u.email : "");
        m.put("phoneNumber", self ? u.phone : "");
        m.put("birthDay", u.birthDay);
        m.put("privacy", u.privacy);
        m.put("status", status(r.user, u));
        m.put("frequency", String.valueOf(done.size()));
        m.put("distance", km(distance));
        m.put("duration", duration);
        m.put("pace", distance > 0 ? Math.round(duration / distance) : 0L);
        m.put("bestDistance", km(best));
        List<Object> summary = new ArrayList<Object>();
        for (String type : TYPES) {
            List<Workout> list = finished(u.id, type);
            if (list.isEmpty()) continue;
            double d = 0, bestD = 0, cal = 0;
            long dur = 0;
            int steps = 0, bestSteps = 0;
            for (Workout w : list) {
                d += w.distance;
                dur += w.duration;
                cal += w.calorie;
                steps += w.steps;
                bestD = Math.max(bestD, w.distance);
                bestSteps = Math.max(bestSteps, w.steps);
            }
            Map<String, Object> s = new LinkedHashMap<String, Object>();
            s.put("type", type);
            s.put("distance", km(d));
            s.put("bestDistance", km(bestD));
            s.put("bestStep", String.valueOf(bestSteps));
            s.put("step", steps);
            s.put("duration", dur);
            s.put("pace", d > 0 ? Math.round(dur / d) : 0L);
            s.put("calorie", Math.round(cal));
            s.put("frequency", list.size());
            summary.add(s);
        }
        m.put("workoutSummary", summary);
        return m;
    }

    static int age(long birthDay) {
        Calendar b = Calendar.getInstance(), now = Calendar.getInstance();
        b.setTimeInMillis(birthDay);
        int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) age--;
        return Math.max(age, 0);
    }

    static String km(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    // ---- workouts ---------------------------------------------------------------------------

    /** The user's finished workouts, newest first; type null means all types. */
    List<Workout> finished(long userId, String type) {
        List<Workout> list = new ArrayList<Workout>();
        for (Workout w : workouts.values())
            if (w.userId == userId && w.finished && (type == null || type.equals(w.type))) list.add(w);
        Collections.sort(list, new Comparator<Workout>() {
            public int compare(Workout a, Workout b) {
                return Long.compare(b.finishTime, a.finishTime);
            }
        });
        return list;
    }

    /** A history row (SelfHistory); kmlPath is a URL on this server that returns the uploaded KML. */
    Map<String, Object> workoutView(BackendServer.Req r, Workout w) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("activityId", w.id);
        m.put("userId", w.userId);
        m.put("type", w.type);
        m.put("distance", round2(w.distance));
        m.put("duration", w.duration);
        m.put("pace", w.pace);
        m.put("speed", round2(w.speed));
        m.put("calorie", round2(w.calorie));
        m.put("steps", w.steps);
        m.put("startTime", w.startTime);
        m.put("finishTime", w.finishTime);
        m.put("sourceType", w.sourceType);
        m.put("sourceId", w.sourceId);
        m.put("sourceName", w.sourceName);
        m.put("location", w.location);
        m.put("kmlPath", r.url(BackendServer.BASE + "/kml/" + w.id + ".kml"));
        List<Object> badges = new ArrayList<Object>();
        for (Badge b : badges(w.userId)) if (b.workouts.contains(w)) badges.add(b.view(r, false));
        m.put("badges", badges);
        return m;
    }

    /** Route points as the app's KmlCreator writes them: one Placemark/LineString, "lon,lat,0". */
    static byte[] kml(List<double[]> lonLat) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n<Placemark>\n<LineString>\n<coordinates>\n");
        for (double[] p : lonLat) sb.append(p[0]).append(',').append(p[1]).append(",0.000000\n");
        sb.append("</coordinates>\n</LineString>\n</Placemark>\n</Document>\n</kml>\n");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- timeline ---------------------------------------------------------------------------

    Post post(BackendServer.Req r, long id) {
        Post p = posts.get(id);
        if (p == null || !visible(r.user, users.get(p.userId))) throw fail(422, 30216);
        return p;
    }

    Map<String, Object> postView(BackendServer.Req r, Post p) {
        Workout w = workouts.get(p.workoutId);
        User u = users.get(p.userId);
        Map<String, Object> content = new LinkedHashMap<String, Object>();
        content.put("activityId", w.id);
        content.put("userId", u.id);
        content.put("name", u.name);
        content.put("picUrl", r.url(u.picUrl));
        content.put("type", w.type);
        content.put("distance", round2(w.distance));
        content.put("duration", w.duration);
        content.put("city", w.location);
        content.put("step", w.steps);
        content.put("tags", tags(r, w));
        List<Object> likers = new ArrayList<Object>();
        for (long id : p.likes) likers.add(userRow(r, users.get(id)));
        Map<String, Object> likes = new LinkedHashMap<String, Object>();
        likes.put("count", p.likes.size());
        likes.put("liked", r.user != null && p.likes.contains(r.user.id));
        likes.put("data", likers);
        content.put("likes", likes);
        content.put("comments", comments(r, p.comments));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("timelineId", p.id);
        m.put("timelineType", w.finished ? "FINISH" : "START");
        m.put("timestamp", p.timestamp);
        m.put("content", content);
        return m;
    }

    Map<String, Object> tags(BackendServer.Req r, Workout w) {
        List<Object> rows = new ArrayList<Object>();
        for (long id : w.tags) rows.add(userRow(r, users.get(id)));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("count", rows.size());
        m.put("data", rows);
        return m;
    }

    Map<String, Object> comments(BackendServer.Req r, List<Comment> list) {
        List<Object> rows = new ArrayList<Object>();
        for (Comment c : list) {
            User u = users.get(c.userId);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("commentId", c.id);
            m.put("userId", u.id);
            m.put("name", u.name);
            m.put("picUrl", r.url(u.picUrl));
            m.put("content", c.content);
            m.put("timestamp", c.timestamp);
            rows.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("count", rows.size());
        m.put("data", rows);
        return m;
    }

    Comment comment(long userId, String text, int missingCode, int tooLongCode) {
        if (text == null || text.trim().isEmpty()) throw fail(422, missingCode);
        if (text.length() > 500) throw fail(422, tooLongCode);
        Comment c = new Comment();
        c.id = newId();
        c.userId = userId;
        c.content = text;
        c.timestamp = System.currentTimeMillis();
        return c;
    }

    // ---- notifications ----------------------------------------------------------------------

    Note notify(long to, long actor, String type) {
        Note n = new Note();
        n.id = newId();
        n.to = to;
        n.actor = actor;
        n.type = type;
        n.timestamp = System.currentTimeMillis();
        if (to != actor) notes.add(n);
        return n;
    }

    /** A note the backend itself sends (badges, events): the user is its own actor. */
    Note notifySelf(long to, String type) {
        Note n = notify(to, to, type);
        notes.add(n);
        return n;
    }

    /** Badges a finished workout earned that the user did not hold before it. */
    void badgeNotes(long userId, Set<Long> held) {
        for (Badge b : badges(userId)) if (!held.contains(b.id)) notifySelf(userId, "BADGE_ACHIEVED").badgeId = b.id;
    }

    Set<Long> badgeIds(long userId) {
        Set<Long> ids = new HashSet<Long>();
        for (Badge b : badges(userId)) ids.add(b.id);
        return ids;
    }

    /**
     * The event notes the backend's schedule sends to those who joined an event, once it has started
     * and once it has finished; made, once each, when the user next asks after that time.
     */
    void eventNotes(long userId) {
        long now = System.currentTimeMillis();
        for (Event e : events.values()) {
            if (!e.joined.containsKey(userId)) continue;
            if (now >= e.startDate) eventNote(userId, e, "EVENT_STARTED");
            if (now >= e.finishDate) eventNote(userId, e, "EVENT_FINISHED");
        }
    }

    private void eventNote(long userId, Event e, String type) {
        for (Note n : notes) if (n.to == userId && n.eventId == e.id && n.type.equals(type)) return;
        notifySelf(userId, type).eventId = e.id;
    }

    // ---- leaderboards -----------------------------------------------------------------------

    /**
     * Leaderboard standings, best first: {user, distance km, duration ms} per user with a result.
     * DISTANCE sums the matching workouts; DURATION keeps each user's fastest one that covers the target.
     */
    List<Object[]> standings(List<User> who, String type, long since, Long eventId, final String goalType, String target) {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (User u : who) {
            double distance = 0, bestDistance = 0;
            long duration = 0, best = Long.MAX_VALUE;
            for (Workout w : finished(u.id, type)) {
                if (w.finishTime < since) continue;
                if (eventId != null && !("EVENT".equals(w.sourceType) && w.sourceId == eventId)) continue;
                distance += w.distance;
                duration += w.duration;
                if (target != null && reached(w, target) && w.duration < best) {
                    best = w.duration;
                    bestDistance = w.distance;
                }
            }
            if ("DURATION".equals(goalType)) {
                if (best != Long.MAX_VALUE) rows.add(new Object[]{u, bestDistance, best});
            } else if (distance > 0) rows.add(new Object[]{u, distance, duration});
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                if ("DURATION".equals(goalType)) return Long.compare((Long) a[2], (Long) b[2]);
                int c = Double.compare((Double) b[1], (Double) a[1]);
                return c != 0 ? c : Long.compare((Long) a[2], (Long) b[2]);
            }
        });
        return rows;
    }

    /** Leaderboard rows ranked from 1; the viewer, if among "who" without a result, is added with rank 0. */
    List<Map<String, Object>> leaderboard(BackendServer.Req r, List<User> who, String type, long since,
                                          Long eventId, String goalType, String target) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        boolean viewerIn = false;
        int rank = 0;
        for (Object[] row : standings(who, type, since, eventId, goalType, target)) {
            User u = (User) row[0];
            viewerIn |= r.user != null && u.id == r.user.id;
            out.add(leaderRow(r, u, ++rank, goalType, (Double) row[1], (Long) row[2]));
        }
        if (r.user != null && !viewerIn && who.contains(r.user)) out.add(leaderRow(r, r.user, 0, goalType, 0, 0));
        return out;
    }

    private Map<String, Object> leaderRow(BackendServer.Req r, User u, int rank, String goalType, double distance, long duration) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("userId", u.id);
        m.put("rank", rank);
        m.put("name", u.name);
        m.put("picUrl", r.url(u.picUrl));
        m.put("goalType", goalType);
        m.put("distance", round2(distance));
        m.put("duration", duration);
        return m;
    }

    /** Whether a workout covers a target: steps for walks, km otherwise. */
    static boolean reached(Workout w, String target) {
        double t = Double.parseDouble(target);
        return "WALK".equals(w.type) ? w.steps >= t : w.distance >= t;
    }

    /** Place of a user in an event's results, all users counted (0 if not placed). */
    int eventRank(Event e, long userId) {
        int rank = 0;
        for (Object[] row : standings(new ArrayList<User>(users.values()), null, 0, e.id, e.goalType, e.distance)) {
            rank++;
            if (((User) row[0]).id == userId) return rank;
        }
        return 0;
    }

    // ---- challenges -------------------------------------------------------------------------

    /** Challenge results: farthest total (DISTANCE) or fastest run over the target km (DURATION). */
    List<Object[]> challengeStandings(Challenge c) {
        List<Object[]> rows = new ArrayList<Object[]>(); // {userId, distance km, duration, total}
        for (Map.Entry<Long, String> m : c.members.entrySet()) {
            if (!"JOIN".equals(m.getValue())) continue;
            double distance = 0;
            long duration = 0, best = 0;
            double bestDistance = 0;
            for (Workout w : finished(m.getKey(), null)) {
                if (!"CHALLENGE".equals(w.sourceType) || w.sourceId != c.id) continue;
                distance += w.distance;
                duration += w.duration;
                if (w.distance >= c.goalTarget && (best == 0 || w.duration < best)) {
                    best = w.duration;
                    bestDistance = w.distance;
                }
            }
            if ("DURATION".equals(c.goalType))
                rows.add(new Object[]{m.getKey(), bestDistance, best, best > 0 ? String.valueOf(best) : "0"});
            else rows.add(new Object[]{m.getKey(), distance, duration, km(distance)});
        }
        final boolean fastest = "DURATION".equals(c.goalType);
        Collections.sort(rows, new Comparator<Object[]>() {
            public int compare(Object[] a, Object[] b) {
                long da = (Long) a[2], db = (Long) b[2];
                if (fastest) return Long.compare(da == 0 ? Long.MAX_VALUE : da, db == 0 ? Long.MAX_VALUE : db);
                return Double.compare((Double) b[1], (Double) a[1]);
            }
        });
        return rows;
    }

    /** A member's place (1-based) among those with a result, 0 otherwise. */
    int challengeRank(Challenge c, long userId) {
        int rank = 0;
        for (Object[] row : challengeStandings(c)) {
            boolean scored = "DURATION".equals(c.goalType) ? (Long) row[2] > 0 : (Double) row[1] > 0;
            if (!scored) break;
            rank++;
            if ((Long) row[0] == userId) return rank;
        }
        return 0;
    }

    // ---- badges -----------------------------------------------------------------------------

    static final int[] BADGE_KM = {5, 10, 21, 42};
    static final String[] GOALS = {"DISTANCE", "PACE", "CALORIE", "STEPS"};

    /** A badge as awarded from a user's finished workouts (or an event/challenge place). */
    final class Badge {
        long id;
        String name, type, activityType;
        int goal;
        List<Workout> workouts = new ArrayList<Workout>();

        Map<String, Object> view(BackendServer.Req r, boolean detail) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("badgeId", id);
            m.put("badgeName", name);
            m.put("badgeImageUrl", r.url(BackendServer.BASE + "/images/badge-" + id + ".png"));
            m.put("type", type);
            m.put("activityType", activityType);
            m.put("goal", goal);
            m.put("total", workouts.isEmpty() ? 1 : workouts.size());
            if (detail) {
                List<Object> rows = new ArrayList<Object>();
                for (Workout w : workouts) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    row.put("activityId", w.id);
                    row.put("type", w.type);
                    row.put("distance", round2(w.distance));
                    row.put("duration", w.duration);
                    row.put("steps", w.steps);
                    row.put("finishTime", w.finishTime);
                    rows.add(row);
                }
                m.put("activities", rows);
            }
            return m;
        }
    }

    List<Badge> badges(long userId) {
        Map<Long, Badge> found = new TreeMap<Long, Badge>();
        for (Workout w : finished(userId, null)) {
            int t = Arrays.asList(TYPES).indexOf(w.type);
            for (int g = 0; g < BADGE_KM.length; g++)
                if (w.distance >= BADGE_KM[g]) badge(found, 100 + t * 10 + g, w.type + " " + BADGE_KM[g] + " km", "PREDEFINED", w.type, BADGE_KM[g]).workouts.add(w);
            int goal = Arrays.asList(GOALS).indexOf(w.goalType);
            if (w.goalAchieved)
                badge(found, goal < 0 ? 299 : 200 + goal, goal < 0 ? "Personal goal" : "Goal " + w.goalType.toLowerCase(),
                        goal < 0 ? "PERSONAL_GOAL" : "GOAL_" + w.goalType, w.type, 0).workouts.add(w);
        }
        long now = System.currentTimeMillis();
        for (Event e : events.values()) {
            int rank = e.finishDate < now ? eventRank(e, userId) : 0;
            if (rank >= 1 && rank <= 3) badge(found, 1000000 + e.id, e.name, "EVENT", e.activityType, rank);
        }
        for (Challenge c : challenges.values()) {
            int rank = c.finishTime < now && c.members.containsKey(userId) ? challengeRank(c, userId) : 0;
            if (rank >= 1 && rank <= 3) badge(found, 2000000 + c.id, c.name, "CHALLENGE", c.activityType, rank);
        }
        return new ArrayList<Badge>(found.values());
    }

    private Badge badge(Map<Long, Badge> found, long id, String name, String type, String activityType, int goal) {
        Badge b = found.get(id);
        if (b == null) {
            b = new Badge();
            b.id = id;
            b.name = name;
            b.type = type;
            b.activityType = activityType;
            b.goal = goal;
            found.put(id, b);
        }
        return b;
    }

    // ---- data file --------------------------------------------------------------------------

    /** A date in the data file ("yyyy-MM-dd") as milliseconds. */
    static long date(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(s).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
