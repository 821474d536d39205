package com.ralvelor.nfclib.sysinterfaces;

import java.io.IOException;

/**
 * Stand-in of the card library: the channel through which the library talks to a card.
 */
public interface IApduHandler {

    byte[] apduExchange(byte[] apdu) throws IOException;

    IReader getReader();
}
