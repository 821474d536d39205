/*
 * Wraps one message between the phone app and the store: a type, an optional status code and
 * payload fields for each kind. The four factories build the replies the store sends; each sets
 * the type that matches its payload class and a status carrying the success flag and error code.
 * Builder checks nothing, so a message may carry a payload that does not match its type, or none,
 * as the test does when it sends a CARD_STATE_REQUEST without a request payload. Every has method
 * compares its field with null.
 */
package com.ralvelor.appstore.communication.dto.message;

/**
 * The envelope of every message between the phone app and the store: its type, a status code and
 * the one payload that the type names. Absent parts are null.
 */
public class RemoteMessageDto {

    /**
     * The test's exchange loop keeps relaying while the reply type is DES_FIRE_COMMAND and stops
     * on any other.
     */
    public enum TypeEnum {
        DES_FIRE_COMMAND,
        DES_FIRE_RESPONSE,
        CARD_STATE_REQUEST,
        CARD_STATE_RESPONSE,
        INSTALL_APPLICATION_REQUEST,
        INSTALL_APPLICATION_RESPONSE
    }

    private final TypeEnum type;
    private final StatusCodeDto statusCode;
    private final DesFireCommandDto desFireCommand;
    private final DesFireResponseDto desFireResponse;
    private final CardStateRequestDto cardStateRequest;
    private final CardStateResponseDto cardStateResponse;
    private final InstallApplicationRequestDto installApplicationRequest;
    private final InstallApplicationResponseDto installApplicationResponse;

    private RemoteMessageDto(Builder builder) {
        type = builder.type;
        statusCode = builder.statusCode;
        desFireCommand = builder.desFireCommand;
        desFireResponse = builder.desFireResponse;
        cardStateRequest = builder.cardStateRequest;
        cardStateResponse = builder.cardStateResponse;
        installApplicationRequest = builder.installApplicationRequest;
        installApplicationResponse = builder.installApplicationResponse;
    }

    /**
     * The overload chosen by argument type sets the matching response type; the status is success
     * with a null error code.
     */
    public static RemoteMessageDto newInstanceWithSuccess(CardStateResponseDto cardStateResponse) {
        return builder().type(TypeEnum.CARD_STATE_RESPONSE).statusCode(StatusCodeDto.newInstance(true, null))
                .cardStateResponse(cardStateResponse).build();
    }

    public static RemoteMessageDto newInstanceWithSuccess(InstallApplicationResponseDto installApplicationResponse) {
        return builder().type(TypeEnum.INSTALL_APPLICATION_RESPONSE).statusCode(StatusCodeDto.newInstance(true, null))
                .installApplicationResponse(installApplicationResponse).build();
    }

    /**
     * An error reply still carries a payload, such as the empty instance; the test reads its
     * installed list after APPLICATION_ALREADY_INSTALLED.
     */
    public static RemoteMessageDto newInstanceWithError(CardStateResponseDto cardStateResponse,
            StatusCodeDto.ErrorCodeEnum errorCode) {
        return builder().type(TypeEnum.CARD_STATE_RESPONSE).statusCode(StatusCodeDto.newInstance(false, errorCode))
                .cardStateResponse(cardStateResponse).build();
    }

    public static RemoteMessageDto newInstanceWithError(InstallApplicationResponseDto installApplicationResponse,
            StatusCodeDto.ErrorCodeEnum errorCode) {
        return builder().type(TypeEnum.INSTALL_APPLICATION_RESPONSE)
                .statusCode(StatusCodeDto.newInstance(false, errorCode))
                .installApplicationResponse(installApplicationResponse).build();
    }

    public TypeEnum getType() {
        return type;
    }

    public StatusCodeDto getStatusCode() {
        return statusCode;
    }

    /**
     * Messages built directly through Builder, such as relayed DES_FIRE_RESPONSE messages, have no
     * status code unless one is set.
     */
    public boolean hasStatusCode() {
        return statusCode != null;
    }

    public DesFireCommandDto getDesFireCommand() {
        return desFireCommand;
    }

    public boolean hasDesFireCommand() {
        return desFireCommand != null;
    }

    public DesFireResponseDto getDesFireResponse() {
        return desFireResponse;
    }

    public boolean hasDesFireResponse() {
        return desFireResponse != null;
    }

    public CardStateRequestDto getCardStateRequest() {
        return cardStateRequest;
    }

    public boolean hasCardStateRequest() {
        return cardStateRequest != null;
    }

    public CardStateResponseDto getCardStateResponse() {
        return cardStateResponse;
    }

    public boolean hasCardStateResponse() {
        return cardStateResponse != null;
    }

    public InstallApplicationRequestDto getInstallApplicationRequest() {
        return installApplicationRequest;
    }

    public boolean hasInstallApplicationRequest() {
        return installApplicationRequest != null;
    }

    public InstallApplicationResponseDto getInstallApplicationResponse() {
        return installApplicationResponse;
    }

    public boolean hasInstallApplicationResponse() {
        return installApplicationResponse != null;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "RemoteMessageDto{type=" + type + ", statusCode=" + statusCode + ", desFireCommand=" + desFireCommand
                + ", desFireResponse=" + desFireResponse + ", cardStateRequest=" + cardStateRequest
                + ", cardStateResponse=" + cardStateResponse + ", installApplicationRequest="
                + installApplicationRequest + ", installApplicationResponse=" + installApplicationResponse + '}';
    }

    /**
     * All fields start null; build() accepts any combination, including no type.
     */
    public static final class Builder {
        private TypeEnum type;
        private StatusCodeDto statusCode;
        private DesFireCommandDto desFireCommand;
        private DesFireResponseDto desFireResponse;
        private CardStateRequestDto cardStateRequest;
        private CardStateResponseDto cardStateResponse;
        private InstallApplicationRequestDto installApplicationRequest;
        private InstallApplicationResponseDto installApplicationResponse;

        private Builder() {
        }

        public Builder type(TypeEnum val) {
            type = val;
            return this;
        }

        public Builder statusCode(StatusCodeDto val) {
            statusCode = val;
            return this;
        }

        public Builder desFireCommand(DesFireCommandDto val) {
            desFireCommand = val;
            return this;
        }

        public Builder desFireResponse(DesFireResponseDto val) {
            desFireResponse = val;
            return this;
        }

        public Builder cardStateRequest(CardStateRequestDto val) {
            cardStateRequest = val;
            return this;
        }

        public Builder cardStateResponse(CardStateResponseDto val) {
            cardStateResponse = val;
            return this;
        }

        public Builder installApplicationRequest(InstallApplicationRequestDto val) {
            installApplicationRequest = val;
            return this;
        }

        public Builder installApplicationResponse(InstallApplicationResponseDto val) {
            installApplicationResponse = val;
            return this;
        }

        public RemoteMessageDto build() {
            return new RemoteMessageDto(this);
        }
    }
}
