/*
 * Connects to the store's websocket and queues every binary frame the store sends. A request is
 * sent, then each DES_FIRE_COMMAND that comes back is passed to the card and the card's answer is
 * sent to the store. This repeats until a message of another type arrives, which is returned, or
 * until no frame comes within 30 seconds. Every request carries the same fixed UID. From the
 * command line, any version argument other than EV1 gives an EV2 card of 4096 bytes.
 */
package com.ralvelor.appstore.stubs;

import com.ralvelor.appstore.communication.dto.message.CardStateRequestDto;
import com.ralvelor.appstore.communication.dto.message.DesFireResponseDto;
import com.ralvelor.appstore.communication.dto.message.InstallApplicationRequestDto;
import com.ralvelor.appstore.communication.dto.message.Message;
import com.ralvelor.appstore.communication.dto.message.RemoteMessageDto;
import com.ralvelor.appstore.communication.protobuf.CommunicationProtocol.RemoteMessage;
import com.ralvelor.appstore.communication.protobuf.converter.DtoConverter;
import com.ralvelor.appstore.communication.protobuf.converter.ProtobufConverter;
import com.ralvelor.nfclib.sysinterfaces.IApduHandler;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.websocket.ContainerProvider;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

/**
 * Stand-in of the phone app: connects to the store's websocket for a card issuer's NDEF URL, sends
 * card-state and install requests, relays every DES_FIRE_COMMAND of the store to a card (the
 * simulated card when run from the command line) and hands back the store's reply.
 *
 * <pre>
 * java -jar stubs/phone-app/target/phone-app.jar ws://localhost:8080/store/cardissuers/TOKEN EV2 state install 12
 * </pre>
 *
 * The simulated card (EV1 or EV2, 4096 bytes) holds the default keys of the key store given by the
 * settings appstore.keystore.file and appstore.keystore.password.
 */
public class PhoneAppClient implements Closeable {

    private static final byte[] UID = { 4, 0x10, 0x20, 0x30, 0x40, 0x50, 0x60 };
    private static final long REPLY_TIMEOUT_IN_SECONDS = 30;

    private final IApduHandler card;
    private final Session session;
    private final BlockingQueue<ByteBuffer> frames = new LinkedBlockingQueue<>();

    public PhoneAppClient(URI storeUri, IApduHandler card) throws Exception {
        this.card = card;
        this.session = ContainerProvider.getWebSocketContainer().connectToServer(new Endpoint() {
            @Override
            public void onOpen(Session session, EndpointConfig config) {
                session.addMessageHandler(new MessageHandler.Whole<ByteBuffer>() {
                    @Override
                    public void onMessage(ByteBuffer frame) {
                        frames.add(frame);
                    }
                });
            }
        }, storeUri);
    }

    public RemoteMessageDto requestCardState() throws Exception {
        return request(CardStateRequestDto.newInstance(UID));
    }

    public RemoteMessageDto requestInstallation(long approvedApplicationId) throws Exception {
        return request(InstallApplicationRequestDto.newInstance(UID, approvedApplicationId));
    }

    /**
     * Sends the request, answers the store's card commands and returns its reply.
     */
    private RemoteMessageDto request(Message request) throws Exception {
        send(request);
        while (true) {
            final ByteBuffer frame = frames.poll(REPLY_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS);
            if (frame == null) {
                throw new IOException("no answer from the store");
            }
            final RemoteMessageDto message = DtoConverter.toDto(RemoteMessage.parseFrom(frame));
            if (message.getType() != RemoteMessageDto.TypeEnum.DES_FIRE_COMMAND) {
                return message;
            }
            send(DesFireResponseDto.newInstance(card.apduExchange(message.getDesFireCommand().getCommand())));
        }
    }

    private void send(Message message) throws IOException {
        session.getBasicRemote().sendBinary(ByteBuffer.wrap(ProtobufConverter.toProtobuf(message).toByteArray()));
    }

    @Override
    public void close() throws IOException {
        session.close();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: PhoneAppClient <store websocket URL> <EV1|EV2> (state | install <id>)...");
            System.exit(2);
        }
        final char[] password = System.getProperty("appstore.keystore.password", "appstore").toCharArray();
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream keyStoreFile = new FileInputStream(System.getProperty("appstore.keystore.file",
                "appstore-keys.p12"))) {
            keyStore.load(keyStoreFile, password);
        }
        final int majorVersion = "EV1".equals(args[1]) ? SimulatedDesFireCard.EV1_MAJOR_VERSION
                : SimulatedDesFireCard.EV2_MAJOR_VERSION;
        final SimulatedDesFireCard card = SimulatedDesFireCard.withKeysOf(keyStore, password, majorVersion, 4096);
        try (PhoneAppClient client = new PhoneAppClient(URI.create(args[0]), card)) {
            for (int i = 2; i < args.length; i++) {
                System.out.println("state".equals(args[i]) ? client.requestCardState()
                        : client.requestInstallation(Long.parseLong(args[++i])));
            }
        }
        System.exit(0);
    }
}
