/*
 * Stand-in for part of the Qiniu Android SDK 8.x, which no registry serves (Maven Central has only
 * 7.5.2, which lacks these members): only what UploadService and its handlers call.
 */
package com.qiniu.android.common;

public class FixedZone {
    /** Where the zone's uploads go: the system property qiniu.upHost.<regionId>, such as http://host:port. */
    public final String upHost;

    private FixedZone(String upHost) {
        this.upHost = upHost;
    }

    public static FixedZone createWithRegionId(String regionId) {
        return new FixedZone(System.getProperty("qiniu.upHost." + regionId));
    }
}
