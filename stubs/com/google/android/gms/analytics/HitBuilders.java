// Stand-in for Google Analytics (not rebuilt here): builds a hit as a map of its parameters.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        protected final Map<String, String> hit = new HashMap<String, String>();

        public ScreenViewBuilder() {
            hit.put("t", "screenview");
        }

        public Map<String, String> build() {
            return hit;
        }
    }

    /**
     * Events take category, action and label only; the SDK's EventBuilder also sets a value.
     */
    public static class EventBuilder extends ScreenViewBuilder {
        public EventBuilder() {
            hit.put("t", "event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("el", label);
            return this;
        }
    }
}
