package c7;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a short link's campaign parameters (source, medium, campaign).
 */
public class e_2 {
    private final Map<String, String> parameters;

    private e_2(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    void appendTo(Uri.Builder link) {
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            link.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
    }

    public static class a_2 {
        private final Map<String, String> parameters = new LinkedHashMap<>();

        public a_2 d(String source) {
            parameters.put("utm_source", source);
            return this;
        }

        public a_2 c(String medium) {
            parameters.put("utm_medium", medium);
            return this;
        }

        public a_2 b(String campaign) {
            parameters.put("utm_campaign", campaign);
            return this;
        }

        public e_2 a() {
            return new e_2(parameters);
        }
    }
}
