/*
 * The response side of a ticket store, kept as its own type so it fills the storeTicketResponse
 * slot of RemoteMessageDto.
 */
package com.ralvelor.appstore.monorail.communication.dto.message;

public class StoreTicketResponseDto extends StoreTicketDto {

    private StoreTicketResponseDto(byte[] uid, int aid, String appName, String isPurchased, String isStoredInCard,
            String orderId, String cesItnUniqueId) {
        super(uid, aid, appName, isPurchased, isStoredInCard, orderId, cesItnUniqueId);
    }

    /**
     * The only way to build one; the arguments pass to StoreTicketDto unchanged and in the same
     * order.
     */
    public static StoreTicketResponseDto newInstance(byte[] uid, int aid, String appName, String isPurchased,
            String isStoredInCard, String orderId, String cesItnUniqueId) {
        return new StoreTicketResponseDto(uid, aid, appName, isPurchased, isStoredInCard, orderId, cesItnUniqueId);
    }
}
