package com.zaldetra.truesight.api.dto;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.checkerframework.checker.nullness.qual.Nullable;
import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.usertype.UserType;
import org.json.JSONException;

/**
 * Maps a TSSerializableJsonObject to a column holding its JSON text. The column is declared text;
 * the value is bound untyped, so a json column takes it as well. Two values are the same when
 * their texts are.
 */
public class StringJsonUserType implements UserType {

	@Override
	public int[] sqlTypes() {
		return new int[] { Types.VARCHAR };
	}

	@Override
	public Class<TSSerializableJsonObject> returnedClass() {
		return TSSerializableJsonObject.class;
	}

	@Override
	public boolean equals(Object x, Object y) {
		return x == y || (x != null && y != null && x.toString().equals(y.toString()));
	}

	@Override
	public int hashCode(Object x) {
		return x.toString().hashCode();
	}

	@Override
	public @Nullable Object nullSafeGet(ResultSet rs, String[] names, SessionImplementor session, Object owner)
			throws SQLException {
		return fromText(rs.getString(names[0]));
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SessionImplementor session)
			throws SQLException {
		if (value == null) {
			st.setNull(index, Types.OTHER);
		} else {
			st.setObject(index, value.toString(), Types.OTHER);
		}
	}

	@Override
	public @Nullable Object deepCopy(Object value) {
		return value == null ? null : fromText(value.toString());
	}

	@Override
	public boolean isMutable() {
		return true;
	}

	@Override
	public @Nullable Serializable disassemble(Object value) {
		return value == null ? null : value.toString();
	}

	@Override
	public @Nullable Object assemble(Serializable cached, Object owner) {
		return fromText((String) cached);
	}

	@Override
	public @Nullable Object replace(Object original, Object target, Object owner) {
		return deepCopy(original);
	}

	/**
	 * An empty text, which is how an unparsable object prints, reads as no value.
	 */
	private static @Nullable TSSerializableJsonObject fromText(@Nullable String text) {
		if (text == null || text.isEmpty()) {
			return null;
		}
		try {
			return new TSSerializableJsonObject(text);
		} catch (JSONException e) {
			throw new HibernateException("Not a JSON object: " + text, e);
		}
	}
}
