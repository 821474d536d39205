/*
 * An envelope that pairs a TypeEnum with an optional StatusCodeDto and one slot per payload kind,
 * each typed as its own DTO. Instances are built only through Builder, whose setters fill any
 * subset of slots. The private constructor copies the builder's fields once into final fields.
 * Readers test a slot with its has method, a plain null check, before calling the getter.
 */
package com.ralvelor.appstore.monorail.communication.dto.message;

/**
 * The envelope of every message: its type, a status code and the payload that the type names.
 * Absent parts are null.
 */
public class RemoteMessageDto {

    /**
     * Request and response kinds come in pairs, one per payload slot. The builder does not check
     * that the type matches the filled slot, so that pairing is up to the code that builds and
     * reads the message.
     */
    public enum TypeEnum {
        DES_FIRE_COMMAND,
        DES_FIRE_RESPONSE,
        REMOVE_APPLICATION_REQUEST,
        REMOVE_APPLICATION_RESPONSE,
        UPDATE_APPLICATION_REQUEST,
        UPDATE_APPLICATION_RESPONSE,
        REDIRECT_APPLICATION_REQUEST,
        REDIRECT_APPLICATION_RESPONSE,
        STORE_TICKET_REQUEST,
        STORE_TICKET_RESPONSE
    }

    /**
     * Names which payload slot the message carries; it is null if type was never set on the
     * builder.
     */
    private final TypeEnum type;
    /**
     * Null when the builder was not given a status code; hasStatusCode reports this.
     */
    private final StatusCodeDto statusCode;
    /**
     * Any number of payload slots may be set on one message; slots that were not set stay null.
     */
    private final DesFireCommandDto desFireCommand;
    private final DesFireResponseDto desFireResponse;
    private final RemoveApplicationRequestDto removeApplicationRequest;
    private final RemoveApplicationResponseDto removeApplicationResponse;
    private final UpdateApplicationRequestDto updateApplicationRequest;
    private final UpdateApplicationResponseDto updateApplicationResponse;
    /**
     * The redirect request and response share one field set but have separate types, so each has
     * its own slot.
     */
    private final RedirectApplicationRequestDto redirectApplicationRequest;
    private final RedirectApplicationResponseDto redirectApplicationResponse;
    private final StoreTicketRequestDto storeTicketRequest;
    private final StoreTicketResponseDto storeTicketResponse;

    /**
     * Reads every builder field once. Changing the builder afterwards does not change this
     * message, because its fields are final copies of the references.
     */
    private RemoteMessageDto(Builder builder) {
        type = builder.type;
        statusCode = builder.statusCode;
        desFireCommand = builder.desFireCommand;
        desFireResponse = builder.desFireResponse;
        removeApplicationRequest = builder.removeApplicationRequest;
        removeApplicationResponse = builder.removeApplicationResponse;
        updateApplicationRequest = builder.updateApplicationRequest;
        updateApplicationResponse = builder.updateApplicationResponse;
        redirectApplicationRequest = builder.redirectApplicationRequest;
        redirectApplicationResponse = builder.redirectApplicationResponse;
        storeTicketRequest = builder.storeTicketRequest;
        storeTicketResponse = builder.storeTicketResponse;
    }

    public TypeEnum getType() {
        return type;
    }

    public StatusCodeDto getStatusCode() {
        return statusCode;
    }

    /**
     * Each has method is only a null check on its slot, so true means the matching getter returns
     * a non-null value.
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

    public RemoveApplicationRequestDto getRemoveApplicationRequest() {
        return removeApplicationRequest;
    }

    public boolean hasRemoveApplicationRequest() {
        return removeApplicationRequest != null;
    }

    public RemoveApplicationResponseDto getRemoveApplicationResponse() {
        return removeApplicationResponse;
    }

    public boolean hasRemoveApplicationResponse() {
        return removeApplicationResponse != null;
    }

    public UpdateApplicationRequestDto getUpdateApplicationRequest() {
        return updateApplicationRequest;
    }

    public boolean hasUpdateApplicationRequest() {
        return updateApplicationRequest != null;
    }

    public UpdateApplicationResponseDto getUpdateApplicationResponse() {
        return updateApplicationResponse;
    }

    public boolean hasUpdateApplicationResponse() {
        return updateApplicationResponse != null;
    }

    public RedirectApplicationRequestDto getRedirectApplicationRequest() {
        return redirectApplicationRequest;
    }

    public boolean hasRedirectApplicationRequest() {
        return redirectApplicationRequest != null;
    }

    public RedirectApplicationResponseDto getRedirectApplicationResponse() {
        return redirectApplicationResponse;
    }

    public boolean hasRedirectApplicationResponse() {
        return redirectApplicationResponse != null;
    }

    public StoreTicketRequestDto getStoreTicketRequest() {
        return storeTicketRequest;
    }

    public boolean hasStoreTicketRequest() {
        return storeTicketRequest != null;
    }

    public StoreTicketResponseDto getStoreTicketResponse() {
        return storeTicketResponse;
    }

    public boolean hasStoreTicketResponse() {
        return storeTicketResponse != null;
    }

    /**
     * The only entry point for construction; each call returns a new, empty Builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * One builder can produce several messages, and each holds the payloads that were set when its
     * build call ran.
     */
    public static final class Builder {
        private TypeEnum type;
        private StatusCodeDto statusCode;
        private DesFireCommandDto desFireCommand;
        private DesFireResponseDto desFireResponse;
        private RemoveApplicationRequestDto removeApplicationRequest;
        private RemoveApplicationResponseDto removeApplicationResponse;
        private UpdateApplicationRequestDto updateApplicationRequest;
        private UpdateApplicationResponseDto updateApplicationResponse;
        private RedirectApplicationRequestDto redirectApplicationRequest;
        private RedirectApplicationResponseDto redirectApplicationResponse;
        private StoreTicketRequestDto storeTicketRequest;
        private StoreTicketResponseDto storeTicketResponse;

        private Builder() {
        }

        /**
         * Each setter overwrites its slot and returns this for chaining. Calling a setter twice
         * keeps the last value, and passing null empties the slot again.
         */
        public Builder type(TypeEnum val) {
            type = val;
            return this;
        }

        public Builder statusCode(StatusCodeDto val) {
            statusCode = val;
            return this;
        }

        /**
         * A DES_FIRE_COMMAND message carries its bytes here, paired with the type set through
         * type().
         */
        public Builder desFireCommand(DesFireCommandDto val) {
            desFireCommand = val;
            return this;
        }

        public Builder desFireResponse(DesFireResponseDto val) {
            desFireResponse = val;
            return this;
        }

        public Builder removeApplicationRequest(RemoveApplicationRequestDto val) {
            removeApplicationRequest = val;
            return this;
        }

        public Builder removeApplicationResponse(RemoveApplicationResponseDto val) {
            removeApplicationResponse = val;
            return this;
        }

        public Builder updateApplicationRequest(UpdateApplicationRequestDto val) {
            updateApplicationRequest = val;
            return this;
        }

        public Builder updateApplicationResponse(UpdateApplicationResponseDto val) {
            updateApplicationResponse = val;
            return this;
        }

        public Builder redirectApplicationRequest(RedirectApplicationRequestDto val) {
            redirectApplicationRequest = val;
            return this;
        }

        public Builder redirectApplicationResponse(RedirectApplicationResponseDto val) {
            redirectApplicationResponse = val;
            return this;
        }

        public Builder storeTicketRequest(StoreTicketRequestDto val) {
            storeTicketRequest = val;
            return this;
        }

        public Builder storeTicketResponse(StoreTicketResponseDto val) {
            storeTicketResponse = val;
            return this;
        }

        /**
         * Creates a new message from the current slots without any validation, so an empty builder
         * yields a message whose type, status and payloads are all null.
         */
        public RemoteMessageDto build() {
            return new RemoteMessageDto(this);
        }
    }
}
