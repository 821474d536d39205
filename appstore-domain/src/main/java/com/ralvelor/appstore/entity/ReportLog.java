/*
 * A persistent log entry for one sent report, recording the receiver's id, the send timestamp, the
 * report's month and year, and its type. Both constructors are private, so callers build entries
 * only through the Builder, while the provider instantiates through the no-argument constructor by
 * reflection. The builder takes month and year together as a YearMonth and splits them into two
 * integer columns. Equality and hashing use only the receiver and timestamp.
 */
package com.ralvelor.appstore.entity;

import java.time.YearMonth;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.TableGenerator;

@javax.persistence.Entity
public class ReportLog implements Entity {

    private Long id;

    /**
     * A plain long column rather than a relation, so this mapping declares no link to another
     * entity.
     */
    private long receiver_id;

    private long sentTimestamp;

    /**
     * Month of generating report.
     */
    private int reportMonth;

    /**
     * Year of generating report.
     */
    private int reportYear;

    private ReportTypeEnum type;

    private ReportLog() {
        // for hibernate
    }

    /**
     * The id is copied directly and is normally null, so the shared table generator assigns it on
     * persist.
     */
    private ReportLog(Builder builder) {
        id = builder.id;
        setReceiver_id(builder.receiver_id);
        setSentTimestamp(builder.sentTimestamp);
        setReportMonth(builder.reportMonth);
        setReportYear(builder.reportYear);
        setType(builder.type);
    }

    /**
     * Draws ids from the SEQUENCE_STORE table generator in blocks of 50.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "SEQUENCE_STORE")
    @TableGenerator(name = "SEQUENCE_STORE", allocationSize = 50)
    public Long getId() {
        return id;
    }

    void setId(Long id) {
        this.id = id;
    }

    @Column
    public long getReceiver_id() {
        return receiver_id;
    }

    void setReceiver_id(long receiver_id) {
        this.receiver_id = receiver_id;
    }

    @Column
    public long getSentTimestamp() {
        return sentTimestamp;
    }

    void setSentTimestamp(long sentTimestamp) {
        this.sentTimestamp = sentTimestamp;
    }

    @Column
    public int getReportMonth() {
        return reportMonth;
    }

    void setReportMonth(int reportMonth) {
        this.reportMonth = reportMonth;
    }

    @Column
    public int getReportYear() {
        return reportYear;
    }

    void setReportYear(int reportYear) {
        this.reportYear = reportYear;
    }

    /**
     * Stored by constant name, so renaming a ReportTypeEnum constant leaves existing rows that no
     * longer map.
     */
    @Enumerated(EnumType.STRING)
    public ReportTypeEnum getType() {
        return type;
    }

    void setType(ReportTypeEnum type) {
        this.type = type;
    }

    /**
     * Type, month and year are ignored, so two reports of different types sent to the same
     * receiver with the same timestamp compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ReportLog reportLog = (ReportLog) o;
        return Objects.equals(getReceiver_id(), reportLog.getReceiver_id()) &&
                Objects.equals(getSentTimestamp(), reportLog.getSentTimestamp());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getReceiver_id(), getSentTimestamp());
    }


    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "ReportLog{" +
                "receiver_id=" + receiver_id +
                ", sentTimestamp=" + sentTimestamp +
                ", reportMonth=" + reportMonth +
                ", reportYear=" + reportYear +
                ", type=" + type +
                '}';
    }

    /**
     * Unset fields default to null or zero; month and year can only be set together through
     * reportYearMonth.
     */
    public static final class Builder {
        private Long id;
        private long receiver_id;
        private long sentTimestamp;
        private int reportMonth;
        private int reportYear;
        private ReportTypeEnum type;

        private Builder() {
        }

        public Builder id(Long val) {
            id = val;
            return this;
        }

        public Builder receiver_id(long val) {
            receiver_id = val;
            return this;
        }

        public Builder sentTimestamp(long val) {
            sentTimestamp = val;
            return this;
        }

        /**
         * Splits one value into both columns: a YearMonth for March gives reportMonth 3 and
         * reportYear equal to its year, and a null argument throws NullPointerException.
         */
        public Builder reportYearMonth(YearMonth val) {
            reportYear = val.getYear();
            reportMonth = val.getMonthValue();
            return this;
        }

        public Builder type(ReportTypeEnum val) {
            type = val;
            return this;
        }

        public ReportLog build() {
            return new ReportLog(this);
        }
    }
}
