/*
 * Holds the seven ticket fields of a bought application, stored as given in final fields. The
 * request and response subclasses add only their factory methods, and any field may be null.
 */
package com.ralvelor.appstore.monorail.communication.dto.message;

import java.util.Arrays;

/**
 * The ticket of an application bought in the store; the request and its response carry the same
 * fields.
 */
public abstract class StoreTicketDto {

    private final byte[] uid;
    private final int aid;
    private final String appName;
    private final String isPurchased;
    private final String isStoredInCard;
    private final String orderId;
    private final String cesItnUniqueId;

    /**
     * The order differs from RedirectApplicationDto: appName comes third and orderId comes before
     * cesItnUniqueId. Five parameters are Strings, so a mixed-up order still compiles.
     */
    protected StoreTicketDto(byte[] uid, int aid, String appName, String isPurchased, String isStoredInCard,
            String orderId, String cesItnUniqueId) {
        this.uid = uid;
        this.aid = aid;
        this.appName = appName;
        this.isPurchased = isPurchased;
        this.isStoredInCard = isStoredInCard;
        this.orderId = orderId;
        this.cesItnUniqueId = cesItnUniqueId;
    }

    public byte[] getUid() {
        return uid;
    }

    public int getAid() {
        return aid;
    }

    public String getAppName() {
        return appName;
    }

    public String getIsPurchased() {
        return isPurchased;
    }

    public String getIsStoredInCard() {
        return isStoredInCard;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCesItnUniqueId() {
        return cesItnUniqueId;
    }

    /**
     * Prints the subclass name, the UID byte by byte through Arrays.toString, and each string
     * field in single quotes.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{uid=" + Arrays.toString(uid) + ", aid=" + aid + ", appName='" + appName
                + "', isPurchased='" + isPurchased + "', isStoredInCard='" + isStoredInCard + "', orderId='"
                + orderId + "', cesItnUniqueId='" + cesItnUniqueId + "'}";
    }
}
