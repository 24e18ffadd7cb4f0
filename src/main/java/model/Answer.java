/*
 * Parcelable answer value that is carried between components as a parcel. writeToParcel writes the
 * id, text, image name and the correct flag (as the int 1 or 0), and the Parcel constructor reads
 * them back in exactly that order, so the two must change together. equals and hashCode use only
 * the id, so two answers with the same id but different text collapse into one in a set or map.
 */
package model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One answer of a question: a text or an image name, and whether it is correct. Two answers are
 * equal when their ids are.
 */
public class Answer implements Parcelable {
    private final long id;
    private final String text;
    private final String imageName;
    private final boolean correct;

    public Answer(long id, String text, String imageName, boolean correct) {
        this.id = id;
        this.text = text;
        this.imageName = imageName;
        this.correct = correct;
    }

    protected Answer(Parcel in) {
        // The flag travels as an int, and any value other than 1 reads back as false.
        this(in.readLong(), in.readString(), in.readString(), in.readInt() == 1);
    }

    public long getId() { return id; }

    public String getText() { return text; }

    public String getImageName() { return imageName; }

    public boolean isCorrect() { return correct; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Answer && ((Answer) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(text);
        dest.writeString(imageName);
        dest.writeInt(correct ? 1 : 0);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) { return new Answer(in); }

        @Override
        public Answer[] newArray(int size) { return new Answer[size]; }
    };
}
