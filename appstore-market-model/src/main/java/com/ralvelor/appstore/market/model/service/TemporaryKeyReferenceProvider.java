/*
 * Looks up five default key references in the key reference repository by fixed ids 1 to 5. Each
 * public getter passes its constant to one private lookup. A missing row counts as a setup error:
 * the repository's not-found exception is rethrown as an IllegalStateException that names the id.
 */
package com.ralvelor.appstore.market.model.service;

import com.google.inject.Inject;
import com.ralvelor.appstore.commons.web.exception.EntityNotFoundInRepoException;
import com.ralvelor.appstore.entity.KeyReference;
import com.ralvelor.appstore.repository.KeyReferenceRepository;

/**
 * Provides {@link KeyReference} of default keys that are looked up by fixed ids.
 */
public class TemporaryKeyReferenceProvider {

    /**
     * These ids are fixed repository row keys. Each getter expects a row with its id to exist
     * already, and changing a value points that getter at another row.
     */
    private static final long DEFAULT_EV1_MASTER_KEY_REF_ID = 1;
    private static final long DEFAULT_DAM_AUTH_KEY_REF_ID = 2;
    private static final long DEFAULT_DAM_MAC_KEY_REF_ID = 3;
    private static final long DEFAULT_DAM_ENC_KEY_REF_ID = 4;
    private static final long DEFAULT_APPLICATION_MASTER_KEY_REF_ID = 5;

    private final KeyReferenceRepository keyReferenceRepository;

    @Inject
    public TemporaryKeyReferenceProvider(KeyReferenceRepository keyReferenceRepository){
        this.keyReferenceRepository = keyReferenceRepository;
    }

    public KeyReference getDefaultEv1MasterKeyRef() {
        return getKeyById(DEFAULT_EV1_MASTER_KEY_REF_ID);
    }

    public KeyReference getDefaultDamAuthKeyRef() {
        return getKeyById(DEFAULT_DAM_AUTH_KEY_REF_ID);
    }

    public KeyReference getDefaultDamEncKeyRef() {
        return getKeyById(DEFAULT_DAM_ENC_KEY_REF_ID);
    }

    public KeyReference getDefaultDamMacKeyRef() {
        return getKeyById(DEFAULT_DAM_MAC_KEY_REF_ID);
    }

    public KeyReference getDefaultApplicationMasterKeyRef() {
        return getKeyById(DEFAULT_APPLICATION_MASTER_KEY_REF_ID);
    }

    /**
     * Catches the repository's not-found exception and rethrows it as IllegalStateException,
     * keeping it as the cause. Callers of every getter therefore see one exception type, and its
     * message carries the missing id.
     */
    private KeyReference getKeyById(long id){
        try {
            return keyReferenceRepository.getById(id);
        } catch (EntityNotFoundInRepoException e) {
            throw new IllegalStateException("key reference with id " + id+ " not found", e);
        }
    }
}
