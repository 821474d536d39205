package com.ralvelor.nfclib;

/**
 * Stand-in of the card library: protocol details of a card connection. The stand-in needs none.
 */
public class ProtocolDetails {
}
