/*
 * The request side of a ticket store, kept as its own type so it fills the storeTicketRequest slot
 * of RemoteMessageDto.
 */
package com.ralvelor.appstore.monorail.communication.dto.message;

public class StoreTicketRequestDto extends StoreTicketDto {

    private StoreTicketRequestDto(byte[] uid, int aid, String appName, String isPurchased, String isStoredInCard,
            String orderId, String cesItnUniqueId) {
        super(uid, aid, appName, isPurchased, isStoredInCard, orderId, cesItnUniqueId);
    }

    /**
     * The only way to build one; the arguments pass to StoreTicketDto unchanged and in order.
     */
    public static StoreTicketRequestDto newInstance(byte[] uid, int aid, String appName, String isPurchased,
            String isStoredInCard, String orderId, String cesItnUniqueId) {
        return new StoreTicketRequestDto(uid, aid, appName, isPurchased, isStoredInCard, orderId, cesItnUniqueId);
    }
}
