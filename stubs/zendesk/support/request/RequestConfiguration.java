/*
 * Builder keeps the custom-field list it is given, empty by default, and config() wraps it.
 */
package zendesk.support.request;

import java.util.ArrayList;
import java.util.List;

import zendesk.configurations.Configuration;
import zendesk.support.CustomField;

/**
 * Stand-in for the Zendesk (help-desk service) request configuration builder.
 */
public class RequestConfiguration {
    public static class Builder {
        private List<CustomField> customFields = new ArrayList<>();

        public Builder withCustomFields(List<CustomField> customFields) {
            this.customFields = customFields;
            return this;
        }

        public Configuration config() {
            return new Configuration(customFields);
        }
    }
}
