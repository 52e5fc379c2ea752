package com.belratix.dolphin.model;

/**
 * A change the player made locally, queued by GameContextBase.addChangeEvent and sent to the
 * server as csv() followed by "," and collectionItemId.
 */
public abstract class ChangeEvent {
    /** Set when queued: userInfo.changeEventVersion + 1; 0 means not yet versioned. */
    public int version;
    /** Collectible found with this event, 0 when none. */
    public int collectionItemId;
    /** Seconds, server time. */
    public int time;

    /** The event as comma-separated fields: its type name, version and time, then its own fields. */
    public String csv() {
        return getClass().getSimpleName() + "," + version + "," + time;
    }

    /** Bought parts (for example expansion permits): csv "BuyPart,version,time,itemId,quantity". */
    public static class BuyPart extends ChangeEvent {
        public int itemId;
        public int quantity;

        @Override
        public String csv() {
            return super.csv() + "," + itemId + "," + quantity;
        }
    }

    /** A block expansion bought: csv "AddExpansion,version,time,expansionId,payWithFavor(1/0)". */
    public static class AddExpansion extends ChangeEvent {
        public int expansionId;
        public boolean payWithFavor;

        @Override
        public String csv() {
            return super.csv() + "," + expansionId + "," + (payWithFavor ? 1 : 0);
        }
    }
}
