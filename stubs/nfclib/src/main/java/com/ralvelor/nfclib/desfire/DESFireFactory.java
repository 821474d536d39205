package com.ralvelor.nfclib.desfire;

import com.ralvelor.nfclib.ProtocolDetails;
import com.ralvelor.nfclib.sysinterfaces.IApduHandler;

/**
 * Stand-in of the card library: creates DESFire cards that talk through an APDU handler.
 */
public final class DESFireFactory {

    private static final DESFireFactory INSTANCE = new DESFireFactory();

    private DESFireFactory() {
    }

    public static DESFireFactory getInstance() {
        return INSTANCE;
    }

    public IDESFireEV1 getDESFire(IApduHandler apduHandler, ProtocolDetails protocolDetails) {
        return new DESFireEV1(apduHandler);
    }
}
