/*
 * Adapts the card library's DESFire object to DesFireCard: the constructor wires the library to
 * the given ApduHandler and switches it to the native command set, and the methods then delegate
 * to that object. Keys are fetched through keyLoader only when a command needs them, and
 * getVersion derives the card type and storage size from the raw version frame.
 */
package com.ralvelor.appstore.store.model.desfire;

import com.ralvelor.appstore.common.util.Utils;
import com.ralvelor.appstore.entity.Card;
import com.ralvelor.appstore.entity.CardTypeEnum;
import com.ralvelor.appstore.entity.KeyReference;
import com.ralvelor.appstore.entity.KeyTypeEnum;
import com.ralvelor.nfclib.LibraryManager;
import com.ralvelor.nfclib.ProtocolDetails;
import com.ralvelor.nfclib.desfire.DESFireEV1;
import com.ralvelor.nfclib.desfire.DESFireFactory;
import com.ralvelor.nfclib.desfire.IDESFireEV1;
import com.ralvelor.nfclib.sysinterfaces.IApduHandler;
import com.ralvelor.nfclib.sysinterfaces.IReader;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * A DESFire card reached through the card library in native framing, authenticating with the keys
 * its card type needs: the PICC master key for EV1, the DAM authentication key for EV2.
 */
class NfcLibDesFireCard implements DesFireCard {

    /** Positions in the hardware version frame. */
    private static final int MAJOR_VERSION_INDEX = 3;
    private static final int STORAGE_SIZE_INDEX = 5;
    /**
     * Compared against the byte at MAJOR_VERSION_INDEX; any other value gives an empty card type.
     */
    private static final int EV1_MAJOR_VERSION = 0x01;
    private static final int EV2_MAJOR_VERSION = 0x12;

    private final Card card;
    /**
     * Its exceptions propagate out of authenticate and createDelegatedApplication unchanged, since
     * neither catches them.
     */
    private final Function<KeyReference, byte[]> keyLoader;
    private final IDESFireEV1 desFire;

    NfcLibDesFireCard(Card card, ApduHandler apduHandler, Function<KeyReference, byte[]> keyLoader) {
        this.card = card;
        this.keyLoader = keyLoader;
        final LibraryManager libraryManager = new LibraryManager();
        // Every APDU the library produces goes through this adapter to the supplied ApduHandler;
        // asking it for a reader throws, so library calls that need a reader object fail.
        libraryManager.setApduHandler(new IApduHandler() {
            @Override
            public byte[] apduExchange(byte[] apdu) {
                return apduHandler.apduExchange(apdu);
            }

            @Override
            public IReader getReader() {
                throw new UnsupportedOperationException();
            }
        });
        desFire = DESFireFactory.getInstance().getDESFire(libraryManager.getSupportModules(), new ProtocolDetails());
        // Set before any command is sent, so every exchange from this object uses native framing.
        desFire.setCommandSet(DESFireEV1.CommandSet.Native);
    }

    /**
     * In native framing the card's DESFire application is its PICC level.
     */
    @Override
    public void isoSelect() {
        selectPiccApplication();
    }

    /**
     * Native framing has no deselect command: selecting the PICC level or another application
     * leaves the current one.
     */
    @Override
    public void deSelectApp() {
        // nothing to send
    }

    @Override
    public void selectPiccApplication() {
        desFire.selectApplication(0);
    }

    @Override
    public void authenticate() {
        // Any card type other than EV1, including EV2, authenticates with the DAM authentication
        // key.
        final KeyReference keyReference = card.getCardType() == CardTypeEnum.EV1 ? card.getEv1MasterKeyRef()
                : card.getDamAuthKeyRef();
        // The key bytes are loaded again on each call, and the key's type decides the
        // authentication mode passed to the library.
        desFire.authenticate(keyReference.getKeyNo(), keyLoader.apply(keyReference),
                keyReference.getKeyType().getAuthType());
    }

    @Override
    public List<Integer> getApplicationIDs() {
        return desFire.getApplicationIDs();
    }

    @Override
    public void createApplication(CreateApplicationParameters parameters) {
        desFire.createApplication(parameters.getAid(), parameters.getKeySettingsOne().toBitMask(),
                parameters.getKeySettingsTwo().toBitMask(), parameters.getIsoFileId(), parameters.getDfName());
    }

    @Override
    public void createDelegatedApplication(CreateDelegatedApplicationsParameters parameters) {
        // Any key type other than AES, not only 2K3DES, yields the TWOK3DES setting.
        final KeySettingsTwo.ApplicationKeyTypeEnum keyType = parameters.getKeyType() == KeyTypeEnum.AES
                ? KeySettingsTwo.ApplicationKeyTypeEnum.AES : KeySettingsTwo.ApplicationKeyTypeEnum.TWOK3DES;
        final KeySettingsTwo keySettingsTwo = new KeySettingsTwo(parameters.getNumberOfKeys(), keyType, false);
        final String dfName = parameters.getDfName();
        // A null DF name is passed on as null rather than encoded; the DAM default key comes from
        // the parameters, while the encryption and MAC keys come from the card record.
        desFire.createDelegatedApplication(parameters.getAid(), parameters.getDamSlotNo(), parameters.getQuotaLimit(),
                parameters.getKeySettingsOne().toBitMask(), keySettingsTwo.toBitMask(), parameters.getIsoFileId(),
                dfName == null ? null : Utils.getByteArray(dfName),
                keyLoader.apply(parameters.getDamDefaultKeyReference()), keyLoader.apply(card.getDamEncKeyRef()),
                keyLoader.apply(card.getDamMacKeyRef()));
    }

    @Override
    public boolean isApplicationInstalled(int appNumber) {
        // Reads the full AID list from the card on each call; the int is boxed, so contains
        // compares by value.
        return getApplicationIDs().contains(appNumber);
    }

    @Override
    public GetVersionResponse getVersion() {
        final byte[] version = desFire.getVersion();
        // The low bit of the storage byte is dropped and the rest used as a power of two: 0x18
        // gives 24 >> 1 = 12 and 1 << 12 = 4096 bytes. A frame shorter than six bytes throws
        // ArrayIndexOutOfBoundsException here.
        final int storageSizeInBytes = 1 << ((version[STORAGE_SIZE_INDEX] & 0xFF) >> 1);
        final Optional<CardTypeEnum> cardType;
        switch (version[MAJOR_VERSION_INDEX]) {
            case EV1_MAJOR_VERSION:
                cardType = Optional.of(CardTypeEnum.EV1);
                break;
            case EV2_MAJOR_VERSION:
                cardType = Optional.of(CardTypeEnum.EV2);
                break;
            default:
                cardType = Optional.empty();
        }
        return GetVersionResponse.newInstance(storageSizeInBytes, cardType);
    }

    @Override
    public int getFreeMemInBytes() {
        return desFire.getFreeMem();
    }
}
