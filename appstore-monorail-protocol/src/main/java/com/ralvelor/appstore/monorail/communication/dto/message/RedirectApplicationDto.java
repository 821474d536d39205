/*
 * Holds the twelve purchase fields sent when an application is redirected to a card, in final
 * fields set once by the constructor. The request and response subclasses add only their own
 * factory methods. Values are stored exactly as given, with no checks, so any field may be null.
 */
package com.ralvelor.appstore.monorail.communication.dto.message;

import java.util.Arrays;

/**
 * The purchase data of an application redirected to a card; the request and its response carry
 * the same fields.
 */
public abstract class RedirectApplicationDto {

    private final byte[] uid;
    private final int aid;
    /**
     * The purchase and storage flags are kept as strings, not booleans, and hold whatever text the
     * sender supplied.
     */
    private final String isPurchased;
    private final String isStoredInCard;
    private final String cesItnUniqueId;
    private final String appName;
    private final String orderId;
    private final String firstName;
    private final String lastName;
    private final String purchaseDate;
    private final String transactionTimeStamp;
    private final String sessionId;

    /**
     * Protected, so instances come only through the subclasses. The parameters are positional and
     * ten of them are Strings, so two swapped arguments still compile.
     */
    protected RedirectApplicationDto(byte[] uid, int aid, String isPurchased, String isStoredInCard,
            String cesItnUniqueId, String appName, String orderId, String firstName, String lastName,
            String purchaseDate, String transactionTimeStamp, String sessionId) {
        this.uid = uid;
        this.aid = aid;
        this.isPurchased = isPurchased;
        this.isStoredInCard = isStoredInCard;
        this.cesItnUniqueId = cesItnUniqueId;
        this.appName = appName;
        this.orderId = orderId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.purchaseDate = purchaseDate;
        this.transactionTimeStamp = transactionTimeStamp;
        this.sessionId = sessionId;
    }

    public byte[] getUid() {
        return uid;
    }

    public int getAid() {
        return aid;
    }

    public String getIsPurchased() {
        return isPurchased;
    }

    public String getIsStoredInCard() {
        return isStoredInCard;
    }

    public String getCesItnUniqueId() {
        return cesItnUniqueId;
    }

    public String getAppName() {
        return appName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getTransactionTimeStamp() {
        return transactionTimeStamp;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * getClass().getSimpleName() prints the subclass name, and the uid is listed byte by byte
     * through Arrays.toString. String fields sit in single quotes, so a null field shows as
     * 'null'.
     */
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{uid=" + Arrays.toString(uid) + ", aid=" + aid + ", isPurchased='"
                + isPurchased + "', isStoredInCard='" + isStoredInCard + "', cesItnUniqueId='" + cesItnUniqueId
                + "', appName='" + appName + "', orderId='" + orderId + "', firstName='" + firstName
                + "', lastName='" + lastName + "', purchaseDate='" + purchaseDate + "', transactionTimeStamp='"
                + transactionTimeStamp + "', sessionId='" + sessionId + "'}";
    }
}
