package com.ralvelor.nfclib.sysinterfaces;

/**
 * Stand-in of the card library: a card reader. No member of it is used.
 */
public interface IReader {
}
