/*
 * Checks the protobuf converters by round trip: a DTO envelope becomes a protobuf message, is
 * serialised to bytes, parsed back and converted to a DTO again, then compared with the input. One
 * test covers all eight request and response payloads, one checks that a missing error code comes
 * back as null, and one checks the envelope ProtobufConverter builds around an outgoing Message.
 */
package com.ralvelor.appstore.monorail.communication.protobuf.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvelor.appstore.monorail.communication.dto.message.DesFireResponseDto;
import com.ralvelor.appstore.monorail.communication.dto.message.Message;
import com.ralvelor.appstore.monorail.communication.dto.message.RedirectApplicationRequestDto;
import com.ralvelor.appstore.monorail.communication.dto.message.RedirectApplicationResponseDto;
import com.ralvelor.appstore.monorail.communication.dto.message.RemoteMessageDto;
import com.ralvelor.appstore.monorail.communication.dto.message.RemoveApplicationRequestDto;
import com.ralvelor.appstore.monorail.communication.dto.message.RemoveApplicationResponseDto;
import com.ralvelor.appstore.monorail.communication.dto.message.StatusCodeDto;
import com.ralvelor.appstore.monorail.communication.dto.message.StoreTicketRequestDto;
import com.ralvelor.appstore.monorail.communication.dto.message.StoreTicketResponseDto;
import com.ralvelor.appstore.monorail.communication.dto.message.UpdateApplicationRequestDto;
import com.ralvelor.appstore.monorail.communication.dto.message.UpdateApplicationResponseDto;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.RemoteMessage;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ConverterTest {

    private static final byte[] UID = { 4, 1, 2, 3, 4, 5, 6 };

    /**
     * Goes through real wire bytes rather than handing the protobuf object straight back, so the
     * encoding and parsing of each field are exercised along with both converters.
     */
    private static RemoteMessageDto roundTrip(RemoteMessageDto remoteMessageDto) throws Exception {
        return DtoConverter.toDto(RemoteMessage.parseFrom(ProtobufConverter.toProtobuf(remoteMessageDto).toByteArray()));
    }

    @Test
    public void everyRequestAndResponseKeepsEachFieldInItsPlace() throws Exception {
        // Each message carries a distinct aid and distinct strings in every string slot, and
        // isPurchased and isStoredInCard always differ, so an argument moved to the wrong position
        // in either converter changes the printed payload and fails the comparison.
        List<RemoteMessageDto> messages = Arrays.asList(
                RemoteMessageDto.builder().type(RemoteMessageDto.TypeEnum.REMOVE_APPLICATION_REQUEST)
                        .removeApplicationRequest(RemoveApplicationRequestDto.newInstance(UID, 0x101010)).build(),
                RemoteMessageDto.builder().type(RemoteMessageDto.TypeEnum.REMOVE_APPLICATION_RESPONSE)
                        .removeApplicationResponse(RemoveApplicationResponseDto.newInstance(0x111111)).build(),
                RemoteMessageDto.builder().type(RemoteMessageDto.TypeEnum.UPDATE_APPLICATION_REQUEST)
                        .updateApplicationRequest(UpdateApplicationRequestDto.newInstance(UID, 0x121212)).build(),
                RemoteMessageDto.builder().type(RemoteMessageDto.TypeEnum.UPDATE_APPLICATION_RESPONSE)
                        .updateApplicationResponse(UpdateApplicationResponseDto.newInstance(0x131313)).build(),
                RemoteMessageDto.builder().type(RemoteMessageDto.TypeEnum.REDIRECT_APPLICATION_REQUEST)
                        .redirectApplicationRequest(RedirectApplicationRequestDto.newInstance(UID, 0x141414, "yes",
                                "no", "ces-1", "ticket app", "order-1", "Ada", "Lovelace", "2026-12-01",
                                "1765000000", "session-1")).build(),
                RemoteMessageDto.builder().type(RemoteMessageDto.TypeEnum.REDIRECT_APPLICATION_RESPONSE)
                        .redirectApplicationResponse(RedirectApplicationResponseDto.newInstance(UID, 0x151515, "no",
                                "yes", "ces-2", "other app", "order-2", "Alan", "Turing", "2026-12-02",
                                "1765000001", "session-2")).build(),
                RemoteMessageDto.builder().type(RemoteMessageDto.TypeEnum.STORE_TICKET_REQUEST)
                        .storeTicketRequest(StoreTicketRequestDto.newInstance(UID, 0x161616, "ticket app", "yes",
                                "no", "order-3", "ces-3")).build(),
                RemoteMessageDto.builder().type(RemoteMessageDto.TypeEnum.STORE_TICKET_RESPONSE)
                        .storeTicketResponse(StoreTicketResponseDto.newInstance(UID, 0x171717, "other app", "no",
                                "yes", "order-4", "ces-4")).build());

        for (RemoteMessageDto message : messages) {
            RemoteMessageDto received = roundTrip(message);
            assertEquals(message.getType(), received.getType());
            // The comparison goes through payloads(), that is through each DTO's toString, so it
            // sees only the fields that toString prints.
            assertEquals(payloads(message), payloads(received));
        }
    }

    /**
     * Lists the eight request and response payloads in a fixed order, printing absent ones as
     * null, so a payload that appears, disappears or changes slot after the round trip changes the
     * string. Status code and DESFire payloads are not included.
     */
    private static String payloads(RemoteMessageDto message) {
        return Arrays.asList(message.getRemoveApplicationRequest(), message.getRemoveApplicationResponse(),
                message.getUpdateApplicationRequest(), message.getUpdateApplicationResponse(),
                message.getRedirectApplicationRequest(), message.getRedirectApplicationResponse(),
                message.getStoreTicketRequest(), message.getStoreTicketResponse()).toString();
    }

    @Test
    public void anUnsetErrorCodeStaysUnset() throws Exception {
        RemoteMessageDto received = roundTrip(RemoteMessageDto.builder().type(RemoteMessageDto.TypeEnum.DES_FIRE_COMMAND)
                .statusCode(StatusCodeDto.newInstance(true, null)).build());

        assertTrue(received.getStatusCode().isSuccess());
        // Fails if the missing error code came back as the protobuf enum's default constant
        // instead of null.
        assertNull(received.getStatusCode().getErrorCode());
    }

    @Test
    public void outgoingDesFireResponseGetsItsTypeAndASuccessStatus() {
        // The cast makes the static type Message, so overload resolution picks a toProtobuf taking
        // Message; the asserts expect it to add the envelope type and a success status, which are
        // not passed to the DTO.
        RemoteMessage remoteMessage = ProtobufConverter.toProtobuf((Message) DesFireResponseDto.newInstance(new byte[] { 0 }));

        assertEquals(RemoteMessage.TypeEnum.DES_FIRE_RESPONSE, remoteMessage.getType());
        assertTrue(remoteMessage.getStatusCode().getSuccess());
        assertArrayEquals(new byte[] { 0 }, remoteMessage.getDesFireResponse().getResponse().toByteArray());
    }
}
