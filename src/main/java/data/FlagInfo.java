/*
 * Holds one row of the local flags table: its row id, the id that names the flag across devices,
 * whether the question is flagged, and the time the flag last changed. All fields are final and
 * set once by the constructor.
 */
package data;

/**
 * A question's flag as stored locally. acceptedId names the flag across devices.
 */
public class FlagInfo {
    /**
     * The flags table row id, which updateFlag and setFlagSyncPending take.
     */
    private final long localId;
    private final String acceptedId;
    private final boolean flagged;
    private final long date;

    public FlagInfo(long localId, String acceptedId, boolean flagged, long date) {
        this.localId = localId;
        this.acceptedId = acceptedId;
        this.flagged = flagged;
        this.date = date;
    }

    public long getLocalId() { return localId; }

    public String getAcceptedId() { return acceptedId; }

    public boolean isFlagged() { return flagged; }

    public long getDate() { return date; }
}
