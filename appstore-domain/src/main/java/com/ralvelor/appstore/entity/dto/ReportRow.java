/*
 * One line of an installation report, linking an issuer's card to an application and its provider,
 * with an installation count. The Builder is the normal way to create rows. A private no-argument
 * constructor lets a deserializer create empty rows and fill the fields, which is why the fields
 * are not final. Rows expose only getters, so after construction only reflective access can change
 * them.
 */
package com.ralvelor.appstore.entity.dto;

public class ReportRow {
    private String cardIssuerCompany;
    private String cardName;
    private String applicationProviderName;
    private String applicationName;
    /**
     * Primitive int, so an unset count reads as 0 rather than null, unlike the Long counts in the
     * other DTOs.
     */
    private int numberOfInstallations;

    // Needed by Jackson
    private ReportRow() {
    }

    /**
     * Copies each builder value once; reusing the builder afterwards does not alter this row.
     */
    private ReportRow(Builder builder) {
        cardIssuerCompany = builder.cardIssuerCompany;
        cardName = builder.cardName;
        applicationProviderName = builder.applicationProviderName;
        applicationName = builder.applicationName;
        numberOfInstallations = builder.numberOfInstallations;
    }

    public String getCardIssuerCompany() {
        return cardIssuerCompany;
    }

    public String getCardName() {
        return cardName;
    }

    public String getApplicationProviderName() {
        return applicationProviderName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public int getNumberOfInstallations() {
        return numberOfInstallations;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ReportRow{");
        sb.append("cardIssuerCompany='").append(cardIssuerCompany).append('\'');
        sb.append(", cardName='").append(cardName).append('\'');
        sb.append(", applicationProviderName='").append(applicationProviderName).append('\'');
        sb.append(", applicationName='").append(applicationName).append('\'');
        sb.append(", numberOfInstallations=").append(numberOfInstallations);
        sb.append('}');
        return sb.toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * All string fields default to null and the count to 0 if their setters are never called.
     */
    public static final class Builder {
        private String cardIssuerCompany;
        private String cardName;
        private String applicationProviderName;
        private String applicationName;
        private int numberOfInstallations;

        private Builder() {
        }

        public Builder cardIssuerCompany(String val) {
            cardIssuerCompany = val;
            return this;
        }

        public Builder cardName(String val) {
            cardName = val;
            return this;
        }

        public Builder applicationProviderName(String val) {
            applicationProviderName = val;
            return this;
        }

        public Builder applicationName(String val) {
            applicationName = val;
            return this;
        }

        public Builder numberOfInstallations(int val) {
            numberOfInstallations = val;
            return this;
        }

        /**
         * Creates a new row from the current builder values; build can be called repeatedly to
         * produce separate rows.
         */
        public ReportRow build() {
            return new ReportRow(this);
        }
    }
}
