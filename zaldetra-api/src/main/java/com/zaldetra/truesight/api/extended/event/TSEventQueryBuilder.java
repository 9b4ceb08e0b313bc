/*
 * Turns a flat list of QBInfo tokens into one nested Elasticsearch bool query. Each token is
 * either a query with an operator or a bare operator or parenthesis. buildQuery resets a cursor
 * and starts a recursive walk that consumes one token per call. An opening parenthesis starts a
 * nested bool that is built until its close, and a bare operator decides how the next query merges
 * with everything built so far. The cursor and list are instance state shared by the whole
 * recursion, so one instance builds one query at a time.
 */
package com.zaldetra.truesight.api.extended.event;

import java.util.List;

import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

import com.zaldetra.truesight.api.extended.event.TSEventQueryCtx.QBInfo;

public class TSEventQueryBuilder {

	private List<QBInfo> QBList = null;
	/**
	 * Cursor into QBList. Recursion depth grows by one per token.
	 */
	private int index = 0;

	public TSEventQueryBuilder() {

	}

	public QueryBuilder buildQuery(List<QBInfo> QBList) {
		index = 0;
		this.QBList = QBList;
		QueryBuilder qb = QueryBuilders.boolQuery();
		qb = buildQueryRec(qb, null);
		return qb;
	}

	// Walks QBList from the current index; parenthesised groups are built into their own bool query.
	private QueryBuilder buildQueryRec(QueryBuilder qb, QBInfo.OPERATOR prevopr) {
		QueryBuilder rqb = null;
		if (index < QBList.size()) {
			QBInfo qbi = QBList.get(index);
			if (qbi.isQB()) {
				// With no pending operator, a query is attached to the current bool by its own
				// operator: must for AND, should for OR, must_not for NOT.
				if (prevopr == null) {
					addToTrg(qbi.getQb(), qb, qbi.getOp());
				} else {
					QueryBuilder tempQb = getQueryBuilderMatchingCond(qbi);
					// With a pending operator, the query is wrapped in its own bool and a new bool
					// joins the earlier result with it. For example, [A(AND), OR, B(AND)] gives
					// should[bool(must A), bool(must B)].
					qb = addToTrgCreNew(tempQb, qb, prevopr);
				}
			} else if (qbi.getOp() == QBInfo.OPERATOR.OPEN_PARAN) {
				rqb = QueryBuilders.boolQuery();
				index++;
				rqb = buildQueryRec(rqb, null);
				if (prevopr == null) {
					addToTrg(rqb, qb, QBInfo.OPERATOR.AND);
				} else {
					qb = addToTrgCreNew(rqb, qb, prevopr);
				}
			} else if (qbi.getOp() == QBInfo.OPERATOR.CLOSE_PARAN) {
				// Returns without advancing the cursor. The caller that opened the group steps
				// past this token through the final else branch.
				return qb;
			}

			if (qbi.getOp() == QBInfo.OPERATOR.AND || qbi.getOp() == QBInfo.OPERATOR.OR || qbi.getOp() == QBInfo.OPERATOR.NOT) {
				if (qbi.isQB()) {
					index++;
					qb = buildQueryRec(qb, null);
				} else {
					index++;
					qb = buildQueryRec(qb, qbi.getOp());
				}

			} else {
				index++;
				qb = buildQueryRec(qb, null);
			}
		}
		return qb;
	}

	private QueryBuilder getQueryBuilderMatchingCond(QBInfo qbi)
	{
		return getQueryBuilderMatchingCond(qbi.getQb(),qbi.getOp());
	}
	private QueryBuilder getQueryBuilderMatchingCond(QueryBuilder bqb, QBInfo.OPERATOR opr)
	{
		QueryBuilder qb = null;
		if(QBInfo.OPERATOR.AND == opr)
		{
			qb = QueryBuilders.boolQuery().must(bqb);
		}
		else if(QBInfo.OPERATOR.OR == opr)
		{
			qb = new BoolQueryBuilder().should(bqb);
		}
		else if(QBInfo.OPERATOR.NOT == opr)
		{
			qb = new BoolQueryBuilder().mustNot(bqb);
		}
		return qb;
	}
	private void addToTrg(QueryBuilder src, QueryBuilder trg, QBInfo.OPERATOR opr) {
		if (opr == QBInfo.OPERATOR.AND) {
			((BoolQueryBuilder) trg).must(src);
		} else if (opr == QBInfo.OPERATOR.OR) {
			((BoolQueryBuilder) trg).should(src);
		} else if (opr == QBInfo.OPERATOR.NOT) {
			((BoolQueryBuilder) trg).mustNot(src);
		}

	}

	/**
	 * NOT keeps the earlier result as must and puts the new part under must_not.
	 */
	private QueryBuilder addToTrgCreNew(QueryBuilder src, QueryBuilder trg, QBInfo.OPERATOR opr) {
		QueryBuilder qb = QueryBuilders.boolQuery();
		if (opr == QBInfo.OPERATOR.AND) {
			((BoolQueryBuilder) qb).must(trg).must(src);
		} else if (opr == QBInfo.OPERATOR.OR) {
			((BoolQueryBuilder) qb).should(trg).should(src);
		} else if (opr == QBInfo.OPERATOR.NOT) {
			((BoolQueryBuilder) qb).must(trg).mustNot(src);

		}
		return qb;
	}

}
