/*
 * Turns received protocol buffer messages into DTOs through static overloads of toDto, one for
 * each generated message type. The RemoteMessage envelope overload checks each optional submessage
 * with its has method and passes it to the matching overload; a submessage that is not present
 * leaves the DTO field null. Enums move between the generated and DTO types by constant name
 * through EnumMapper.mapEnum. Missing fields get different substitutes depending on the message:
 * null, -1, 0 or an empty string, as noted per method.
 */
package com.ralvelor.appstore.communication.protobuf.converter;

import static com.ralvelor.appstore.communication.protobuf.converter.EnumMapper.mapEnum;

import com.ralvelor.appstore.communication.dto.ApprovedApplicationDto;
import com.ralvelor.appstore.communication.dto.message.CardStateRequestDto;
import com.ralvelor.appstore.communication.dto.message.CardStateResponseDto;
import com.ralvelor.appstore.communication.dto.message.DesFireCommandDto;
import com.ralvelor.appstore.communication.dto.message.DesFireResponseDto;
import com.ralvelor.appstore.communication.dto.message.InstallApplicationRequestDto;
import com.ralvelor.appstore.communication.dto.message.InstallApplicationResponseDto;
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
 * 'Transport level' protocol buffer converter. Converts received protocol buffer messages to their corresponding
 * DTO types. Enums are mapped by name. Optional fields that are not set get null or a default value.
 */
public class DtoConverter {

    // DtoConverter only has static functions
    private DtoConverter() {}

    public static RemoteMessageDto toDto(RemoteMessage remoteMessage) {

        // A missing type stays null instead of becoming the protobuf default constant. mapEnum
        // throws IllegalArgumentException if the DTO enum has no constant with the received name.
        RemoteMessageDto.TypeEnum type =
                remoteMessage.hasType() ? mapEnum(remoteMessage.getType(), RemoteMessageDto.TypeEnum.class) : null;
        StatusCodeDto statusCodeDto = remoteMessage.hasStatusCode() ? toDto(remoteMessage.getStatusCode()) : null;
        DesFireCommandDto desFireCommandDto =
                remoteMessage.hasDesFireCommand() ? toDto(remoteMessage.getDesFireCommand()) : null;
        DesFireResponseDto desFireResponseDto =
                remoteMessage.hasDesFireResponse() ? toDto(remoteMessage.getDesFireResponse()) : null;
        CardStateRequestDto cardStateRequestDto =
                remoteMessage.hasCardStateRequest() ? toDto(remoteMessage.getCardStateRequest()) : null;
        CardStateResponseDto cardStateResponseDto =
                remoteMessage.hasCardStateResponse() ? toDto(remoteMessage.getCardStateResponse()) : null;
        InstallApplicationRequestDto installApplicationRequestDto = remoteMessage.hasInstallApplicationRequest()
                ? toDto(remoteMessage.getInstallApplicationRequest())
                : null;
        InstallApplicationResponseDto installApplicationResponseDto = remoteMessage.hasInstallApplicationResponse()
                ? toDto(remoteMessage.getInstallApplicationResponse())
                : null;

        // Every submessage present in the envelope is carried over, so the DTO can hold several
        // payloads; nothing here checks that the payload matches the type.
        return RemoteMessageDto.builder()
                .type(type)
                .statusCode(statusCodeDto)
                .desFireCommand(desFireCommandDto)
                .desFireResponse(desFireResponseDto)
                .cardStateRequest(cardStateRequestDto)
                .cardStateResponse(cardStateResponseDto)
                .installApplicationRequest(installApplicationRequestDto)
                .installApplicationResponse(installApplicationResponseDto)
                .build();
    }

    /**
     * Success is read without a has check, so a status code that leaves it out yields the field's
     * default value. The error code is mapped only when present and is otherwise passed on as
     * null.
     */
    public static StatusCodeDto toDto(StatusCode statusCode) {
        StatusCodeDto.ErrorCodeEnum errorCode = null;
        if (statusCode.hasErrorCode()) {
            errorCode = mapEnum(statusCode.getErrorCode(), StatusCodeDto.ErrorCodeEnum.class);
        }

        return StatusCodeDto.newInstance(statusCode.getSuccess(), errorCode);
    }

    public static DesFireCommandDto toDto(DesFireCommand desFireCommand) {
        // toByteArray returns a new array, so the DTO's bytes are separate from the immutable
        // message. An unset command yields the field's default bytes rather than null.
        return DesFireCommandDto.newInstance(desFireCommand.getCommand().toByteArray());
    }

    public static DesFireResponseDto toDto(DesFireResponse desFireResponse) {
        return DesFireResponseDto.newInstance(desFireResponse.getResponse().toByteArray());
    }

    public static InstallApplicationRequestDto toDto(InstallApplicationRequest installApplicationRequest) {
        // Neither the uid nor the application id is checked with has, so missing values become the
        // field defaults instead of causing a failure.
        byte[] uid = installApplicationRequest.getUid().toByteArray();
        long approvedApplicationId = installApplicationRequest.getApprovedApplicationId();
        return InstallApplicationRequestDto.newInstance(uid, approvedApplicationId);
    }

    public static InstallApplicationResponseDto toDto(InstallApplicationResponse installApplicationResponse) {
        // Repeated fields are never null, so an empty list in the message becomes an empty DTO
        // list.
        List<ApprovedApplicationDto> installedApplications =
                toDto(installApplicationResponse.getInstalledApplicationsList());
        List<ApprovedApplicationDto> availableApplications =
                toDto(installApplicationResponse.getAvailableApplicationsList());

        // -1 marks that the free memory size is not set
        Integer freeMemoryInBytes = installApplicationResponse.hasFreeMemoryInBytes()
                ? installApplicationResponse.getFreeMemoryInBytes()
                : -1;
        String cardIssuerLogoUrl = installApplicationResponse.hasCardIssuerLogoUrl()
                ? installApplicationResponse.getCardIssuerLogoUrl()
                : null;

        // A missing free memory value arrives as -1 and a missing logo URL as null.
        // toDto(CardStateResponse) uses 0 and an empty string for the same missing fields, so
        // callers must test each DTO for its own marker.
        return InstallApplicationResponseDto.newInstance(
                installedApplications, availableApplications, freeMemoryInBytes, cardIssuerLogoUrl);
    }

    public static CardStateRequestDto toDto(CardStateRequest cardStateRequest) {
        return CardStateRequestDto.newInstance(cardStateRequest.getUid().toByteArray());
    }

    public static CardStateResponseDto toDto(CardStateResponse cardStateResponse) {
        List<ApprovedApplicationDto> installedApplications =
                toDto(cardStateResponse.getInstalledApplicationsList());
        List<ApprovedApplicationDto> availableApplications =
                toDto(cardStateResponse.getAvailableApplicationsList());

        // Unlike the install response, a missing value cannot be told apart here: a missing size
        // and an explicit 0 both give 0, and a missing name or URL gives the same empty string as
        // one sent empty.
        int storageSizeInBytes =
                cardStateResponse.hasStorageSizeInBytes() ? cardStateResponse.getStorageSizeInBytes() : 0;
        int freeMemoryInBytes =
                cardStateResponse.hasFreeMemoryInBytes() ? cardStateResponse.getFreeMemoryInBytes() : 0;
        String cardIssuerLogoUrl =
                cardStateResponse.hasCardIssuerLogoUrl() ? cardStateResponse.getCardIssuerLogoUrl() : "";
        String cardIssuerCardName =
                cardStateResponse.hasCardIssuerCardName() ? cardStateResponse.getCardIssuerCardName() : "";
        // The card type is kept as the protobuf enum until the builder step, so a missing value
        // can skip the builder call entirely.
        CardTypeEnum cardType =
                cardStateResponse.hasCardIssuerCardType() ? cardStateResponse.getCardIssuerCardType() : null;

        CardStateResponseDto.Builder builder = CardStateResponseDto.builder()
                .installedApplications(installedApplications)
                .availableApplications(availableApplications)
                .storageSizeInBytes(storageSizeInBytes)
                .freeMemoryInBytes(freeMemoryInBytes)
                .cardIssuerLogoUrl(cardIssuerLogoUrl)
                .cardIssuerCardName(cardIssuerCardName);

        // When the type is missing the setter is not called, and the DTO keeps whatever default
        // its builder has for the card type.
        if (cardType != null) {
            builder.cardIssuerCardType(mapEnum(cardType, CardStateResponseDto.CardTypeEnum.class));
        }

        return builder.build();
    }


    /**
     * Allocates a list of the input's size up front and keeps the input order; an empty input
     * gives an empty, mutable ArrayList.
     */
    public static List<ApprovedApplicationDto> toDto(List<ApprovedApplication> applications) {
        List<ApprovedApplicationDto> result = new ArrayList<>(applications.size());
        for (ApprovedApplication application : applications) {
            result.add(toDto(application));
        }
        return result;
    }

    public static ApprovedApplicationDto toDto(ApprovedApplication application) {
        // The id and aid are read without has checks, so a missing value becomes the field default
        // instead of null.
        long id = application.getId();
        int aid = application.getAid();
        // Optional strings become null when missing, but the package name further down is read
        // without a has check and so gets the field default instead.
        String appName = application.hasAppName() ? application.getAppName() : null;
        String description = application.hasDescription() ? application.getDescription() : null;
        String logoUrl = application.hasLogoUrl() ? application.getLogoUrl() : null;
        String appProviderName = application.hasAppProviderName() ? application.getAppProviderName() : null;
        String appProviderPersoEndpointUrl =
                application.hasAppProviderPersoEndpointUrl() ? application.getAppProviderPersoEndpointUrl() : null;
        String appProviderDeleteEndpointUrl =
                application.hasAppProviderDeleteEndpointUrl() ? application.getAppProviderDeleteEndpointUrl() : null;

        String androidAppPackageName = application.getAndroidAppPackageName();
        // A missing isUnpublished or isApprovedForSharedSlot reads as false, the same as an
        // explicit false. isInstallationAllowed stays a nullable Boolean with three states: true,
        // false, or null when not sent.
        boolean isUnpublished = application.hasIsUnpublished() && application.getIsUnpublished();
        Boolean isInstallationAllowed =
                application.hasIsInstallationAllowed() ? application.getIsInstallationAllowed() : null;
        boolean isApprovedForSharedSlot =
                application.hasIsApprovedForSharedSlot() && application.getIsApprovedForSharedSlot();

        return ApprovedApplicationDto
                .builder()
                .id(id)
                .aid(aid)
                .appName(appName)
                .description(description)
                .logoUrl(logoUrl)
                .appProviderName(appProviderName)
                .appProviderPersoEndpointUrl(appProviderPersoEndpointUrl)
                .appProviderDeleteEndpointUrl(appProviderDeleteEndpointUrl)
                .androidAppPackageName(androidAppPackageName)
                .isUnpublished(isUnpublished)
                .isInstallationAllowed(isInstallationAllowed)
                .isApprovedForSharedSlot(isApprovedForSharedSlot)
                .build();
    }

}
