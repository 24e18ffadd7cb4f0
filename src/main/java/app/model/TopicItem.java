package app.model;

/**
 * A topic row of the practice list. progress is the share, in percent, of its questions last
 * answered correctly.
 */
public class TopicItem {
    private final long id;
    private final String name;
    private final boolean locked;
    private final int questionCount;
    private final int progress;

    public TopicItem(long id, String name, boolean locked, int questionCount, int progress) {
        this.id = id;
        this.name = name;
        this.locked = locked;
        this.questionCount = questionCount;
        this.progress = progress;
    }

    public long getId() { return id; }

    public String getName() { return name; }

    public boolean isLocked() { return locked; }

    public int getQuestionCount() { return questionCount; }

    public int getProgress() { return progress; }
}
