package com.ralvelor.nfclib;

import com.ralvelor.nfclib.sysinterfaces.IApduHandler;

/**
 * Stand-in of the card library: holds the modules the library works through, here only the APDU
 * handler.
 */
public class LibraryManager {

    private IApduHandler apduHandler;

    public void setApduHandler(IApduHandler apduHandler) {
        this.apduHandler = apduHandler;
    }

    public IApduHandler getSupportModules() {
        return apduHandler;
    }
}
