// Stand-in for Firebase JobDispatcher's Job (not served here): which service runs, when, and with
// which extras.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public class Job {

    final Class<? extends JobService> service;
    final String tag;
    final Trigger trigger;
    final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        trigger = builder.trigger;
        extras = builder.extras;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private Trigger trigger = Trigger.executionWindow(0, 0);
        private Bundle extras = new Bundle();

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Every job here runs once, as the app's one-off jobs ask.
         */
        public Builder setRecurring(boolean recurring) {
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * No checks are made here, while the library's build() throws for an invalid job, such as
         * one with no service or tag.
         */
        public Job build() {
            return new Job(this);
        }
    }
}
