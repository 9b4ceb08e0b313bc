package com.zaldetra.truesight.api.dto.appcontext;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.id.IdentifierGenerator;

/**
 * Generates group ids of the form "TSx" where x is the next value of the hibernate_sequence.
 * A group that already has a group id keeps it.
 */
public class GroupIdGenerator implements IdentifierGenerator {

	@Override
	public Serializable generate(SessionImplementor session, Object obj) throws HibernateException {
		String prefix = "TS";
		Connection conn = session.connection();
		try {
			String groupId = ((Group)obj).getGroupId();
			
			// A non-empty id already on the group is kept, and no sequence value is consumed for
			// it.
			if(groupId != null && groupId.length() > 0) {
				return groupId;
			}
			
			try (PreparedStatement pstmt = conn.prepareStatement("select nextval ('hibernate_sequence') as groupId");
					ResultSet rs = pstmt.executeQuery()) {
				
				if(!rs.next()) {
					return null;
				}
				
				// For example, sequence value 42 gives "TS42".
				int id = rs.getInt("groupId");
				String tsGroupId = prefix+new Integer(id).toString();			
				return tsGroupId;
			}
		}catch(SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	

}
