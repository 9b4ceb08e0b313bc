/*
 * Checks that StringJsonUserType writes a TSSerializableJsonObject to a statement as its JSON
 * text, then reads it back into an object that its equals accepts. Two JDK dynamic proxies play
 * the JDBC statement and the result set, and they share a one-slot array that acts as the table
 * column.
 */
package com.zaldetra.truesight.api.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class StringJsonUserTypeTest {

	/** A dashboard's JSON goes into its text column and comes back equal, so it is not re-saved. */
	@Test
	void jsonIsStoredAsTextAndReadBackEqual() throws Exception {
		StringJsonUserType type = new StringJsonUserType();
		TSSerializableJsonObject config = new TSSerializableJsonObject("{\"rows\":[{\"columns\":[]}]}");
		Object[] column = new Object[1];
		// Every call on this proxy stores its second argument, so after nullSafeSet the slot holds
		// the last value given to any statement method.
		PreparedStatement insert = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PreparedStatement.class }, (proxy, method, args) -> column[0] = args[1]);
		// Every call on this proxy returns the slot, whatever method or column name is asked for,
		// so nullSafeGet reads back exactly what was set.
		ResultSet select = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ResultSet.class }, (proxy, method, args) -> column[0]);

		type.nullSafeSet(insert, config, 1, null);
		Object read = type.nullSafeGet(select, new String[] { "config_json" }, null, null);

		assertEquals("{\"rows\":[{\"columns\":[]}]}", column[0]);
		assertTrue(type.equals(config, read));
		assertEquals(0, ((TSSerializableJsonObject) read).getJsonObject().getJSONArray("rows").getJSONObject(0)
				.getJSONArray("columns").length());
	}
}
