package com.zaldetra.truesight.api.dto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * One row per user, tenant, page and type; saving a second row with the same four values violates
 * UK_PAGEID_USERNAME_TENANTNAME. FORMAT is not part of that key.
 */
@Entity
@Table(name = "USER_PREFERENCE", uniqueConstraints = @UniqueConstraint( name = "UK_PAGEID_USERNAME_TENANTNAME",
																		columnNames = { "USER_NAME", "TENANT_NAME", "PAGE_ID", "TYPE"}))
public class UserPreference implements Serializable
{

        // IDENTITY means the database assigns the ID on insert, so it stays null until the entity
        // is persisted.
        @Id
        @GeneratedValue(strategy = GenerationType.IDENTITY)
        @Column(name = "PREFERENCEID", nullable = false)
        private Long      preferenceID;
        
        @Column(name = "USER_NAME", nullable = false, length=256)
	private String    user_name;
        
        @Column(name = "TENANT_NAME", nullable = false, length=256)
	private String    tenant_name;
        
	// No length is given, so the JPA default column length (255) applies to stored preference
	// text.
	@Column(name = "PREFERENCE", nullable = false)
	private String    preference;
        
	// Page IDs may be up to 1024 characters, longer than the other key columns.
	@Column(name = "PAGE_ID", nullable = false, length=1024)
	private String page_id;
        
	@Column(name = "FORMAT", nullable = false, length=32)
	private String    format;
        
        @Column(name = "TYPE", nullable = false, length=32)
	private String    type;

		/**
		 * @return the preferenceID
		 */
		public Long getPreferenceID() {
			return preferenceID;
		}
		/**
		 * @param ipreferenceID the preferenceID to set
		 */
		public void setPreferenceID(final Long ipreferenceID) 
		{
			this.preferenceID = ipreferenceID;
		}
		
		/**
		 * @return the tenant_name
		 */
		public String getTenant_name()
		{
			return tenant_name;
		}

		/**
		 * @param tenant_name the tenant_name to set
		 */
		public void setTenant_name(final String tenant_name)
		{
			this.tenant_name = tenant_name;
		}
	    /**
	     * @return the user_name
	     */
	    public String getUser_name() {
	        return user_name;
	    }
	    /**
	     * @param user_name the user_name to set
	     */
	    public void setUser_name(final String user_name) {
	        this.user_name = user_name;
	    }
	    /**
	     * @return the preference
	     */
	    public String getPreference() 
	    {
	        return preference;
	    }
	    /**
	     * @param preference the preference to set
	     */
	    public void setPreference(final String preference) 
	    {
	        this.preference = preference;
	    }
	    
	    /**
	     * @return the page_id
	     */
	    public String getPage_id() {
	        return page_id;
	    }
	    /**
	     * @param page_id the page_id to set
	     */
	    public void setPage_id(final String page_id) 
	    {
	        this.page_id = page_id;
	    }

		/**
		 * @return the format
		 */
		public String getFormat()
		{
			return format;
		}

		/**
		 * @param format the format to set
		 */
		public void setFormat(final String format)
		{
			this.format = format;
		}

	    /**
	     * @return the type
	     */
	    public String getType()
		{
			return type;
		}
	    /**
	     * @param type the type to set
	     */
	    public void setType(final String type)
		{
			this.type = type;
		}

	@Override
	public String toString()
	{
		// Starts with Object.toString (class name and hash), with no separator before
		// "preference:".
		return super.toString() + "preference:" + this.preference + ",prefID:" + this.preferenceID + ",pageid:" + this.page_id;
	}

}
