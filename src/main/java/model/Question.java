/*
 * Parcelable question together with its answers; the only mutable state is the streak index and
 * the case-study item id. The Parcel constructor reads the scalar fields in the order
 * writeToParcel writes them, then the case-study id, then fills an empty ArrayList with the typed
 * answer list. The field order in both methods must therefore stay matched. equals and hashCode
 * use only the id.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A question of the bank with its answers. index is the signed streak kept by
 * QuestionFragment.computeNextIndex. Two questions are equal when their ids are.
 */
public class Question implements Parcelable {
    private final long id;
    private final long baseId;
    private final String name;
    private final String text;
    private final String imageName;
    private final String explanation;
    private final String dvsaExplanation;
    private final int band;
    private final boolean labelVisible;
    private final boolean flagged;
    private final List<Answer> answers;
    private int index;
    /**
     * Starts at -1 for every constructed question; only setCaseStudyItemId or the Parcel
     * constructor changes it, because the main constructor takes no value for it.
     */
    private long caseStudyItemId = -1;

    public Question(long id, long baseId, String name, String text, String imageName,
                    String explanation, String dvsaExplanation, int band, boolean labelVisible,
                    boolean flagged, int index, List<Answer> answers) {
        this.id = id;
        this.baseId = baseId;
        this.name = name;
        this.text = text;
        this.imageName = imageName;
        this.explanation = explanation;
        this.dvsaExplanation = dvsaExplanation;
        this.band = band;
        this.labelVisible = labelVisible;
        this.flagged = flagged;
        this.index = index;
        // The list is stored as given, not copied, so changes the caller makes to it show through
        // getAnswers.
        this.answers = answers;
    }

    protected Question(Parcel in) {
        // Passes a fresh empty list so readTypedList below has a non-null list to fill; booleans
        // arrive as ints, and only 1 means true.
        this(in.readLong(), in.readLong(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readInt(), in.readInt() == 1,
                in.readInt() == 1, in.readInt(), new ArrayList<Answer>());
        // Read after the constructor call because the constructor has no parameter for it; this
        // matches writeToParcel, which writes it right after index.
        caseStudyItemId = in.readLong();
        in.readTypedList(answers, Answer.CREATOR);
    }

    public long getId() { return id; }

    public long getBaseId() { return baseId; }

    public String getName() { return name; }

    public String getText() { return text; }

    public String getImageName() { return imageName; }

    public String getExplanation() { return explanation; }

    public String getDvsaExplanation() { return dvsaExplanation; }

    public int getBand() { return band; }

    public boolean isLabelVisible() { return labelVisible; }

    public boolean isFlagged() { return flagged; }

    public List<Answer> getAnswers() { return answers; }

    public int getIndex() { return index; }

    public void setIndex(int index) { this.index = index; }

    public long getCaseStudyItemId() { return caseStudyItemId; }

    public void setCaseStudyItemId(long caseStudyItemId) { this.caseStudyItemId = caseStudyItemId; }

    @Override
    public boolean equals(Object o) {
        // Only the id counts, so two questions that differ in index or flag still compare equal.
        return o instanceof Question && ((Question) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(baseId);
        dest.writeString(name);
        dest.writeString(text);
        dest.writeString(imageName);
        dest.writeString(explanation);
        dest.writeString(dvsaExplanation);
        dest.writeInt(band);
        dest.writeInt(labelVisible ? 1 : 0);
        dest.writeInt(flagged ? 1 : 0);
        dest.writeInt(index);
        dest.writeLong(caseStudyItemId);
        dest.writeTypedList(answers);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) { return new Question(in); }

        @Override
        public Question[] newArray(int size) { return new Question[size]; }
    };
}
