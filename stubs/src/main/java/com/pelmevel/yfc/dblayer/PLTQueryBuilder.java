// Stand-in for the platform: builds a where clause whose values are bound as parameters.
package com.pelmevel.yfc.dblayer;

import com.pelmevel.yfc.date.YTimestamp;

import java.util.ArrayList;
import java.util.List;

public class PLTQueryBuilder {
	private final StringBuilder oClause = new StringBuilder();
	private final List<Object> oParameters = new ArrayList<Object>();
	private String sOrderBy = "";

	public void append(String sText) {
		oClause.append(' ').append(sText);
	}

	public PLTQueryBuilder appendAND() {
		append("AND");
		return this;
	}

	public PLTQueryBuilder appendOR() {
		append("OR");
		return this;
	}

	public PLTQueryBuilder appendOpenParenthesis() {
		append("(");
		return this;
	}

	public PLTQueryBuilder appendCloseParenthesis() {
		append(")");
		return this;
	}

	public PLTQueryBuilder appendString(String sColumn, String sOperator, Object oValue) {
		append(sColumn + " " + sOperator + " ?");
		oParameters.add(oValue == null ? null : String.valueOf(oValue));
		return this;
	}

	public void appendYTimestamp(String sColumn, String sOperator, YTimestamp oValue) {
		append(sColumn + " " + sOperator + " ?");
		oParameters.add(oValue);
	}

	public void appendOrderBy(String sOrderBy) {
		this.sOrderBy = " ORDER BY " + sOrderBy;
	}

	public void appendQueryBuilder(Object oOther) {
		PLTQueryBuilder oBuilder = (PLTQueryBuilder) oOther;
		oClause.append(oBuilder.oClause);
		oParameters.addAll(oBuilder.oParameters);
	}

	String getWhereClause() {
		return oClause.toString().trim();
	}

	String getOrderBy() {
		return sOrderBy;
	}

	List<Object> getParameters() {
		return oParameters;
	}

	/**
	 * The clause with each value written in place of its parameter, for the log.
	 */
	public String getReadableWhereClause() {
		StringBuilder oReadable = new StringBuilder();
		int iParam = 0;
		for (char c : getWhereClause().toCharArray()) {
			if (c == '?') {
				oReadable.append('\'').append(oParameters.get(iParam++)).append('\'');
			} else {
				oReadable.append(c);
			}
		}
		return oReadable.append(sOrderBy).toString();
	}
}
