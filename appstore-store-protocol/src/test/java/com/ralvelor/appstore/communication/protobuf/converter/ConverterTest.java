/*
 * Round-trip tests for the protobuf converters. A DTO goes through ProtobufConverter into a
 * RemoteMessage, is serialised to bytes and parsed back, and is then rebuilt by DtoConverter. The
 * result is checked against what should survive the trip. The last test checks only the outgoing
 * side.
 */
package com.ralvelor.appstore.communication.protobuf.converter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvelor.appstore.communication.dto.ApprovedApplicationDto;
import com.ralvelor.appstore.communication.dto.message.CardStateResponseDto;
import com.ralvelor.appstore.communication.dto.message.DesFireResponseDto;
import com.ralvelor.appstore.communication.dto.message.InstallApplicationResponseDto;
import com.ralvelor.appstore.communication.dto.message.Message;
import com.ralvelor.appstore.communication.dto.message.RemoteMessageDto;
import com.ralvelor.appstore.communication.dto.message.StatusCodeDto;
import com.ralvelor.appstore.communication.protobuf.CommunicationProtocol.RemoteMessage;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.google.protobuf.InvalidProtocolBufferException;

public class ConverterTest {

    /**
     * Builds a fully filled application whose values all derive from the AID. For example, aid
     * 0x303030 (3158064) gives id 3159064, name "name 3158064" and package "org.app3158064". The
     * unpublished and shared-slot flags are both true. The builder is returned so that tests can
     * override single fields for expected values.
     */
    private static ApprovedApplicationDto.Builder application(int aid, Boolean isInstallationAllowed) {
        return ApprovedApplicationDto.builder().id(aid + 1000L).aid(aid).appName("name " + aid)
                .description("description " + aid).logoUrl("/applications/" + aid + "/logo")
                .appProviderName("provider " + aid).appProviderPersoEndpointUrl("https://perso/" + aid)
                .appProviderDeleteEndpointUrl("https://delete/" + aid).androidAppPackageName("org.app" + aid)
                .isUnpublished(true).isApprovedForSharedSlot(true).isInstallationAllowed(isInstallationAllowed);
    }

    /**
     * Serialising to real bytes and parsing them means the DTO is rebuilt only from what the wire
     * format carries.
     */
    private static RemoteMessageDto roundTrip(RemoteMessageDto remoteMessageDto) throws InvalidProtocolBufferException {
        byte[] bytes = ProtobufConverter.toProtobuf(remoteMessageDto).toByteArray();
        return DtoConverter.toDto(RemoteMessage.parseFrom(bytes));
    }

    @Test
    public void cardStateResponseKeepsItsFieldsAndOnlyInstalledApplicationsKeepTheUnpublishedFlag() throws Exception {
        // One installed application has no installation-allowed flag, and two available ones have
        // false and true.
        CardStateResponseDto cardStateResponse = CardStateResponseDto.builder()
                .installedApplications(Collections.singletonList(application(0x303030, null).build()))
                .availableApplications(Arrays.asList(application(0x313131, false).build(),
                        application(0x323232, true).build()))
                .storageSizeInBytes(2560).freeMemoryInBytes(1024).cardIssuerLogoUrl("/cardlogo")
                .cardIssuerCardName("city card").cardIssuerCardType(CardStateResponseDto.CardTypeEnum.EV2).build();

        // The message type and status are not passed in; newInstanceWithSuccess derives them from
        // the wrapped response.
        RemoteMessageDto received = roundTrip(RemoteMessageDto.newInstanceWithSuccess(cardStateResponse));

        // Matches the sent response, except that the two available applications come back with
        // isUnpublished false. The installed one keeps true, and its null installation-allowed
        // flag stays null.
        CardStateResponseDto expected = CardStateResponseDto.builder()
                .installedApplications(Collections.singletonList(application(0x303030, null).build()))
                .availableApplications(Arrays.asList(application(0x313131, false).isUnpublished(false).build(),
                        application(0x323232, true).isUnpublished(false).build()))
                .storageSizeInBytes(2560).freeMemoryInBytes(1024).cardIssuerLogoUrl("/cardlogo")
                .cardIssuerCardName("city card").cardIssuerCardType(CardStateResponseDto.CardTypeEnum.EV2).build();
        assertEquals(RemoteMessageDto.TypeEnum.CARD_STATE_RESPONSE, received.getType());
        assertTrue(received.getStatusCode().isSuccess());
        // A success message carries no error code.
        assertNull(received.getStatusCode().getErrorCode());
        // Compared by toString, so the test only covers the fields the DTO prints.
        assertEquals(expected.toString(), received.getCardStateResponse().toString());
    }

    @Test
    public void emptyCardStateResponseWithErrorComesBackWithDefaultsAndWithoutCardType() throws Exception {
        // An empty response with an error still has to survive the round trip.
        RemoteMessageDto received = roundTrip(RemoteMessageDto.newInstanceWithError(
                CardStateResponseDto.newEmptyInstance(), StatusCodeDto.ErrorCodeEnum.UNSUPPORTED_CARD));

        assertFalse(received.getStatusCode().isSuccess());
        assertEquals(StatusCodeDto.ErrorCodeEnum.UNSUPPORTED_CARD, received.getStatusCode().getErrorCode());
        CardStateResponseDto cardStateResponse = received.getCardStateResponse();
        assertEquals(Collections.emptyList(), cardStateResponse.getInstalledApplications());
        // 0 and "" are what DtoConverter gives for an absent size and name. As a result, an empty
        // response reads like one that reports zero storage.
        assertEquals(Integer.valueOf(0), cardStateResponse.getStorageSizeInBytes());
        assertEquals("", cardStateResponse.getCardIssuerCardName());
        // DtoConverter skips the card type setter when the type is absent on the wire.
        assertFalse(cardStateResponse.hasCardIssuerCardType());
    }

    @Test
    public void installResponseKeepsItsListsAndAnUnsetFreeMemoryStaysUnset() throws Exception {
        // Both applications are already built with isUnpublished false, so the received response
        // can be compared with the sent one as it is. The -1 is DtoConverter's marker for an unset
        // free memory size.
        InstallApplicationResponseDto installResponse = InstallApplicationResponseDto.newInstance(
                Collections.singletonList(application(0x303030, null).isUnpublished(false).build()),
                Collections.singletonList(application(0x313131, true).isUnpublished(false).build()), -1, "/cardlogo");

        RemoteMessageDto received = roundTrip(RemoteMessageDto.newInstanceWithError(installResponse,
                StatusCodeDto.ErrorCodeEnum.APPLICATION_ALREADY_INSTALLED));

        // The type comes from the wrapped install response, even for an error message.
        assertEquals(RemoteMessageDto.TypeEnum.INSTALL_APPLICATION_RESPONSE, received.getType());
        assertEquals(StatusCodeDto.ErrorCodeEnum.APPLICATION_ALREADY_INSTALLED, received.getStatusCode().getErrorCode());
        assertEquals(installResponse.toString(), received.getInstallApplicationResponse().toString());
        // Checks that the -1 marker came back as unset rather than as a stored value.
        assertFalse(received.getInstallApplicationResponse().hasFreeMemoryInBytes());
    }

    @Test
    public void outgoingDesFireResponseGetsItsTypeAndASuccessStatus() {
        // The cast makes Java pick the toProtobuf overload declared for Message, which returns a
        // full RemoteMessage.
        RemoteMessage remoteMessage = ProtobufConverter.toProtobuf((Message) DesFireResponseDto.newInstance(new byte[] { 0, 32 }));

        assertEquals(RemoteMessage.TypeEnum.DES_FIRE_RESPONSE, remoteMessage.getType());
        assertTrue(remoteMessage.getStatusCode().getSuccess());
        // A success status is sent without an error code.
        assertFalse(remoteMessage.getStatusCode().hasErrorCode());
        // The two bytes, including the leading zero, must arrive unchanged.
        assertArrayEquals(new byte[] { 0, 32 }, remoteMessage.getDesFireResponse().getResponse().toByteArray());
    }
}
