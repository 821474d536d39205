/*
 * Routes each incoming remote message to a request handler driven by one shared runner, and
 * returns whatever reply that runner yields next. DesFire responses go straight to the runner.
 * Card-state and install-application requests first resolve the card issuer from the NDEF URL
 * token given at construction. They then get a matching handler from the factory, start it on the
 * runner and feed it the message. Both paths end in the same receive call, and close stops the
 * runner.
 */
package com.ralvelor.appstore.store.model;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.ralvelor.appstore.communication.dto.message.CardStateResponseDto;
import com.ralvelor.appstore.communication.dto.message.DesFireResponseDto;
import com.ralvelor.appstore.communication.dto.message.InstallApplicationResponseDto;
import com.ralvelor.appstore.communication.dto.message.RemoteMessageDto;
import com.ralvelor.appstore.communication.dto.message.StatusCodeDto;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.repository.CardIssuerRepository;
import com.ralvelor.appstore.store.model.exception.UnknownCardIssuerNdefUrlTokenException;
import com.ralvelor.appstore.store.model.factory.RequestHandlerFactory;
import com.ralvelor.appstore.store.model.factory.RequestHandlerRunnerFactory;
import com.ralvelor.appstore.store.model.requesthandler.RequestHandler;
import com.ralvelor.appstore.store.model.requesthandler.RequestHandlerRunner;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageHandler.class);

    private final RequestHandlerFactory requestHandlerFactory;

    private final RequestHandlerRunner requestHandlerRunner;
    private final CardIssuerRepository cardIssuerRepository;

    private final String cardIssuerNdefUrlToken;

    @Inject
    MessageHandler(RequestHandlerFactory requestHandlerFactory,
                   RequestHandlerRunnerFactory requestHandlerRunnerFactory,
                   CardIssuerRepository cardIssuerRepository,
                   @Assisted("cardIssuerNdefUrlToken") String cardIssuerNdefUrlToken) {
        this.requestHandlerFactory = requestHandlerFactory;
        // The runner is built once per MessageHandler with a back-reference to it, and every later
        // handle and close call uses this same instance.
        this.requestHandlerRunner = requestHandlerRunnerFactory.newInstance(this);

        this.cardIssuerRepository = cardIssuerRepository;

        this.cardIssuerNdefUrlToken = cardIssuerNdefUrlToken;
    }


    public RemoteMessageDto handle(RemoteMessageDto remoteMessageDto) {


        final RemoteMessageDto.TypeEnum remoteMessageDtoType = remoteMessageDto.getType();

        // A DesFire response creates no handler and looks up no issuer; it is passed to whichever
        // handler the runner is already running.
        if (remoteMessageDtoType == RemoteMessageDto.TypeEnum.DES_FIRE_RESPONSE) {

            if (requestHandlerRunner == null) {
                throw new IllegalStateException();
            }

            final DesFireResponseDto desFireResponseDto = remoteMessageDto.getDesFireResponse();
            this.requestHandlerRunner.handleDesFireResponse(desFireResponseDto);
        } else {

            // The lookup runs before the switch, so an unknown token throws
            // UnknownCardIssuerNdefUrlTokenException even for a message type that would reach the
            // default branch.
            final CardIssuer cardIssuer = retrieveCardIssuer(cardIssuerNdefUrlToken);
            final RequestHandler requestHandler;

            switch (remoteMessageDtoType) {
                case CARD_STATE_REQUEST:
                    // A request of this type without its payload returns an error reply with
                    // UNKNOWN_ERROR instead of throwing; the cast picks the newInstanceWithError
                    // overload for the matching response type.
                    if (!remoteMessageDto.hasCardStateRequest())
                        return RemoteMessageDto.newInstanceWithError((CardStateResponseDto) null,
                                StatusCodeDto.ErrorCodeEnum.UNKNOWN_ERROR);

                    requestHandler = this.requestHandlerFactory.newCardStateRequestHandler(this, cardIssuer);
                    break;

                case INSTALL_APPLICATION_REQUEST:
                    if (!remoteMessageDto.hasInstallApplicationRequest())
                        return RemoteMessageDto.newInstanceWithError((InstallApplicationResponseDto)null,
                                StatusCodeDto.ErrorCodeEnum.UNKNOWN_ERROR);

                    requestHandler = this.requestHandlerFactory.newInstallApplicationRequestHandler(this, cardIssuer);
                    break;

                default:
                    // Any type other than the two request types and the DesFire response ends here
                    // with an exception.
                    throw new IllegalArgumentException("Unhandled remote message: "  + remoteMessageDto);
            }

            // The handler is started on the runner before the message is delivered, so the runner
            // has a handler in place when handle passes it the request.
            this.requestHandlerRunner.run(requestHandler);

            this.requestHandlerRunner.handle(remoteMessageDto);
        }


        // Both branches meet here, so the reply comes from the runner, not from the handler or the
        // DesFire response directly.
        return this.requestHandlerRunner.receive();
    }

    public void close() {
        // Stops the shared runner, which ends whatever handler it is running.
        LOGGER.info("Close message handler");
        this.requestHandlerRunner.stop();
    }


    /**
     * Resolves the token through the repository and throws UnknownCardIssuerNdefUrlTokenException
     * when no issuer matches, so callers never get null.
     */
    private CardIssuer retrieveCardIssuer(String cardIssuerNdefUrlToken) {

        Optional<CardIssuer> optionalCardIssuer = this.cardIssuerRepository.getByNdefUrlToken(cardIssuerNdefUrlToken);
        if (optionalCardIssuer.isPresent())
            return optionalCardIssuer.get();
        else
            throw new UnknownCardIssuerNdefUrlTokenException(cardIssuerNdefUrlToken);

    }
}
