/*
 * Immutable holder for one stored test log: the constructor fixes every value and the getters only
 * read them back, so changing a log means building a new instance.
 */
package data;

/**
 * One finished test as stored locally; date is its key across devices.
 */
public class TestLogRecord {
    /**
     * Local row id, kept apart from date, which the class comment makes the key across devices.
     */
    private final long localId;
    private final long date;
    private final long duration;
    private final boolean mock;
    private final double result;
    private final long vehicleIndex;

    public TestLogRecord(long localId, long date, long duration, boolean mock, double result, long vehicleIndex) {
        this.localId = localId;
        this.date = date;
        this.duration = duration;
        this.mock = mock;
        this.result = result;
        this.vehicleIndex = vehicleIndex;
    }

    public long getLocalId() { return localId; }

    public long getDate() { return date; }

    public long getDuration() { return duration; }

    public boolean isMock() { return mock; }

    public double getResult() { return result; }

    public long getVehicleIndex() { return vehicleIndex; }
}
