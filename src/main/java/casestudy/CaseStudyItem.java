/*
 * Pairs an item id with the id of its bank question, both fixed at creation, and writes them to a
 * Parcel as two longs.
 */
package casestudy;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One question of a case study: its own id and the id of the bank question it is based on.
 */
public class CaseStudyItem implements Parcelable {
    private final long id;
    private final long baseQuestionId;

    public CaseStudyItem(long id, long baseQuestionId) {
        this.id = id;
        this.baseQuestionId = baseQuestionId;
    }

    public long getId() { return id; }

    public long getBaseQuestionId() { return baseQuestionId; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id goes first and baseQuestionId second; createFromParcel depends on this order.
        dest.writeLong(id);
        dest.writeLong(baseQuestionId);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<CaseStudyItem> CREATOR = new Creator<CaseStudyItem>() {
        // Java evaluates arguments left to right, so the first readLong supplies id and the second
        // supplies baseQuestionId, matching writeToParcel.
        @Override
        public CaseStudyItem createFromParcel(Parcel in) { return new CaseStudyItem(in.readLong(), in.readLong()); }

        @Override
        public CaseStudyItem[] newArray(int size) { return new CaseStudyItem[size]; }
    };
}
