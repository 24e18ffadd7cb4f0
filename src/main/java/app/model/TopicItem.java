/*
 * Immutable row data for one practice topic: its id, name, lock state and progress are all fixed
 * in the constructor and only read afterwards through the getters.
 */
package app.model;

/**
 * A topic row of the practice list. progress is the share, in percent, of its questions last
 * answered correctly.
 */
public class TopicItem {
    private final long id;
    private final String name;
    private final boolean locked;
    private final int progress;

    public TopicItem(long id, String name, boolean locked, int progress) {
        this.id = id;
        this.name = name;
        this.locked = locked;
        this.progress = progress;
    }

    public long getId() { return id; }

    public String getName() { return name; }

    public boolean isLocked() { return locked; }

    public int getProgress() { return progress; }
}
