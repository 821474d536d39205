/*
 * Turns the application's DTO messages into protobuf-generated objects, with one overloaded static
 * toProtobuf per message kind, reversing DtoConverter. The envelope overload maps the type by
 * constant name through EnumMapper. It sets only the sub-messages the DTO reports as present, each
 * built by the matching overload. A separate overload wraps a single bare message in an envelope
 * with a success status, and it accepts only a DesFire response. Byte arrays are copied into
 * ByteStrings, and String fields go straight into protobuf setters, which reject null.
 */
package com.ralvelor.appstore.monorail.communication.protobuf.converter;

import com.google.protobuf.ByteString;
import com.ralvelor.appstore.monorail.communication.dto.message.DesFireCommandDto;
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
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.DesFireCommand;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.DesFireResponse;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.RedirectApplicationRequest;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.RedirectApplicationResponse;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.RemoteMessage;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.RemoteMessage.TypeEnum;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.RemoveApplicationRequest;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.RemoveApplicationResponse;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.StatusCode;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.StoreTicketRequest;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.StoreTicketResponse;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.UpdateApplicationRequest;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.UpdateApplicationResponse;

/**
 * Holds no state; every overload builds a fresh protobuf object from its argument alone.
 */
public class ProtobufConverter {

	// private constructor to prevent instantiation
	private ProtobufConverter() {
	}

	/**
	 * The type is mapped unconditionally, so a DTO with a null type fails inside EnumMapper with
	 * NullPointerException. A type constant with no protobuf counterpart throws
	 * IllegalArgumentException.
	 */
	public static RemoteMessage toProtobuf(RemoteMessageDto remoteMessageDto) {
		RemoteMessage.Builder remoteMessage = RemoteMessage.newBuilder();
		TypeEnum type = EnumMapper.mapEnum(remoteMessageDto.getType(), TypeEnum.class);
		remoteMessage.setType(type);

		// Each part is copied only when the DTO reports it present, which leaves absent fields
		// unset rather than set to an empty default. DtoConverter's has checks on the receiving
		// side depend on this.
		if(remoteMessageDto.hasStatusCode()) {
			remoteMessage.setStatusCode(toProtobuf(remoteMessageDto.getStatusCode()));
		}
		
		if(remoteMessageDto.hasDesFireCommand()) {
			remoteMessage.setDesFireCommand(toProtobuf(remoteMessageDto.getDesFireCommand()));
		}
		if(remoteMessageDto.hasDesFireResponse()) {
			remoteMessage.setDesFireResponse(toProtobuf(remoteMessageDto.getDesFireResponse()));
		}
		if(remoteMessageDto.hasRemoveApplicationRequest()) {
			remoteMessage.setRemoveApplicationRequest(toProtobuf(remoteMessageDto.getRemoveApplicationRequest()));
		}
		if(remoteMessageDto.hasRemoveApplicationResponse()) {
			remoteMessage.setRemoveApplicationResponse(toProtobuf(remoteMessageDto.getRemoveApplicationResponse()));
		}
		if(remoteMessageDto.hasUpdateApplicationRequest()) {
			remoteMessage.setUpdateApplicationRequest(toProtobuf(remoteMessageDto.getUpdateApplicationRequest()));
		}
		if(remoteMessageDto.hasUpdateApplicationResponse()) {
			remoteMessage.setUpdateApplicationResponse(toProtobuf(remoteMessageDto.getUpdateApplicationResponse()));
		}
		if(remoteMessageDto.hasRedirectApplicationRequest()) {
			remoteMessage.setRedirectApplicationRequest(toProtobuf(remoteMessageDto.getRedirectApplicationRequest()));
		}
		if(remoteMessageDto.hasRedirectApplicationResponse()) {
			remoteMessage.setRedirectApplicationResponse(toProtobuf(remoteMessageDto.getRedirectApplicationResponse()));
		}
		if(remoteMessageDto.hasStoreTicketRequest()) {
			remoteMessage.setStoreTicketRequest(toProtobuf(remoteMessageDto.getStoreTicketRequest()));
		}
		if(remoteMessageDto.hasStoreTicketResponse()) {
			remoteMessage.setStoreTicketResponse(toProtobuf(remoteMessageDto.getStoreTicketResponse()));
		}
		return remoteMessage.build();
	}

	/**
	 * Wraps a single outgoing message in an envelope whose status always reports success, and
	 * chooses the envelope type from the message's runtime class. For example, a
	 * DesFireResponseDto yields type DES_FIRE_RESPONSE, success true, no error code, and the
	 * copied response bytes.
	 */
	public static RemoteMessage toProtobuf(Message message) {
		RemoteMessage.Builder remoteMessage = RemoteMessage.newBuilder();
		// The status is set before the type is known, but if the message is unsupported the
		// exception below discards the builder, so no partial envelope is returned.
		remoteMessage.setStatusCode(StatusCode.newBuilder().setSuccess(true).build());

		if (message instanceof DesFireResponseDto) {
			remoteMessage.setType(TypeEnum.DES_FIRE_RESPONSE);
			remoteMessage.setDesFireResponse(toProtobuf((DesFireResponseDto) message));
		} else {
			// Any other Message subtype ends here with IllegalArgumentException, and so does null,
			// because instanceof is false for null; each supported kind needs its own branch
			// above.
			throw new IllegalArgumentException("Unhandled RemoteMessageDto: " + message);
		}
		return remoteMessage.build();
	}

	/**
	 * Mirrors DtoConverter's status mapping: success is always written and the error code only
	 * when non-null, so a DTO without an error code produces a message whose hasErrorCode is
	 * false.
	 */
	public static StatusCode toProtobuf(StatusCodeDto statusCodeDto) {
		StatusCode.Builder statusCode = StatusCode.newBuilder();
		statusCode.setSuccess(statusCodeDto.isSuccess());
		StatusCodeDto.ErrorCodeEnum errorCodeInDto = statusCodeDto.getErrorCode();
		if(errorCodeInDto != null) {
			StatusCode.ErrorCodeEnum errorCode = EnumMapper.mapEnum(errorCodeInDto, StatusCode.ErrorCodeEnum.class);
			statusCode.setErrorCode(errorCode);
		}
		return statusCode.build();
	}

	public static DesFireCommand toProtobuf(DesFireCommandDto desFireCommandDto) {
		DesFireCommand.Builder desFireCommand = DesFireCommand.newBuilder();
		// copyFrom copies the array, so later changes to the DTO's array do not alter the built
		// message; a null array throws NullPointerException.
		desFireCommand.setCommand(ByteString.copyFrom(desFireCommandDto.getCommand()));	
		return desFireCommand.build();
	}
	
	public static DesFireResponse toProtobuf(DesFireResponseDto desFireResponseDto) {
		DesFireResponse.Builder desFireResponse = DesFireResponse.newBuilder();
		// Same copy behavior as the command overload.
		desFireResponse.setResponse(ByteString.copyFrom(desFireResponseDto.getResponse()));	
		return desFireResponse.build();
	}

	/**
	 * The uid is copied into a ByteString and the aid is set as an int; a null uid fails in
	 * copyFrom with NullPointerException.
	 */
	public static RemoveApplicationRequest toProtobuf(RemoveApplicationRequestDto removeApplicationRequestDto) {
		ByteString uid = ByteString.copyFrom(removeApplicationRequestDto.getUid());
		int aid = removeApplicationRequestDto.getAid();
		return RemoveApplicationRequest.newBuilder().setUid(uid).setAid(aid).build();
	}
	
	/**
	 * Only the aid is written.
	 */
	public static RemoveApplicationResponse toProtobuf(RemoveApplicationResponseDto removeApplicationResponseDto) {
		int aid = removeApplicationResponseDto.getAid();
		return RemoveApplicationResponse.newBuilder().setAid(aid).build();
	}
	
	/**
	 * Same shape as the remove request.
	 */
	public static UpdateApplicationRequest toProtobuf(UpdateApplicationRequestDto updateApplicationRequestDto) {
		ByteString uid = ByteString.copyFrom(updateApplicationRequestDto.getUid());
		int aid = updateApplicationRequestDto.getAid();
		return UpdateApplicationRequest.newBuilder().setUid(uid).setAid(aid).build();
	}
	
	public static UpdateApplicationResponse toProtobuf(UpdateApplicationResponseDto updateApplicationResponseDto) {
		int aid = updateApplicationResponseDto.getAid();
		return UpdateApplicationResponse.newBuilder().setAid(aid).build();
	}

	/**
	 * Values are read into locals and set through named builder methods, so, unlike DtoConverter's
	 * positional factory call, the order of the setters does not matter. Protobuf string setters
	 * throw NullPointerException on null, so each of these ten String getters must return a
	 * non-null value, using an empty string for blank.
	 */
	public static RedirectApplicationRequest toProtobuf(RedirectApplicationRequestDto redirectApplicationRequestDto) {
		ByteString uid = ByteString.copyFrom(redirectApplicationRequestDto.getUid());
		int aid = redirectApplicationRequestDto.getAid();
		
		String isPurchased = redirectApplicationRequestDto.getIsPurchased();
		String isStoredInCard = redirectApplicationRequestDto.getIsStoredInCard();
		String cesItnUniqueId = redirectApplicationRequestDto.getCesItnUniqueId();
		String appName = redirectApplicationRequestDto.getAppName();
		String firstName = redirectApplicationRequestDto.getFirstName();
		String lastName = redirectApplicationRequestDto.getLastName();
		
		String orderId =  redirectApplicationRequestDto.getOrderId();
		String purchaseDate =  redirectApplicationRequestDto.getPurchaseDate();
		String sessionId =  redirectApplicationRequestDto.getSessionId();
		// The DTO getter and the builder setter spell the name TimeStamp while this local uses
		// Timestamp; all three refer to the same field.
		String transactionTimestamp =  redirectApplicationRequestDto.getTransactionTimeStamp();

		// @formatter:off
		return RedirectApplicationRequest.newBuilder().setUid(uid)
													  .setAid(aid)
													  .setIsPurchased(isPurchased)
													  .setIsStoredInCard(isStoredInCard)
													  .setCesItnUniqueId(cesItnUniqueId)
													  .setAppName(appName)
													  .setFirstName(firstName)
													  .setLastName(lastName)
													  .setOrderId(orderId)
													  .setPurchaseDate(purchaseDate)
													  .setSessionId(sessionId)
													  .setTransactionTimeStamp(transactionTimestamp)
													  .build();
		// @formatter:on
	}

	/**
	 * Same field set and null rules as the request overload, written to the response builder.
	 */
	public static RedirectApplicationResponse toProtobuf(RedirectApplicationResponseDto redirectApplicationResponseDto) {
		ByteString uid = ByteString.copyFrom(redirectApplicationResponseDto.getUid());
		int aid = redirectApplicationResponseDto.getAid();
		
		String isPurchased = redirectApplicationResponseDto.getIsPurchased();
		String isStoredInCard = redirectApplicationResponseDto.getIsStoredInCard();
		String cesItnUniqueId = redirectApplicationResponseDto.getCesItnUniqueId();
		String appName = redirectApplicationResponseDto.getAppName();
		String firstName = redirectApplicationResponseDto.getFirstName();
		String lastName = redirectApplicationResponseDto.getLastName();
		String orderId =  redirectApplicationResponseDto.getOrderId();
		String purchaseDate =  redirectApplicationResponseDto.getPurchaseDate();
		String sessionId =  redirectApplicationResponseDto.getSessionId();
		String transactionTimestamp =  redirectApplicationResponseDto.getTransactionTimeStamp();

		// @formatter:off
		return RedirectApplicationResponse.newBuilder().setUid(uid)
													   .setAid(aid)
													   .setIsPurchased(isPurchased)
													   .setIsStoredInCard(isStoredInCard)
													   .setCesItnUniqueId(cesItnUniqueId)
													   .setAppName(appName)
													   .setFirstName(firstName)
													   .setLastName(lastName)
													   .setOrderId(orderId)
													   .setPurchaseDate(purchaseDate)
													   .setSessionId(sessionId)
													   .setTransactionTimeStamp(transactionTimestamp)
													   .build();
		// @formatter:on
	}

	/**
	 * Built in one chain without locals, under the same null rules: a null uid fails in copyFrom
	 * and a null String fails in its setter.
	 */
	public static StoreTicketRequest toProtobuf(StoreTicketRequestDto storeTicketRequestDto) {
		// @formatter:off
		return StoreTicketRequest.newBuilder().setUid(ByteString.copyFrom(storeTicketRequestDto.getUid()))
											  .setAid(storeTicketRequestDto.getAid())
											  .setAppName(storeTicketRequestDto.getAppName())
											  .setIsPurchased(storeTicketRequestDto.getIsPurchased())
											  .setIsStoredInCard(storeTicketRequestDto.getIsStoredInCard())
											  .setOrderId(storeTicketRequestDto.getOrderId())
											  .setCesItnUniqueId(storeTicketRequestDto.getCesItnUniqueId())
											  .build();
		// @formatter:on
	}

	/**
	 * Mirrors the store ticket request overload field for field.
	 */
	public static StoreTicketResponse toProtobuf(StoreTicketResponseDto storeTicketResponseDto) {
		// @formatter:off
		return StoreTicketResponse.newBuilder().setUid(ByteString.copyFrom(storeTicketResponseDto.getUid()))
											   .setAid(storeTicketResponseDto.getAid())
											   .setAppName(storeTicketResponseDto.getAppName())
											   .setIsPurchased(storeTicketResponseDto.getIsPurchased())
											   .setIsStoredInCard(storeTicketResponseDto.getIsStoredInCard())
											   .setOrderId(storeTicketResponseDto.getOrderId())
											   .setCesItnUniqueId(storeTicketResponseDto.getCesItnUniqueId())
											   .build();
		// @formatter:on
	}
}
