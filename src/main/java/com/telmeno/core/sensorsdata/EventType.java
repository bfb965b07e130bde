/*
 * Three record kinds, each with its wire name and two flags. TRACK is the only event record, and
 * the two profile kinds differ only in their wire name.
 */
package com.telmeno.core.sensorsdata;

/** Kinds of analytics records; the name is the "type" sent to the server. */
public enum EventType {
    TRACK("track", true, false),
    PROFILE_SET("profile_set", false, true),
    PROFILE_SET_ONCE("profile_set_once", false, true);

    private final String eventType;
    private final boolean track;
    private final boolean profile;

    EventType(String eventType, boolean track, boolean profile) {
        this.eventType = eventType;
        this.track = track;
        this.profile = profile;
    }

    public String getEventType() {
        return eventType;
    }

    public boolean isTrack() {
        return track;
    }

    public boolean isProfile() {
        return profile;
    }
}
