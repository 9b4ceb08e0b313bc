/*
 * JPA entity for one PCADBCONFIGURATION row, the setting that EventFilterProperties.load() reads:
 * the embedded PCADBPrimary key holds category and name, and VALUE holds text of up to 256
 * characters or null.
 */
package com.zaldetra.truesight.api.dto.pca;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name = "PCADBCONFIGURATION",
uniqueConstraints=@UniqueConstraint(name = "UK_PR_CATEGORY_NAME", columnNames={"CATEGORY", "NAME"})
)

public class PCADBConfiguration implements Serializable {	
	
	private static final long serialVersionUID = 1L;
	
	@EmbeddedId
	private PCADBPrimary pcaP;
    
    @Column(name = "VALUE", nullable = true, length = 256)
    String Value;
    
    // JPA needs this no-argument constructor to build rows; it leaves pcaP null.
    public PCADBConfiguration() {}   
    

	public PCADBPrimary getPcaP() {
		return pcaP;
	}


	public void setPcaP(PCADBPrimary pcaP) {
		this.pcaP = pcaP;
	}


	public String getValue() {
		return Value;
	}


	public void setValue(String value) {
		this.Value = value;
	}


	PCADBConfiguration(PCADBPrimary primaryP, String val)
    {
    	pcaP = primaryP;
    	Value = val;
    }
    
    // This delegates to the key, so it and the other name and category accessors throw
    // NullPointerException while pcaP is null.
    public String getCategory() {
        return pcaP.getCategory();
    }
    
    public void setCategory(String category) {
    	pcaP.setCategory(category);
    }
    
    public String getName() {
        return pcaP.getName();
    }
    
    public void setName(String name) {
    	pcaP.setName(name);
    }

}
