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
 * 
 * This Custom Sequence Generator provides incremental ID for Application
 * from the hibernate_sequence.
 *
 */
public class ApplicationIdGenerator implements IdentifierGenerator {
    
    /**
     * Takes the next value of hibernate_sequence and returns it as decimal text, e.g. 42 becomes
     * "42". It returns null when the query yields no row and throws HibernateException when the
     * query fails with SQLException.
     */
    @Override
    public Serializable generate(SessionImplementor session, Object obj) throws HibernateException {
        Connection conn = session.connection();
        
        // nextval moves the sequence forward on every call, so a value is taken even if the
        // insert that uses it never completes.
        try (PreparedStatement pstmt = conn.prepareStatement("select nextval ('hibernate_sequence') as id");
                ResultSet rs = pstmt.executeQuery()) {
            if(rs.next()) {
                int id = rs.getInt("id");
                return new Integer(id).toString();
            }
            
        } catch (SQLException e) {
            throw new HibernateException("Could not fetch next value of hibernate_sequence", e);
        }

     return null;
    }
}
