/*
 * Builds protocol buffer messages from DTOs for sending, the reverse of DtoConverter, through
 * static toProtobuf overloads. Two entry points build the RemoteMessage envelope. One copies a
 * complete RemoteMessageDto. The other wraps a single outgoing Message payload, chooses the
 * envelope type from the payload's runtime class and adds a success status. Both pass the payload
 * to per-message overloads, which set optional fields only when the DTO reports a value and
 * otherwise leave them absent. Enums are matched by constant name through EnumMapper.mapEnum, and
 * byte arrays are copied into ByteStrings.
 */
package com.ralvelor.appstore.communication.protobuf.converter;

import static com.ralvelor.appstore.communication.protobuf.converter.EnumMapper.mapEnum;

import com.google.protobuf.ByteString;
import com.ralvelor.appstore.communication.dto.ApprovedApplicationDto;
import com.ralvelor.appstore.communication.dto.message.CardStateRequestDto;
import com.ralvelor.appstore.communication.dto.message.CardStateResponseDto;
import com.ralvelor.appstore.communication.dto.message.DesFireCommandDto;
import com.ralvelor.appstore.communication.dto.message.DesFireResponseDto;
import com.ralvelor.appstore.communication.dto.message.InstallApplicationRequestDto;
import com.ralvelor.appstore.communication.dto.message.InstallApplicationResponseDto;
import com.ralvelor.appstore.communication.dto.message.Message;
import com.ralvelor.appstore.communication.dto.message.RemoteMessageDto;
import com.ralvelor.appstore.communication.dto.message.StatusCodeDto;
import com.ralvelor.appstore.communication.protobuf.CommunicationProtocol.ApprovedApplication;
import com.ralvelor.appstore.communication.protobuf.CommunicationProtocol.CardStateRequest;
import com.ralvelor.appstore.communication.protobuf.CommunicationProtocol.CardStateResponse;
import com.ralvelor.appstore.communication.protobuf.CommunicationProtocol.CardTypeEnum;
import com.ralvelor.appstore.communication.protobuf.CommunicationProtocol.DesFireCommand;
import com.ralvelor.appstore.communication.protobuf.CommunicationProtocol.DesFireResponse;
import com.ralvelor.appstore.communication.protobuf.CommunicationProtocol.InstallApplicationRequest;
import com.ralvelor.appstore.communication.protobuf.CommunicationProtocol.InstallApplicationResponse;
import com.ralvelor.appstore.communication.protobuf.CommunicationProtocol.RemoteMessage;
import com.ralvelor.appstore.communication.protobuf.CommunicationProtocol.StatusCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 'Transport level' protocol buffer converter. Converts messages to send to their corresponding protocol buffer
 * types. Enums are mapped by name. Optional fields are only set when the DTO has a value for them.
 */
public class ProtobufConverter {

    // ProtobufConverter only has static functions
    private ProtobufConverter() {}

    public static RemoteMessage toProtobuf(RemoteMessageDto remoteMessageDto) {
        RemoteMessage.Builder remoteMessage = RemoteMessage.newBuilder();

        // The type is mapped without a check, so the DTO must carry a non-null type, because
        // mapEnum calls a method on it. A type name missing from the protobuf enum throws
        // IllegalArgumentException.
        RemoteMessage.TypeEnum type = mapEnum(remoteMessageDto.getType(), RemoteMessage.TypeEnum.class);
        remoteMessage.setType(type);

        // Each payload and the status code are copied only when the DTO reports them, so a DTO
        // holding several payloads gives an envelope with all of them.
        if (remoteMessageDto.hasStatusCode()) {
            remoteMessage.setStatusCode(toProtobuf(remoteMessageDto.getStatusCode()));
        }
        if (remoteMessageDto.hasDesFireCommand()) {
            remoteMessage.setDesFireCommand(toProtobuf(remoteMessageDto.getDesFireCommand()));
        }
        if (remoteMessageDto.hasDesFireResponse()) {
            remoteMessage.setDesFireResponse(toProtobuf(remoteMessageDto.getDesFireResponse()));
        }
        if (remoteMessageDto.hasCardStateRequest()) {
            remoteMessage.setCardStateRequest(toProtobuf(remoteMessageDto.getCardStateRequest()));
        }
        if (remoteMessageDto.hasCardStateResponse()) {
            remoteMessage.setCardStateResponse(toProtobuf(remoteMessageDto.getCardStateResponse()));
        }
        if (remoteMessageDto.hasInstallApplicationRequest()) {
            remoteMessage.setInstallApplicationRequest(toProtobuf(remoteMessageDto.getInstallApplicationRequest()));
        }
        if (remoteMessageDto.hasInstallApplicationResponse()) {
            remoteMessage.setInstallApplicationResponse(toProtobuf(remoteMessageDto.getInstallApplicationResponse()));
        }
        return remoteMessage.build();
    }

    /**
     * Derives the envelope type from the payload's class. For example, a CardStateRequestDto
     * becomes type CARD_STATE_REQUEST with the cardStateRequest field set.
     */
    public static RemoteMessage toProtobuf(Message message) {
        RemoteMessage.Builder remoteMessage = RemoteMessage.newBuilder();

        // Outgoing messages always carry a success status code
        StatusCode statusCode = StatusCode.newBuilder().setSuccess(true).build();
        remoteMessage.setStatusCode(statusCode);

        if (message instanceof DesFireResponseDto) {
            remoteMessage.setType(RemoteMessage.TypeEnum.DES_FIRE_RESPONSE);
            remoteMessage.setDesFireResponse(toProtobuf((DesFireResponseDto) message));
        } else if (message instanceof CardStateRequestDto) {
            remoteMessage.setType(RemoteMessage.TypeEnum.CARD_STATE_REQUEST);
            remoteMessage.setCardStateRequest(toProtobuf((CardStateRequestDto) message));
        } else if (message instanceof InstallApplicationRequestDto) {
            remoteMessage.setType(RemoteMessage.TypeEnum.INSTALL_APPLICATION_REQUEST);
            remoteMessage.setInstallApplicationRequest(toProtobuf((InstallApplicationRequestDto) message));
        } else {
            // Only the three payload classes above are handled. Any other Message throws
            // IllegalArgumentException, and so does null, because instanceof is false for null.
            throw new IllegalArgumentException("Unhandled RemoteMessageDto: " + message);
        }
        return remoteMessage.build();
    }


    /**
     * Success is always written, while the error code is set only when it is non-null, so a status
     * without an error code goes out with that field absent.
     */
    public static StatusCode toProtobuf(StatusCodeDto statusCodeDto) {
        StatusCode.Builder statusCode = StatusCode.newBuilder();
        statusCode.setSuccess(statusCodeDto.isSuccess());
        StatusCodeDto.ErrorCodeEnum errorCodeInDto = statusCodeDto.getErrorCode();
        if (errorCodeInDto != null) {
            StatusCode.ErrorCodeEnum errorCode = mapEnum(errorCodeInDto, StatusCode.ErrorCodeEnum.class);
            statusCode.setErrorCode(errorCode);
        }

        return statusCode.build();
    }

    public static DesFireCommand toProtobuf(DesFireCommandDto desFireCommandDto) {
        DesFireCommand.Builder desFireCommand = DesFireCommand.newBuilder();
        // ByteString.copyFrom copies the array, so later changes to the DTO's array do not alter
        // the built message; a null array throws NullPointerException.
        desFireCommand.setCommand(ByteString.copyFrom(desFireCommandDto.getCommand()));
        return desFireCommand.build();
    }

    public static DesFireResponse toProtobuf(DesFireResponseDto desFireResponseDto) {
        DesFireResponse.Builder desFireResponse = DesFireResponse.newBuilder();
        desFireResponse.setResponse(ByteString.copyFrom(desFireResponseDto.getResponse()));
        return desFireResponse.build();
    }

    public static CardStateRequest toProtobuf(CardStateRequestDto cardStateRequestDto) {
        CardStateRequest.Builder cardStateRequest = CardStateRequest.newBuilder();
        cardStateRequest.setUid(ByteString.copyFrom(cardStateRequestDto.getUid()));
        return cardStateRequest.build();
    }

    public static CardStateResponse toProtobuf(CardStateResponseDto cardStateResponseDto) {
        CardStateResponse.Builder cardStateResponse = CardStateResponse.newBuilder();

        // Installed applications pass true and available ones pass false, so isUnpublished is sent
        // only for entries in the installed list.
        if (cardStateResponseDto.hasInstalledApplications()) {
            cardStateResponse.addAllInstalledApplications(
                    toProtobuf(cardStateResponseDto.getInstalledApplications(), true));
        }
        if (cardStateResponseDto.hasAvailableApplications()) {
            cardStateResponse.addAllAvailableApplications(
                    toProtobuf(cardStateResponseDto.getAvailableApplications(), false));
        }
        // Optional fields: copy value when present or discard
        if (cardStateResponseDto.hasStorageSizeInBytes()) {
            cardStateResponse.setStorageSizeInBytes(cardStateResponseDto.getStorageSizeInBytes());
        }
        if (cardStateResponseDto.hasFreeMemoryInBytes()) {
            cardStateResponse.setFreeMemoryInBytes(cardStateResponseDto.getFreeMemoryInBytes());
        }
        if (cardStateResponseDto.hasCardIssuerLogoUrl()) {
            cardStateResponse.setCardIssuerLogoUrl(cardStateResponseDto.getCardIssuerLogoUrl());
        }
        if (cardStateResponseDto.hasCardIssuerCardName()) {
            cardStateResponse.setCardIssuerCardName(cardStateResponseDto.getCardIssuerCardName());
        }
        // The card type is mapped by name only when present; a DTO constant with no protobuf
        // counterpart throws IllegalArgumentException.
        if (cardStateResponseDto.hasCardIssuerCardType()) {
            cardStateResponse.setCardIssuerCardType(
                    mapEnum(cardStateResponseDto.getCardIssuerCardType(), CardTypeEnum.class));
        }
        return cardStateResponse.build();
    }

    /**
     * Keeps the input order and passes the same flag to every element.
     */
    private static List<ApprovedApplication> toProtobuf(
            List<ApprovedApplicationDto> approvedApplicationDtos, boolean includeFieldIsUnpublished) {
        List<ApprovedApplication> applications = new ArrayList<>(approvedApplicationDtos.size());
        for (ApprovedApplicationDto approvedApplicationDto : approvedApplicationDtos) {
            applications.add(toProtobuf(approvedApplicationDto, includeFieldIsUnpublished));
        }
        return applications;
    }

    /**
     * Builds one application message; DtoConverter.toDto(ApprovedApplication) performs the reverse
     * conversion.
     */
    private static ApprovedApplication toProtobuf(
            ApprovedApplicationDto approvedApplicationDto, boolean includeFieldIsUnpublished) {

        ApprovedApplication.Builder application = ApprovedApplication.newBuilder();

        application.setId(approvedApplicationDto.getId());
        application.setAid(approvedApplicationDto.getAid());

        // These string setters run without presence checks, and generated protobuf setters throw
        // NullPointerException on null. The DTO must therefore supply a non-null name,
        // description, logo URL, provider name and both endpoint URLs.
        application.setAppName(approvedApplicationDto.getAppName());

        application.setDescription(approvedApplicationDto.getDescription());
        application.setLogoUrl(approvedApplicationDto.getLogoUrl());
        application.setAppProviderName(approvedApplicationDto.getAppProviderName());
        application.setAppProviderPersoEndpointUrl(approvedApplicationDto.getAppProviderPersoEndpointUrl());
        application.setAppProviderDeleteEndpointUrl(approvedApplicationDto.getAppProviderDeleteEndpointUrl());

        // Always written, so false is sent explicitly; DtoConverter reads a missing value and an
        // explicit false the same way.
        application.setIsApprovedForSharedSlot(approvedApplicationDto.isApprovedForSharedSlot());

        if (approvedApplicationDto.hasAndroidAppPackageName()) {
            application.setAndroidAppPackageName(approvedApplicationDto.getAndroidAppPackageName());
        }

        // When the flag is false the field stays unset, which DtoConverter reads back as false.
        if (includeFieldIsUnpublished) {
            application.setIsUnpublished(approvedApplicationDto.isUnpublished());
        }

        // A null Boolean leaves the field unset, so DtoConverter gets null back; true and false
        // are both sent.
        Boolean isInstallationAllowed = approvedApplicationDto.isInstallationAllowed();
        if (isInstallationAllowed != null) {
            application.setIsInstallationAllowed(isInstallationAllowed);
        }

        return application.build();
    }

    public static InstallApplicationRequest toProtobuf(
            InstallApplicationRequestDto installApplicationRequestDto) {
        InstallApplicationRequest.Builder installApplicationRequest = InstallApplicationRequest.newBuilder();

        // The uid and the id are always written; the uid array is copied and must not be null.
        ByteString uid = ByteString.copyFrom(installApplicationRequestDto.getUid());
        long approvedApplicationId = installApplicationRequestDto.getApprovedApplicationId();

        installApplicationRequest.setUid(uid);
        installApplicationRequest.setApprovedApplicationId(approvedApplicationId);

        return installApplicationRequest.build();
    }

    public static InstallApplicationResponse toProtobuf(
            InstallApplicationResponseDto installApplicationResponseDto) {
        InstallApplicationResponse.Builder installApplicationResponse = InstallApplicationResponse.newBuilder();

        // Uses the same list handling as the card state response: isUnpublished travels only on
        // installed entries.
        if (installApplicationResponseDto.hasInstalledApplications()) {
            installApplicationResponse.addAllInstalledApplications(
                    toProtobuf(installApplicationResponseDto.getInstalledApplications(), true));
        }
        if (installApplicationResponseDto.hasAvailableApplications()) {
            installApplicationResponse.addAllAvailableApplications(
                    toProtobuf(installApplicationResponseDto.getAvailableApplications(), false));
        }

        // Optional fields left unset stay absent in the message, which DtoConverter turns back
        // into -1 for free memory and null for the logo URL.
        if (installApplicationResponseDto.hasFreeMemoryInBytes()) {
            installApplicationResponse.setFreeMemoryInBytes(installApplicationResponseDto.getFreeMemoryInBytes());
        }
        if (installApplicationResponseDto.hasCardIssuerLogoUrl()) {
            installApplicationResponse.setCardIssuerLogoUrl(installApplicationResponseDto.getCardIssuerLogoUrl());
        }

        return installApplicationResponse.build();
    }
}
