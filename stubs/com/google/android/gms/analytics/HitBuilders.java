// Stand-in for Google Analytics v4's HitBuilders (not served here): each builder collects the
// fields of one hit into a map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> fields = new HashMap<>();

        protected HitBuilder(String type) {
            // Keys here are plain names such as type and category, while the library's hit maps
            // use Measurement Protocol keys such as &t and &ec.
            fields.put("type", type);
        }

        @SuppressWarnings("unchecked")
        protected T set(String key, String value) {
            fields.put(key, value);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(fields);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }

        public ScreenViewBuilder setCustomDimension(int index, String value) {
            return set("cd" + index, value);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("category", category);
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }

        public EventBuilder setLabel(String label) {
            return set("label", label);
        }

        public EventBuilder setValue(long value) {
            return set("value", Long.toString(value));
        }
    }

    public static class SocialBuilder extends HitBuilder<SocialBuilder> {
        public SocialBuilder() {
            super("social");
        }

        public SocialBuilder setNetwork(String network) {
            return set("network", network);
        }

        public SocialBuilder setAction(String action) {
            return set("action", action);
        }

        public SocialBuilder setTarget(String target) {
            return set("target", target);
        }
    }
}
