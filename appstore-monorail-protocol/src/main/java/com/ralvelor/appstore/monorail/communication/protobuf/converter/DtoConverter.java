/*
 * Converts protobuf-generated message objects into the application's DTO types, with one
 * overloaded static toDto per message kind. The envelope overload maps the type enum by constant
 * name through EnumMapper. It then calls the matching overload for each sub-message the envelope
 * reports as present and leaves the rest null. Byte fields are copied out as arrays, and other
 * fields are passed through in the order each DTO factory expects. ProtobufConverter performs the
 * reverse mapping, so the two classes stay in step only if a new field or message kind is added to
 * both.
 */
package com.ralvelor.appstore.monorail.communication.protobuf.converter;

import static com.ralvelor.appstore.monorail.communication.protobuf.converter.EnumMapper.mapEnum;

import com.ralvelor.appstore.monorail.communication.dto.message.DesFireCommandDto;
import com.ralvelor.appstore.monorail.communication.dto.message.DesFireResponseDto;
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
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.RemoveApplicationRequest;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.RemoveApplicationResponse;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.StatusCode;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.StoreTicketRequest;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.StoreTicketResponse;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.UpdateApplicationRequest;
import com.ralvelor.appstore.monorail.communication.protobuf.CommunicationProtocol.UpdateApplicationResponse;

/**
 * Holds no state and every method is static, so the converters can be called in any order.
 */
public class DtoConverter {

	// private constructor to prevent instantiation
	private DtoConverter() {
	}

	/**
	 * Builds the DTO envelope from a protobuf RemoteMessage, converting each present part
	 * independently. For example, a message carrying both a status code and a DesFire response
	 * yields a DTO with those two set and the other nine parts null.
	 */
	public static RemoteMessageDto toDto(RemoteMessage remoteMessage) {
		// Mapping is by constant name, so a protobuf type whose name has no counterpart in the DTO
		// enum makes Enum.valueOf throw IllegalArgumentException. The type is always mapped,
		// unlike the optional parts below.
		RemoteMessageDto.TypeEnum type = mapEnum(remoteMessage.getType(), RemoteMessageDto.TypeEnum.class);

		// The has check matters because a protobuf getter for an absent sub-message returns its
		// default instance rather than null. Without the check, every absent part would become a
		// DTO built from empty defaults.
		StatusCodeDto statusCodeDto = remoteMessage.hasStatusCode() ? toDto(remoteMessage.getStatusCode()) : null;
		DesFireCommandDto desFireCommandDto = remoteMessage.hasDesFireCommand() ? toDto(remoteMessage.getDesFireCommand()) : null;
		DesFireResponseDto desFireResponseDto = remoteMessage.hasDesFireResponse() ? toDto(remoteMessage.getDesFireResponse()) : null;
		RemoveApplicationRequestDto removeApplicationRequestDto = remoteMessage.hasRemoveApplicationRequest() ? toDto(remoteMessage.getRemoveApplicationRequest()) : null;
		RemoveApplicationResponseDto removeApplicationResponseDto = remoteMessage.hasRemoveApplicationResponse() ? toDto(remoteMessage.getRemoveApplicationResponse()) : null;
		UpdateApplicationRequestDto updateApplicationRequestDto = remoteMessage.hasUpdateApplicationRequest() ? toDto(remoteMessage.getUpdateApplicationRequest()) : null;
		UpdateApplicationResponseDto updateApplicationResponseDto = remoteMessage.hasUpdateApplicationResponse() ? toDto(remoteMessage.getUpdateApplicationResponse()) : null;
		RedirectApplicationRequestDto redirectApplicationRequestDto = remoteMessage.hasRedirectApplicationRequest() ? toDto(remoteMessage.getRedirectApplicationRequest()) : null;
		RedirectApplicationResponseDto redirectApplicationResponseDto = remoteMessage.hasRedirectApplicationResponse() ? toDto(remoteMessage.getRedirectApplicationResponse()) : null;
		StoreTicketRequestDto storeTicketRequestDto = remoteMessage.hasStoreTicketRequest() ? toDto(remoteMessage.getStoreTicketRequest()) : null;
		StoreTicketResponseDto storeTicketResponseDto = remoteMessage.hasStoreTicketResponse() ? toDto(remoteMessage.getStoreTicketResponse()) : null;

		
		// @formatter:off
		return RemoteMessageDto.builder()
				.type(type)
				.statusCode(statusCodeDto)
				.desFireCommand(desFireCommandDto)
				.desFireResponse(desFireResponseDto)
				.removeApplicationRequest(removeApplicationRequestDto)
				.removeApplicationResponse(removeApplicationResponseDto)
				.updateApplicationRequest(updateApplicationRequestDto)
				.updateApplicationResponse(updateApplicationResponseDto)
				.redirectApplicationRequest(redirectApplicationRequestDto)
				.redirectApplicationResponse(redirectApplicationResponseDto)
				.storeTicketRequest(storeTicketRequestDto)
				.storeTicketResponse(storeTicketResponseDto)
				.build();
		// @formatter:on
	}

	/**
	 * The success flag is read unconditionally, so an unset flag comes through as the protobuf
	 * default false. The error code is mapped only when present, and an absent code becomes null,
	 * which ProtobufConverter in turn leaves unset, so absence survives a round trip.
	 */
	public static StatusCodeDto toDto(StatusCode statusCode) {
		StatusCodeDto.ErrorCodeEnum errorCode = statusCode.hasErrorCode() ? mapEnum(statusCode.getErrorCode(), StatusCodeDto.ErrorCodeEnum.class) : null;
		return StatusCodeDto.newInstance(statusCode.getSuccess(), errorCode);
	}
	
	/**
	 * toByteArray returns a fresh copy, so the DTO does not share storage with the ByteString. An
	 * unset command arrives as a zero-length array, not null.
	 */
	public static DesFireCommandDto toDto(DesFireCommand desFireCommand) {
		return DesFireCommandDto.newInstance(desFireCommand.getCommand().toByteArray());
	}

	/**
	 * Same copying as the command overload: the response bytes become a new array, zero-length
	 * when the field is unset.
	 */
	public static DesFireResponseDto toDto(DesFireResponse desFireResponse) {
		return DesFireResponseDto.newInstance(desFireResponse.getResponse().toByteArray());
	}

	/**
	 * Unset protobuf fields arrive as defaults, not null: an absent uid becomes an empty array and
	 * an absent aid becomes 0, so a missing aid is indistinguishable from aid 0.
	 */
	public static RemoveApplicationRequestDto toDto(RemoveApplicationRequest removeApplicationRequest) {
		return RemoveApplicationRequestDto.newInstance(removeApplicationRequest.getUid().toByteArray(), removeApplicationRequest.getAid());
	}

	/**
	 * Only the aid is carried into the response DTO.
	 */
	public static RemoveApplicationResponseDto toDto(RemoveApplicationResponse removeApplicationResponse) {
		return RemoveApplicationResponseDto.newInstance(removeApplicationResponse.getAid());
	}

	/**
	 * Same shape as the remove request: the uid bytes are copied out and the aid is passed as is.
	 */
	public static UpdateApplicationRequestDto toDto(UpdateApplicationRequest updateApplicationRequest) {
		return UpdateApplicationRequestDto.newInstance(updateApplicationRequest.getUid().toByteArray(), updateApplicationRequest.getAid());
	}

	/**
	 * Mirrors the remove response, carrying only the aid.
	 */
	public static UpdateApplicationResponseDto toDto(UpdateApplicationResponse updateApplicationResponse) {
		return UpdateApplicationResponseDto.newInstance(updateApplicationResponse.getAid());
	}

	/**
	 * The arguments are positional and mostly Strings, so their order must match the parameters of
	 * RedirectApplicationRequestDto.newInstance exactly. Swapping two of them still compiles but
	 * silently moves values between fields. Unset string fields arrive as empty strings, not null.
	 */
	public static RedirectApplicationRequestDto toDto(RedirectApplicationRequest redirectApplicationRequest) {
		// @formatter:off
		return RedirectApplicationRequestDto.newInstance(redirectApplicationRequest.getUid().toByteArray(), 
														 redirectApplicationRequest.getAid(),
														 redirectApplicationRequest.getIsPurchased(),
														 redirectApplicationRequest.getIsStoredInCard(),
														 redirectApplicationRequest.getCesItnUniqueId(),
														 redirectApplicationRequest.getAppName(),
														 redirectApplicationRequest.getOrderId(),
														 redirectApplicationRequest.getFirstName(),
														 redirectApplicationRequest.getLastName(),
														 redirectApplicationRequest.getPurchaseDate(),
														 redirectApplicationRequest.getTransactionTimeStamp(),
														 redirectApplicationRequest.getSessionId());
		// @formatter:on
	}

	/**
	 * Uses the same argument order as the request overload, since the response carries the same
	 * twelve fields.
	 */
	public static RedirectApplicationResponseDto toDto(RedirectApplicationResponse redirectApplicationResponse) {
		// @formatter:off
		return RedirectApplicationResponseDto.newInstance(redirectApplicationResponse.getUid().toByteArray(), 
														  redirectApplicationResponse.getAid(),
														  redirectApplicationResponse.getIsPurchased(),
														  redirectApplicationResponse.getIsStoredInCard(),
														  redirectApplicationResponse.getCesItnUniqueId(),
														  redirectApplicationResponse.getAppName(),
														  redirectApplicationResponse.getOrderId(),
														  redirectApplicationResponse.getFirstName(),
														  redirectApplicationResponse.getLastName(),
														  redirectApplicationResponse.getPurchaseDate(),
														  redirectApplicationResponse.getTransactionTimeStamp(),
														  redirectApplicationResponse.getSessionId());
		// @formatter:on
	}

	/**
	 * The order here differs from the redirect messages: appName comes right after aid and
	 * cesItnUniqueId comes last, so an argument list copied between the two would swap fields.
	 */
	public static StoreTicketRequestDto toDto(StoreTicketRequest storeTicketRequest) {
		// @formatter:off
		return StoreTicketRequestDto.newInstance(storeTicketRequest.getUid().toByteArray(), 
												 storeTicketRequest.getAid(),
												 storeTicketRequest.getAppName(),
												 storeTicketRequest.getIsPurchased(),
												 storeTicketRequest.getIsStoredInCard(),
												 storeTicketRequest.getOrderId(),
												 storeTicketRequest.getCesItnUniqueId());
		// @formatter:on
	}
	

	/**
	 * Same seven fields in the same order as the store ticket request.
	 */
	public static StoreTicketResponseDto toDto(StoreTicketResponse storeTicketResponse) {
		// @formatter:off
		return StoreTicketResponseDto.newInstance(storeTicketResponse.getUid().toByteArray(), 
												  storeTicketResponse.getAid(),
												  storeTicketResponse.getAppName(),
												  storeTicketResponse.getIsPurchased(),
												  storeTicketResponse.getIsStoredInCard(),
												  storeTicketResponse.getOrderId(),
												  storeTicketResponse.getCesItnUniqueId());
		// @formatter:on
	}
}
