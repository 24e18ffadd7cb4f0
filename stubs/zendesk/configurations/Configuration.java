package zendesk.configurations;

import java.util.List;

import zendesk.support.CustomField;

/**
 * Stand-in for the Zendesk (help-desk service) request configuration: the custom fields a help
 * request carries.
 */
public class Configuration {
    private final List<CustomField> customFields;

    public Configuration(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }
}
