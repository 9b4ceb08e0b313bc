/*
 * Hibernate PostgreSQL 9 dialect that maps JDBC Types.OTHER columns to the Hibernate type
 * StringJsonUserType.
 */
package com.zaldetra.truesight.api.dto;

import java.sql.Types;

import org.hibernate.dialect.PostgreSQL9Dialect;

public class JsonPostgreSQLDialect extends PostgreSQL9Dialect {

	public JsonPostgreSQLDialect() {
		super();
		registerHibernateType(Types.OTHER, "StringJsonUserType");
	}
}
