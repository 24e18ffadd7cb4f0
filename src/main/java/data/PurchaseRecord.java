/*
 * Holds a purchases row waiting to be synced: its local row id, which setPurchaseSyncPending
 * takes, plus the product name and order id, with no setters.
 */
package data;

/**
 * A purchase held locally.
 */
public class PurchaseRecord {
    private final long localId;
    private final String name;
    private final String orderId;

    public PurchaseRecord(long localId, String name, String orderId) {
        this.localId = localId;
        this.name = name;
        this.orderId = orderId;
    }

    public long getLocalId() { return localId; }

    public String getName() { return name; }

    public String getOrderId() { return orderId; }
}
