/*
 * The response side of a redirect: it has the same fields as RedirectApplicationDto but is a
 * separate type, so it fills the redirectApplicationResponse slot of RemoteMessageDto.
 */
package com.ralvelor.appstore.monorail.communication.dto.message;

public class RedirectApplicationResponseDto extends RedirectApplicationDto {

    private RedirectApplicationResponseDto(byte[] uid, int aid, String isPurchased, String isStoredInCard,
            String cesItnUniqueId, String appName, String orderId, String firstName, String lastName,
            String purchaseDate, String transactionTimeStamp, String sessionId) {
        super(uid, aid, isPurchased, isStoredInCard, cesItnUniqueId, appName, orderId, firstName, lastName,
                purchaseDate, transactionTimeStamp, sessionId);
    }

    /**
     * The only way to build one, since the constructor is private; the arguments pass to
     * RedirectApplicationDto unchanged and in the same order.
     */
    public static RedirectApplicationResponseDto newInstance(byte[] uid, int aid, String isPurchased,
            String isStoredInCard, String cesItnUniqueId, String appName, String orderId, String firstName,
            String lastName, String purchaseDate, String transactionTimeStamp, String sessionId) {
        return new RedirectApplicationResponseDto(uid, aid, isPurchased, isStoredInCard, cesItnUniqueId, appName,
                orderId, firstName, lastName, purchaseDate, transactionTimeStamp, sessionId);
    }
}
