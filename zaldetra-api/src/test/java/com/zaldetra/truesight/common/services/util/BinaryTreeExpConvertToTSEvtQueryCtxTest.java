/*
 * Builds search criteria trees from compact JSON and converts them to a TSEventQueryCtx by
 * in-order traversal. It then flattens the context's entries into a token string, so the brackets
 * and operator order can be compared as text. The two cases put the OR subtree first on the left,
 * then on the right of an AND.
 */
package com.zaldetra.truesight.common.services.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zaldetra.sas.domain.ws.ci.Expression;
import com.zaldetra.truesight.api.extended.event.TSEventQueryCtx;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class BinaryTreeExpConvertToTSEvtQueryCtxTest {

	/** Each OR and AND of a search criteria tree keeps its own meaning and its own operands. */
	@Test
	void criteriaTreeIsWrittenWithItsOwnOperatorsAndBrackets() throws Exception {
		assertEquals("( ( a OR b ) AND c )", tokens("{'groupingOperator':'AND','leftExpression':" + or("a", "b") + ",'rightExpression':" + leaf("c") + "}"));
		assertEquals("( c AND ( a OR b ) )", tokens("{'groupingOperator':'AND','leftExpression':" + leaf("c") + ",'rightExpression':" + or("a", "b") + "}"));
	}

	private static String leaf(String value) {
		return "{'identifier':'msg','operator':'EQUALS','value':'" + value + "'}";
	}

	private static String or(String left, String right) {
		return "{'groupingOperator':'OR','leftExpression':" + leaf(left) + ",'rightExpression':" + leaf(right) + "}";
	}

	/** The query context's clauses in order: brackets, bare connectives, and each match by its value. */
	private static String tokens(String json) throws Exception {
		// Single quotes in the test JSON become double quotes, and field visibility is opened so
		// that Jackson fills Expression's fields directly, with or without setters.
		Expression criteria = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, Visibility.ANY)
				.readValue(json.replace('\'', '"'), Expression.class);
		TSEventQueryCtx ctx = new TSEventQueryCtx();
		new BinaryTreeExpConvertToTSEvtQueryCtx(criteria).inorderTraverse(ctx, criteria);
		// A query entry is reduced to the word inside the escaped quotes of its "query" value.
		// Other entries become "(", ")" or the operator's name, so a, b, c under OR and AND read
		// as "( ( a OR b ) AND c )".
		return ctx.getQBList().stream().map(q -> q.isQB() ? q.getQb().toString().replaceAll("(?s).*\"query\" : \"\\\\\"(\\w+)\\\\\"\".*", "$1")
				: q.getOp() == TSEventQueryCtx.QBInfo.OPERATOR.OPEN_PARAN ? "(" : q.getOp() == TSEventQueryCtx.QBInfo.OPERATOR.CLOSE_PARAN ? ")" : q.getOp().name())
				.collect(Collectors.joining(" "));
	}
}
