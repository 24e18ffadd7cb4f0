package zendesk.support;

/**
 * Stand-in for a Zendesk (help-desk service) ticket field: an id and a value.
 */
public class CustomField {
    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
