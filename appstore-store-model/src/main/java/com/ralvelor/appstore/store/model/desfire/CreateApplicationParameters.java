/*
 * Carries the inputs for creating an application: an int AID, both key-settings objects, an
 * optional ISO file ID and an optional DF name. Instances are made only through the nested
 * Builder, whose values the private constructor copies into final fields. Optional members are
 * checked with the has methods, and null means absent. The DF name is stored as a string and
 * turned into bytes through Utils each time getDfName is called.
 */
package com.ralvelor.appstore.store.model.desfire;

import com.ralvelor.appstore.common.util.Utils;

import java.util.Objects;

public class CreateApplicationParameters {

    private final int aid;
    private final KeySettingsOne keySettingsOne;
    private final KeySettingsTwo keySettingsTwo;
    private final byte[] isoFileId;
    private final String dfName;

    private CreateApplicationParameters(Builder builder) {
        aid = builder.aid;
        keySettingsOne = builder.keySettingsOne;
        keySettingsTwo = builder.keySettingsTwo;
        isoFileId = builder.isoFileId;
        dfName = builder.dfName;
    }

    public int getAid() {
        return aid;
    }

    public KeySettingsOne getKeySettingsOne() {
        return keySettingsOne;
    }

    public KeySettingsTwo getKeySettingsTwo() {
        return keySettingsTwo;
    }

    public byte[] getIsoFileId() {
        return isoFileId;
    }

    /**
     * A null file ID means none was set on the builder.
     */
    public boolean hasIsoFileId() {
        return !Objects.isNull(this.isoFileId);
    }

    /**
     * Returns null when no DF name was set; otherwise it converts the stored string on each call.
     */
    public byte[] getDfName() {
        if (!hasDfName()) {
            return null;
        }
        return Utils.getByteArray(this.dfName);
    }

    public boolean hasDfName() {
        return !Objects.isNull(this.dfName);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        // The file ID prints as hex with a 0x prefix, or as the word null when unset.
        return new StringBuilder()
                .append("CreateApplicationParameters{")
                .append("aid=")
                .append(aid)
                .append(", keySettingsOne=")
                .append(keySettingsOne)
                .append(", keySettingsTwo=")
                .append(keySettingsTwo)
                .append(", isoFileId='")
                .append((isoFileId == null) ? "null" : ("0x" + Utils.getHexString(isoFileId)))
                .append('\'')
                .append(", dfName='")
                .append(dfName)
                .append('\'')
                .append('}')
                .toString();
    }

    public static final class Builder {
        /**
         * Unset fields keep their defaults: aid 0, the rest null.
         */
        private int aid;
        private KeySettingsOne keySettingsOne;
        private KeySettingsTwo keySettingsTwo;
        private byte[] isoFileId;
        private String dfName;

        private Builder() {
        }

        public Builder aid(int val) {
            this.aid = val;
            return this;
        }

        public Builder keySettingsOne(KeySettingsOne val) {
            this.keySettingsOne = val;
            return this;
        }

        public Builder keySettingsTwo(KeySettingsTwo val) {
            this.keySettingsTwo = val;
            return this;
        }

        public Builder isoFileId(byte[] val) {
            this.isoFileId = val;
            return this;
        }

        public Builder dfName(String val) {
            this.dfName = val;
            return this;
        }

        /**
         * Performs no checks, so any field left unset reaches the instance as 0 or null.
         */
        public CreateApplicationParameters build() {
            return new CreateApplicationParameters(this);
        }
    }
}
