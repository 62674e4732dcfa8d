/*
 * Stages are recorded with first-write-wins semantics, read back through copies, and combined with
 * other records through merge or mergeAppend. findLastStage picks the stage with the latest time.
 * The record is written to a Parcel and read back in the same fixed order. Every access to the
 * stage and memory maps is synchronized on the instance, while the error fields are plain
 * accessors.
 */
package com.alibaba.triver.kit.api.appmonitor;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The launch record of a mini-app or a page: the time each launch stage was first reached, the
 * error the launch ended with, and the memory seen meanwhile. It travels from the main process to
 * the app's process in the scene params, so it is Parcelable.
 */
public class LaunchMonitorData implements Parcelable {

    /** Stage name to timestamp (ms), in the order the stages were reached. */
    private final LinkedHashMap<String, String> data = new LinkedHashMap<>();
    /**
     * Holds the keys startMemory, highMemory and abTestTag, set by the setters below.
     */
    private final Map<String, String> memDetail = new HashMap<>();
    private String errorCode;
    private String errorMessage;

    public LaunchMonitorData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (stage count and pairs, memory
     * count and pairs, error code, error message); change both together.
     */
    protected LaunchMonitorData(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            // Insertion into the LinkedHashMap keeps the stage order the sender iterated in.
            data.put(in.readString(), in.readString());
        }
        size = in.readInt();
        for (int i = 0; i < size; i++) {
            memDetail.put(in.readString(), in.readString());
        }
        errorCode = in.readString();
        errorMessage = in.readString();
    }

    /** Records now as the time of stage, unless stage was already reached. */
    public synchronized void addPoint(String stage) {
        // The lock is re-entrant, so calling the synchronized overload here is allowed.
        addPoint(stage, System.currentTimeMillis());
    }

    public synchronized void addPoint(String stage, Long time) {
        // The first time wins: addPoint("appStart", 100L) then addPoint("appStart", 200L) keeps
        // "100". Null stages and null times are ignored.
        if (stage != null && time != null && !data.containsKey(stage)) {
            data.put(stage, String.valueOf(time));
        }
    }

    public synchronized boolean containsKey(String stage) {
        return data.containsKey(stage);
    }

    public synchronized String get(String stage) {
        return data.get(stage);
    }

    public synchronized void remove(String stage) {
        data.remove(stage);
    }

    public synchronized Map<String, String> getData() {
        // Returns a copy, so callers iterate without holding the lock and cannot change the
        // record.
        return new LinkedHashMap<>(data);
    }

    /** Takes over every stage, the error and the memory of other; other's values win. */
    public synchronized void merge(LaunchMonitorData other) {
        if (other == null || other == this) {
            return;
        }
        // Stages already present take other's time but keep their position; new stages are
        // appended in other's order.
        data.putAll(other.getData());
        memDetail.putAll(other.getMemDetail());
        // Null errors in other never clear this record's errors.
        if (other.errorCode != null) {
            errorCode = other.errorCode;
        }
        if (other.errorMessage != null) {
            errorMessage = other.errorMessage;
        }
    }

    /** Adds the stages of other that this record lacks; what this record holds stays. */
    public synchronized void mergeAppend(LaunchMonitorData other) {
        if (other == null || other == this) {
            return;
        }
        // Only stages are taken; memory and errors of other are ignored.
        for (Map.Entry<String, String> entry : other.getData().entrySet()) {
            if (!data.containsKey(entry.getKey())) {
                data.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * The stage reached last, leaving out excludeStage (e.g. the "userCancel" that ended the
     * launch); null when there is none.
     */
    public synchronized String findLastStage(String excludeStage) {
        String lastStage = null;
        // Starts at the lowest long, so any parsed time replaces it.
        long lastTime = Long.MIN_VALUE;
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (entry.getKey().equals(excludeStage)) {
                continue;
            }
            try {
                long time = Long.parseLong(entry.getValue());
                // With >= a tie goes to the stage later in order, e.g. {"a":"100","b":"100"} gives
                // "b".
                if (time >= lastTime) {
                    lastTime = time;
                    lastStage = entry.getKey();
                }
            } catch (NumberFormatException ignore) {
            }
        }
        return lastStage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public synchronized void setStartMemory(String startMemory) {
        memDetail.put("startMemory", startMemory);
    }

    /**
     * Overwrites unconditionally; no comparison with the stored value is made here.
     */
    public synchronized void updateHighMemory(String highMemory) {
        memDetail.put("highMemory", highMemory);
    }

    public synchronized void setABTestTag(int tag) {
        memDetail.put("abTestTag", String.valueOf(tag));
    }

    public synchronized Map<String, String> getMemDetail() {
        return new HashMap<>(memDetail);
    }

    /** The stages as a JSON object, e.g. {"appStart":"1700000000000","appInfoFinish":"1700000000120"}. */
    @Override
    public synchronized String toString() {
        // Values are strings, so times appear quoted in the JSON.
        return new JSONObject(new LinkedHashMap<String, Object>(data)).toJSONString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(data.size());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeInt(memDetail.size());
        for (Map.Entry<String, String> entry : memDetail.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        // A null error is written as null and reads back as null.
        dest.writeString(errorCode);
        dest.writeString(errorMessage);
    }

    public static final Creator<LaunchMonitorData> CREATOR = new Creator<LaunchMonitorData>() {
        @Override
        public LaunchMonitorData createFromParcel(Parcel in) {
            return new LaunchMonitorData(in);
        }

        @Override
        public LaunchMonitorData[] newArray(int size) {
            return new LaunchMonitorData[size];
        }
    };
}
