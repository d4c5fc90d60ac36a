/*
 * Collects an activity's figures (distance, duration, pace, calories, steps, goal and tags) and a
 * polyline of MapRequest.Location points, and turns them into JSON with Gson. createKmlFile
 * converts the polyline to LatLng points, passes them to KmlCreator and stores the returned text
 * Base64-encoded in kmlFile, so it must run before serialising if the route is to appear. The
 * three JSON builders share one name-based exclusion strategy: the polyline is always left out,
 * and each variant drops a different additional field. Fields left null are omitted under Gson's
 * default settings.
 */
package com.dorbetec.ende.wearable.model.request;

import android.util.Base64;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorbetec.ende.utils.KmlCreator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class UserActivity {

    /**
     * Numeric and flag fields are boxed so that unset values stay null and drop out of the JSON.
     */
    private Integer activityId;
    private Double distance;
    private Integer duration;
    private Double speed;
    private Integer pace;
    private Double calorie;

    private Long finishTime;

    /**
     * Route points, excluded from all three JSON variants built here; they reach the output only
     * through kmlFile.
     */
    private List<MapRequest.Location> polyline;
    private HeartRate heartRate;

    private String location;

    /**
     * Base64 text of the KML built by createKmlFile, or whatever setKmlFile stored; null until one
     * of them runs.
     */
    private String kmlFile;
    private String kmlFilePath;

    private Integer steps;

    private Boolean archievedGoal;
    private String goalType;
    private Integer goalTarget;

    private List<Integer> tags;

    private String activityType;

    /**
     * Lazily creates an empty list, so callers never get null and can add points straight to the
     * returned list.
     */
    public List<MapRequest.Location> getPolyline() {
        if (polyline == null) {
            polyline = new ArrayList<>();
        }
        return polyline;
    }

    public void setPolyline(List<MapRequest.Location> polyline) {
        this.polyline = polyline;
    }

    public HeartRate getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(HeartRate heartRate) {
        this.heartRate = heartRate;
    }

    public void createKmlFile() throws UnsupportedEncodingException {
        // With an empty polyline nothing is built and kmlFile keeps its previous value.
        if (getPolyline().size() > 0) {
            List<LatLng> location = new ArrayList<>();
            // Reads the field directly, which getPolyline above has already made non-null.
            for (int i = 0; i < polyline.size(); i++) {
                MapRequest.Location l = polyline.get(i);
                location.add(new LatLng(l.getLatitude(), l.getLongitude()));
            }
            KmlCreator creator = new KmlCreator();
            creator.createFile("kml");
            // The KML text is encoded as UTF-8 bytes, then Base64.DEFAULT wraps the output with a
            // line break every 76 characters and a trailing newline.
            kmlFile = Base64.encodeToString((creator.writeKML(location).getBytes("UTF8")), Base64.DEFAULT);
        }
    }

    /**
     * Treats both null and 0 as no id; for example, activityId 0 returns false and 17 returns
     * true.
     */
    public boolean isIdExist() {
        return activityId != null && activityId != 0;
    }

    public Integer getActivityId() {
        return activityId;
    }

    public void setActivityId(Integer activityId) {
        this.activityId = activityId;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Double getSpeed() {
        return speed;
    }

    public void setSpeed(Double speed) {
        this.speed = speed;
    }

    public Integer getPace() {
        return pace;
    }

    public void setPace(Integer pace) {
        this.pace = pace;
    }

    public Double getCalorie() {
        return calorie;
    }

    public void setCalorie(Double calorie) {
        this.calorie = calorie;
    }

    public String getKmlFile() {
        return kmlFile;
    }

    public void setKmlFile(String kmlFile) {
        this.kmlFile = kmlFile;
    }

    public Boolean getArchievedGoal() {
        return archievedGoal;
    }

    public void setArchievedGoal(Boolean archievedGoal) {
        this.archievedGoal = archievedGoal;
    }

    public String getGoalType() {
        return goalType;
    }

    public void setGoalType(String goalType) {
        this.goalType = goalType;
    }

    public Integer getGoalTarget() {
        return goalTarget;
    }

    public void setGoalTarget(Integer goalTarget) {
        this.goalTarget = goalTarget;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Returns a live list created on demand, like getPolyline; once this has been called, tags
     * serialises as an empty array instead of being omitted.
     */
    public List<Integer> getTags() {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        return tags;
    }

    public void setTags(List<Integer> tags) {
        this.tags = tags;
    }

    public Integer getSteps() {
        return steps;
    }

    public void setSteps(Integer steps) {
        this.steps = steps;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getKmlFilePath() {
        return kmlFilePath;
    }

    public void setKmlFilePath(String kmlFilePath) {
        this.kmlFilePath = kmlFilePath;
    }

    public Long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(Long finishTime) {
        this.finishTime = finishTime;
    }

    public String getJsonWithoutId() {
        // Drops activityId and polyline but keeps activityType.
        ExcludeExclusionStategy exclude = new ExcludeExclusionStategy("activityId", "polyline");
        Gson gson = new GsonBuilder().addSerializationExclusionStrategy(exclude).create();
        return gson.toJson(this);
    }

    public String getJsonWithId() {
        // Keeps activityId but drops activityType and polyline, the reverse of getJsonWithoutId
        // for those two fields.
        ExcludeExclusionStategy exclude = new ExcludeExclusionStategy("activityType", "polyline");
        Gson gson = new GsonBuilder().addSerializationExclusionStrategy(exclude).create();
        return gson.toJson(this);
    }


    @Override
    public String toString() {
        // Keeps every non-null field except polyline, including kmlFile and kmlFilePath.
        ExcludeExclusionStategy exclude = new ExcludeExclusionStategy("polyline");
        Gson gson = new GsonBuilder().addSerializationExclusionStrategy(exclude).create();
        return gson.toJson(this);

    }

    /**
     * Skips fields by name, compared case-insensitively. Gson applies it to every class it
     * serialises, so a field with one of these names in a nested object such as heartRate would be
     * skipped too.
     */
    public static class ExcludeExclusionStategy implements ExclusionStrategy {

        private String[] fields;

        public ExcludeExclusionStategy(String... f) {
            this.fields = f;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            // Returns true on the first match; when no names are given, nothing is skipped.
            boolean skip = false;
            for (String f : fields) {
                if (fieldAttributes.getName().equalsIgnoreCase(f)) {
                    skip = true;
                    break;
                }
            }
            return skip;
        }

        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            // Whole classes are never skipped; only individual fields are filtered, by name.
            return false;
        }
    }

    public @interface Exclude {
        String type();
    }
}
