// Stand-in for LitePal's ClusterQuery (org.litepal.crud.ClusterQuery): the chained query that
// DataSupport.where(...) and DataSupport.order(...) return, with the order(...) and find(Class)
// the app calls.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

	/** [0] the where clause with "?" placeholders, then its arguments; null for all rows. */
	String[] mConditions;

	/** The ORDER BY text, e.g. "id desc"; null for none. */
	String mOrderBy;

	ClusterQuery() {
	}

	public ClusterQuery order(String column) {
		mOrderBy = column;
		return this;
	}

	/**
	 * The matching rows as new instances of modelClass, their fields filled from the columns.
	 */
	public <T> List<T> find(Class<T> modelClass) {
		return DataSupport.query(modelClass, mConditions, mOrderBy);
	}
}
