/*
 * Describes a card issuer's card for REST responses and input, and adds the store server host and
 * port along with an NDEF URL derived from the issuer's token. `newInstance` computes the URL and
 * fills a `Builder`, whose `build()` hands it to the private constructor. The fields are final, so
 * each instance is fixed once built. The no-arg constructor yields an instance whose every field
 * is null.
 */
package com.ralvelor.appstore.market.commons.rest.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ralvelor.appstore.commons.web.CommonWebConstants;
import com.ralvelor.appstore.entity.CardIssuer;
import com.ralvelor.appstore.entity.CardTypeEnum;
import com.ralvelor.appstore.market.commons.rest.dto.constraint.MandatoryIntegerInRange;
import com.ralvelor.appstore.market.commons.rest.json.Base64StringDeserializer;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;

public class CardIssuerCardDto {
    @Size(max = 128)
    @NotEmpty
    @NotNull
    private final String cardName;

    /**
     * Incoming JSON text is converted to bytes by `Base64StringDeserializer`; `toString` prints
     * only the array length.
     */
    @JsonDeserialize(using = Base64StringDeserializer.class)
    private final byte[] logo;

    /**
     * Ndef access token.
     */
    private final String ndefUrlToken;

    /**
     * Null whenever `ndefUrlToken` is null, and otherwise built by `newInstance` from the
     * deployment name and the token.
     */
    private final String ndefUrl;

    /**
     * Card type, physical or virtual.
     */
    private final CardTypeEnum cardType;

    /**
     * Host of store server.
     */
    private final String storeServerName;

    /**
     * Port of store server.
     */
    private final Integer storeServerPort;

    /**
     * Size of available space for the Card Issuer (in bytes).
     */
    @MandatoryIntegerInRange(min = 128, max = 0x2000)
    private final Integer availableCardSpaceInBytes;

    /**
     * Copies the builder's values by reference, so a logo array is shared, not cloned.
     */
    private CardIssuerCardDto(Builder builder) {
        cardName = builder.cardName;
        logo = builder.logo;
        ndefUrlToken = builder.ndefUrlToken;
        ndefUrl = builder.ndefUrl;
        cardType = builder.cardType;
        availableCardSpaceInBytes = builder.availableCardSpaceInBytes;
        storeServerName = builder.storeServerName;
        storeServerPort = builder.storeServerPort;
    }

    /**
     * Delegates to an empty builder, so every field, including `cardName`, is null and fails the
     * `cardName` constraints if validated.
     */
    CardIssuerCardDto() {
        this(builder());
    }

    /**
     * The card issuer must be non-null. The store server name and port are passed through
     * unchanged, and the deployment name is used only when a token exists.
     */
    public static CardIssuerCardDto newInstance(final CardIssuer cardIssuer, final String storeDeploymentName,
            final String storeServerName, final Integer storeServerPort) {
        // the NDEF URL is only available when the card issuer has an NDEF URL token
        final String ndefUrlToken = cardIssuer.getNdefUrlToken();
        final String ndefUrl;
        if (ndefUrlToken == null) {
            ndefUrl = null;
        } else {
            // replace binds to the URI before concatenation, so the token is inserted verbatim and
            // not URL-encoded. With deployment "store" and token "abc", the result is
            // "/store/cardissuers/abc". A null deployment name yields "/null/cardissuers/abc".
            ndefUrl = "/" + storeDeploymentName + CommonWebConstants.STORE_WS_SERVER_URI
                    .replace(CommonWebConstants.STORE_WS_SERVER_PATH_PARAM_CARD_ISSUER_NDEF_URL_TOKEN, ndefUrlToken);
        }

        // `storeDeploymentName` is not stored; it appears only inside `ndefUrl`.
        return builder()
                .cardName(cardIssuer.getCardName())
                .logo(cardIssuer.getLogo())
                // fill NDEF URL fields
                .ndefUrlToken(ndefUrlToken)
                .ndefUrl(ndefUrl)
                // fill stuff from remaining card issuer data
                .cardType(cardIssuer.getCardType())
                .availableCardSpaceInBytes(cardIssuer.getAvailableCardSpaceInBytes())
                // fill stuff from store server
                .storeServerName(storeServerName)
                .storeServerPort(storeServerPort)
                .build();
    }

    public String getCardName() {
        return cardName;
    }

    public byte[] getLogo() {
        return logo;
    }

    public String getNdefUrlToken() {
        return ndefUrlToken;
    }

    public String getNdefUrl() {
        return ndefUrl;
    }

    public CardTypeEnum getCardType() {
        return cardType;
    }

    /**
     * A null card type means none was set; callers can test this instead of comparing the getter's
     * result with null.
     */
    public boolean hasCardType() {
        return cardType != null;
    }

    public Integer getAvailableCardSpaceInBytes() {
        return availableCardSpaceInBytes;
    }

    /**
     * Lets callers tell an unset space value apart from a set one without unboxing a null
     * `Integer`.
     */
    public boolean isAvailableCardSpaceSet() {
        return availableCardSpaceInBytes != null;
    }

    public String getStoreServerName() {
        return storeServerName;
    }

    public Integer getStoreServerPort() {
        return storeServerPort;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        // Replaces the raw bytes with their count; for example, a 2048-byte logo prints as "<2048
        // bytes>".
        final String logoString;
        if (logo == null) {
            logoString = "null";
        } else {
            logoString = "<" + logo.length + " bytes>";
        }
        return new StringBuilder().append("CardIssuerCardDto{")
                .append("cardName='")
                .append(cardName)
                .append('\'')
                .append(", cardType=")
                .append(cardType)
                .append(", logo=")
                .append(logoString)
                .append(", ndefUrlToken=")
                .append(ndefUrlToken)
                .append(", ndefUrl=")
                .append(ndefUrl)
                .append(", availableCardSpaceInBytes=")
                .append(availableCardSpaceInBytes)
                .append(", storeServerName=")
                .append(storeServerName)
                .append(", storeServerPort=")
                .append(storeServerPort)
                .append('}')
                .toString();
    }

    /**
     * Package-private, so code outside this package can reach it only through the public static
     * `builder()`.
     */
    static final class Builder {
        private String cardName;
        private byte[] logo;
        private String ndefUrlToken;
        private String ndefUrl;
        private CardTypeEnum cardType;
        private Integer availableCardSpaceInBytes;
        private String storeServerName;
        private Integer storeServerPort;

        private Builder() {
        }

        public Builder cardName(String val) {
            cardName = val;
            return this;
        }

        public Builder logo(byte[] val) {
            logo = val;
            return this;
        }

        public Builder ndefUrlToken(String val) {
            ndefUrlToken = val;
            return this;
        }

        public Builder ndefUrl(String val) {
            ndefUrl = val;
            return this;
        }

        public Builder cardType(CardTypeEnum val) {
            cardType = val;
            return this;
        }

        public Builder availableCardSpaceInBytes(Integer val) {
            availableCardSpaceInBytes = val;
            return this;
        }

        public Builder storeServerName(String val) {
            storeServerName = val;
            return this;
        }

        public Builder storeServerPort(Integer val) {
            storeServerPort = val;
            return this;
        }

        /**
         * Performs no checks of its own; constraints such as the 128-to-0x2000 (8192) space range
         * apply only when the DTO is validated.
         */
        public CardIssuerCardDto build() {
            return new CardIssuerCardDto(this);
        }
    }
}
