/*
 * Asked from the injector by the configurator in AppstoreServer. onOpen creates the session's
 * MessageHandler from the card issuer token in the path and registers a listener for whole binary
 * messages. Each frame is parsed from protobuf, converted to a DTO and handled inside a unit of
 * work; the reply is converted back and sent. onClose closes the handler.
 */
package com.ralvelor.appstore.server;

import com.google.inject.Inject;
import com.google.inject.persist.UnitOfWork;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ralvelor.appstore.commons.web.CommonWebConstants;
import com.ralvelor.appstore.communication.dto.message.CardStateResponseDto;
import com.ralvelor.appstore.communication.dto.message.InstallApplicationResponseDto;
import com.ralvelor.appstore.communication.dto.message.RemoteMessageDto;
import com.ralvelor.appstore.communication.dto.message.StatusCodeDto;
import com.ralvelor.appstore.communication.protobuf.CommunicationProtocol.RemoteMessage;
import com.ralvelor.appstore.communication.protobuf.converter.DtoConverter;
import com.ralvelor.appstore.communication.protobuf.converter.ProtobufConverter;
import com.ralvelor.appstore.store.model.MessageHandler;
import com.ralvelor.appstore.store.model.factory.MessageHandlerFactory;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.websocket.CloseReason;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The store's websocket for one phone app session, at the card issuer's NDEF URL. Each binary
 * frame holds one RemoteMessage; the MessageHandler of the session answers it with one frame.
 */
public class StoreWebSocketEndpoint extends Endpoint {

    private static final Logger LOGGER = LoggerFactory.getLogger(StoreWebSocketEndpoint.class);

    private final MessageHandlerFactory messageHandlerFactory;
    private final UnitOfWork unitOfWork;
    /**
     * Per-session state that is null until onOpen sets it, hence the check in onClose.
     */
    private MessageHandler messageHandler;

    @Inject
    StoreWebSocketEndpoint(MessageHandlerFactory messageHandlerFactory, UnitOfWork unitOfWork) {
        this.messageHandlerFactory = messageHandlerFactory;
        this.unitOfWork = unitOfWork;
    }

    @Override
    public void onOpen(Session session, EndpointConfig config) {
        // The token is the path parameter of the websocket path provided by ServerGuiceModule and
        // is passed on as is.
        messageHandler = messageHandlerFactory.newInstance(session.getPathParameters()
                .get(CommonWebConstants.STORE_WS_SERVER_PATH_PARAM_NAME_CARD_ISSUER_NDEF_URL_TOKEN));
        session.addMessageHandler(new javax.websocket.MessageHandler.Whole<ByteBuffer>() {
            @Override
            public void onMessage(ByteBuffer frame) {
                handleFrame(session, frame);
            }
        });
    }

    private void handleFrame(Session session, ByteBuffer frame) {
        try {
            // A frame that is not a RemoteMessage makes parseFrom throw
            // InvalidProtocolBufferException; this is only logged, and no reply is sent.
            final RemoteMessageDto request = DtoConverter.toDto(RemoteMessage.parseFrom(frame));
            RemoteMessageDto reply;
            // The unit of work covers only the handling of this frame, so no EntityManager stays
            // open between frames.
            unitOfWork.begin();
            try {
                reply = messageHandler.handle(request);
            } catch (RuntimeException e) {
                LOGGER.error("failed to handle {}", request.getType(), e);
                // On a handler failure the reply type follows the request: an install request gets
                // an install response with UNKNOWN_ERROR, and any other request gets a card state
                // response with UNKNOWN_ERROR. The null casts pick the overload.
                reply = request.getType() == RemoteMessageDto.TypeEnum.INSTALL_APPLICATION_REQUEST
                        ? RemoteMessageDto.newInstanceWithError((InstallApplicationResponseDto) null,
                                StatusCodeDto.ErrorCodeEnum.UNKNOWN_ERROR)
                        : RemoteMessageDto.newInstanceWithError((CardStateResponseDto) null,
                                StatusCodeDto.ErrorCodeEnum.UNKNOWN_ERROR);
            } finally {
                unitOfWork.end();
            }
            // Sent synchronously through the basic remote; an IOException is only logged.
            session.getBasicRemote().sendBinary(ByteBuffer.wrap(ProtobufConverter.toProtobuf(reply).toByteArray()));
        } catch (InvalidProtocolBufferException e) {
            LOGGER.error("frame is no RemoteMessage", e);
        } catch (IOException e) {
            LOGGER.error("failed to send the reply", e);
        }
    }

    @Override
    public void onClose(Session session, CloseReason closeReason) {
        if (messageHandler != null) {
            messageHandler.close();
        }
    }
}
