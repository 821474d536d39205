/*
 * Bridges a request handler that talks to the card synchronously with a caller that only exchanges
 * messages. Three queues connect them: requests and card responses come in through handle and
 * handleDesFireResponse, and all outgoing messages leave through receive. stop interrupts
 * whichever blocking take the handler thread is in.
 */
package com.ralvelor.appstore.store.model.requesthandler;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.persist.UnitOfWork;
import com.ralvelor.appstore.communication.dto.message.DesFireCommandDto;
import com.ralvelor.appstore.communication.dto.message.DesFireResponseDto;
import com.ralvelor.appstore.communication.dto.message.RemoteMessageDto;
import com.ralvelor.appstore.communication.dto.message.StatusCodeDto;
import com.ralvelor.appstore.store.model.MessageHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs each request handler on a thread of its own, inside a unit of work. Every APDU of the
 * handler goes out as a DES_FIRE_COMMAND message, and the handler waits until the card's
 * DES_FIRE_RESPONSE comes in. receive() hands out the outgoing messages in order: the commands,
 * then the handler's reply.
 */
public class ThreadedRequestHandlerRunner implements RequestHandlerRunner {

    private static final Logger LOGGER = LoggerFactory.getLogger(ThreadedRequestHandlerRunner.class);

    private final UnitOfWork unitOfWork;
    /**
     * The handler thread takes only the first request, so each run serves one request.
     */
    private final BlockingQueue<RemoteMessageDto> requests = new LinkedBlockingQueue<>();
    /**
     * FIFO with no matching to commands, so each response must answer the command most recently
     * sent.
     */
    private final BlockingQueue<DesFireResponseDto> desFireResponses = new LinkedBlockingQueue<>();
    /**
     * Unbounded, so send never blocks; receive is its only reader.
     */
    private final BlockingQueue<RemoteMessageDto> outgoingMessages = new LinkedBlockingQueue<>();
    private Thread thread;

    @Inject
    ThreadedRequestHandlerRunner(UnitOfWork unitOfWork, @Assisted MessageHandler messageHandler) {
        this.unitOfWork = unitOfWork;
    }

    @Override
    public synchronized void run(RequestHandler requestHandler) {
        thread = new Thread(() -> runHandler(requestHandler), "request-handler");
        thread.setDaemon(true);
        thread.start();
    }

    private void runHandler(RequestHandler requestHandler) {
        final RemoteMessageDto reply;
        // Opened before waiting for the request, so the unit of work also spans that wait.
        unitOfWork.begin();
        try {
            reply = requestHandler.handle(this::apduExchange, requests.take());
        } catch (InterruptedException e) {
            LOGGER.info("request handler stopped before its request arrived");
            return;
        } catch (Exception e) {
            LOGGER.error("request handler failed", e);
            send(requestHandler.handleException(e));
            return;
        } finally {
            // Runs on all three paths, including an interrupt before the request arrived, and
            // before any reply is queued.
            unitOfWork.end();
        }
        send(reply);
    }

    /**
     * Runs on the handler thread: queues the command for receive, then blocks until
     * handleDesFireResponse supplies a response.
     */
    private byte[] apduExchange(byte[] apdu) {
        sendDesFireCommand(DesFireCommandDto.newInstance(apdu));
        try {
            return desFireResponses.take().getResponse();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that take cleared before converting to an unchecked
            // exception.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("stopped while waiting for the card's response", e);
        }
    }

    @Override
    public RemoteMessageDto receive() {
        try {
            return outgoingMessages.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while waiting for the next message", e);
        }
    }

    @Override
    public void send(RemoteMessageDto remoteMessageDto) {
        outgoingMessages.add(remoteMessageDto);
    }

    @Override
    public void sendDesFireCommand(DesFireCommandDto desFireCommandDto) {
        send(RemoteMessageDto.builder().type(RemoteMessageDto.TypeEnum.DES_FIRE_COMMAND)
                .statusCode(StatusCodeDto.newInstance(true, null)).desFireCommand(desFireCommandDto).build());
    }

    @Override
    public void handle(RemoteMessageDto remoteMessageDto) {
        requests.add(remoteMessageDto);
    }

    @Override
    public void handleDesFireResponse(DesFireResponseDto desFireResponseDto) {
        desFireResponses.add(desFireResponseDto);
    }

    @Override
    public synchronized void stop() {
        // A no-op before run; otherwise the interrupt wakes the thread from whichever take it is
        // blocked in.
        if (thread != null) {
            thread.interrupt();
        }
    }
}
