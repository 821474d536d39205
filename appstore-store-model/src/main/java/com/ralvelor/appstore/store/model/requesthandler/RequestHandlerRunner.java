/*
 * Contract for a runner that drives a RequestHandler over a message channel: it receives and sends
 * remote messages, forwards DesFire commands, accepts DesFire responses, and can be stopped.
 */
package com.ralvelor.appstore.store.model.requesthandler;

import com.ralvelor.appstore.communication.dto.message.DesFireCommandDto;
import com.ralvelor.appstore.communication.dto.message.DesFireResponseDto;
import com.ralvelor.appstore.communication.dto.message.RemoteMessageDto;

public interface RequestHandlerRunner {

    void run(RequestHandler requestHandler);

    RemoteMessageDto receive();

    void send(RemoteMessageDto remoteMessageDto);

    void sendDesFireCommand(DesFireCommandDto desFireCommandDto);

    void handle(RemoteMessageDto remoteMessageDto);

    void handleDesFireResponse(DesFireResponseDto desFireResponseDto);

    void stop();
}
