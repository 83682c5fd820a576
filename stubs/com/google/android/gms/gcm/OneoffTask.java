// Stand-in for Google Play services GCM (com.google.android.gms:play-services-gcm), not on Maven
// Central: a task run once. The stand-in runs it at once; the window, network and charging
// conditions are kept by the builder only.
package com.google.android.gms.gcm;

import android.os.Bundle;

public class OneoffTask extends Task {

    OneoffTask(Builder builder) {
        super(builder.service, builder.tag, builder.extras);
    }

    public static class Builder {
        Class<? extends GcmTaskService> service;
        String tag;
        Bundle extras;
        long windowStart;
        long windowEnd;
        int requiredNetwork;
        boolean requiresCharging;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        public Builder setExecutionWindow(long startSeconds, long endSeconds) {
            this.windowStart = startSeconds;
            this.windowEnd = endSeconds;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            this.requiredNetwork = requiredNetwork;
            return this;
        }

        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        /**
         * Only the tag is checked here; the public builder also rejects a missing service, a
         * missing execution window and a tag longer than 100 characters.
         */
        public OneoffTask build() {
            // The tag is mandatory.
            if (tag == null) {
                throw new IllegalArgumentException("Must provide a valid tag.");
            }
            return new OneoffTask(this);
        }
    }
}
