/*
 * The request side of a redirect: it has the same fields as RedirectApplicationDto but is a
 * separate type, so RemoteMessageDto holds the request and the response in their own slots.
 */
package com.ralvelor.appstore.monorail.communication.dto.message;

public class RedirectApplicationRequestDto extends RedirectApplicationDto {

    private RedirectApplicationRequestDto(byte[] uid, int aid, String isPurchased, String isStoredInCard,
            String cesItnUniqueId, String appName, String orderId, String firstName, String lastName,
            String purchaseDate, String transactionTimeStamp, String sessionId) {
        super(uid, aid, isPurchased, isStoredInCard, cesItnUniqueId, appName, orderId, firstName, lastName,
                purchaseDate, transactionTimeStamp, sessionId);
    }

    /**
     * The only way to build one, since the constructor is private; the arguments pass to
     * RedirectApplicationDto unchanged and in the same order.
     */
    public static RedirectApplicationRequestDto newInstance(byte[] uid, int aid, String isPurchased,
            String isStoredInCard, String cesItnUniqueId, String appName, String orderId, String firstName,
            String lastName, String purchaseDate, String transactionTimeStamp, String sessionId) {
        return new RedirectApplicationRequestDto(uid, aid, isPurchased, isStoredInCard, cesItnUniqueId, appName,
                orderId, firstName, lastName, purchaseDate, transactionTimeStamp, sessionId);
    }
}
