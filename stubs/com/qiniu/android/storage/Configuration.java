/*
 * Stand-in for part of the Qiniu Android SDK 8.x, which no registry serves (Maven Central has only
 * 7.5.2, which lacks these members): only what UploadService and its handlers call.
 */
package com.qiniu.android.storage;

import com.qiniu.android.common.FixedZone;

public final class Configuration {
    public static final int RESUME_UPLOAD_VERSION_V2 = 2;

    final FixedZone zone;

    private Configuration(FixedZone zone) {
        this.zone = zone;
    }

    /** The stand-in sends every file the same way, so only the zone is kept. */
    public static class Builder {
        private FixedZone zone;

        public Builder zone(FixedZone zone) {
            this.zone = zone;
            return this;
        }

        public Builder putThreshold(int putThreshold) {
            return this;
        }

        public Builder useConcurrentResumeUpload(boolean useConcurrentResumeUpload) {
            return this;
        }

        public Builder recorder(Recorder recorder) {
            return this;
        }

        public Builder resumeUploadVersion(int resumeUploadVersion) {
            return this;
        }

        public Configuration buildV2() {
            return new Configuration(zone);
        }
    }
}
