/*
 * Holds a practice-list header whose title and icon name are fixed at creation, while its count
 * changes and is set afterwards.
 */
package app.model;

/**
 * A header row of the practice list, such as the flagged questions. iconName names a drawable.
 */
public class GroupHeader {
    private final String title;
    private final String iconName;
    /**
     * Zero until setCount is called.
     */
    private int count;

    public GroupHeader(String title, String iconName) {
        this.title = title;
        this.iconName = iconName;
    }

    public String getTitle() { return title; }

    public String getIconName() { return iconName; }

    public int getCount() { return count; }

    public void setCount(int count) { this.count = count; }
}
