/*
 * Holds a case-study text with its items and can travel through a Parcel; getItem finds the item
 * built on a given bank question by scanning the list.
 */
package casestudy;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A scenario text shared by several questions, its items.
 */
public class CaseStudy implements Parcelable {
    private final String text;
    private final List<CaseStudyItem> items;

    public CaseStudy(String text, List<CaseStudyItem> items) {
        this.text = text;
        this.items = items;
    }

    public String getText() { return text; }

    public List<CaseStudyItem> getItems() { return items; }

    /** The item based on the given bank question, or null. */
    public CaseStudyItem getItem(long baseQuestionId) {
        // Linear scan: if two items share a bank question, the first in list order wins.
        for (CaseStudyItem item : items) {
            if (item.getBaseQuestionId() == baseQuestionId) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // The write order, text then items, must match the read order in createFromParcel.
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<CaseStudy> CREATOR = new Creator<CaseStudy>() {
        @Override
        public CaseStudy createFromParcel(Parcel in) {
            String text = in.readString();
            List<CaseStudyItem> items = new ArrayList<>();
            // Items are read with CaseStudyItem.CREATOR into a new list, so the rebuilt case study
            // owns its own list.
            in.readTypedList(items, CaseStudyItem.CREATOR);
            return new CaseStudy(text, items);
        }

        @Override
        public CaseStudy[] newArray(int size) { return new CaseStudy[size]; }
    };
}
