/*
 * Checks whether a matching report log exists. The base query selects the constant 1 with
 * DISTINCT, so any match yields a single row and no match yields none. Filters for type, report
 * year and month, and receiver are added by chaining.
 */
package com.ralvelor.appstore.query;

import com.ralvelor.appstore.entity.ReportTypeEnum;

import java.time.YearMonth;

import javax.persistence.EntityManager;

public class ReportLogQuery extends AbstractDomainQuery<Integer> implements DomainQuery<Integer> {
	private static final String BASE_QUERY = "SELECT DISTINCT 1 FROM ReportLog";
	
	private ReportLogQuery(EntityManager entityManager) {
		super(Integer.class, entityManager, "rl", BASE_QUERY);
	}
	
	public static ReportLogQuery newInstance(EntityManager entityManager) {
		return new ReportLogQuery(entityManager);
	}

	public ReportLogQuery ofType(ReportTypeEnum reportType) {
		this.addCondition("type=:type", "type", reportType);
		return this;
	}
	
	public ReportLogQuery withYearMonth(YearMonth yearMonth) {
		this.addCondition("reportYear=:year", "year", yearMonth.getYear());
		// getMonthValue gives the month as a number from 1 to 12.
		this.addCondition("reportMonth=:month", "month", yearMonth.getMonthValue());
		return this;
	}
	
	public ReportLogQuery withReceiverId(long id) {
		this.addCondition("receiver_id=:receiverId", "receiverId", id);
		return this;
	}
}
