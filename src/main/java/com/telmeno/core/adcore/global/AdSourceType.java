/*
 * Maps the ad platform's numeric position types to three constants, each with a display name.
 * ofPositionType turns a config number back into its constant by scanning values().
 */
package com.telmeno.core.adcore.global;

/** The ad position types, by the number the ad platform's configs use. */
public enum AdSourceType {
    SPLASH(1, "开屏"),
    INTERACTION(2, "插屏"),
    FEED(3, "信息流");

    private final int positionType;
    private final String typeName;

    AdSourceType(int positionType, String typeName) {
        this.positionType = positionType;
        this.typeName = typeName;
    }

    public int getPositionType() {
        return positionType;
    }

    public String getTypeName() {
        return typeName;
    }

    /** Null for a number no type has. */
    public static AdSourceType ofPositionType(int positionType) {
        // A plain linear scan over the three constants, so 3 returns FEED and 4 ends the loop and
        // returns null.
        for (AdSourceType type : values()) {
            if (type.positionType == positionType) {
                return type;
            }
        }
        return null;
    }
}
