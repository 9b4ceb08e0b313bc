/*
 * Mutable holder for the option values of one shell command. Each value is kept as a raw String
 * with no parsing or validation, and each starts as null until its setter is called. Each getter
 * returns whatever was last set.
 */
package com.zaldetra.truesight.platform.shell;

public class TOShellCmdData {

	/**
	 * Unlike the other fields, this one has no explicit initializer, but as an object field it
	 * still starts as null.
	 */
	private String type;
	private String dnsName = null;
    private String componentName = null;
    private String index = null;
    /**
     * The shard count is kept as text, so any caller that needs a number must parse it and handle
     * a null or non-numeric value.
     */
    private String numberOfShards = null;
    /**
     * Debug is stored as a string rather than a boolean, so its accepted spellings are decided by
     * whoever reads it.
     */
    private String debug = null;
    private String loggerName = null;
    private String backupfiles = null;
    /**
     * Kept as unparsed text, so no unit or size limit is enforced here.
     */
    private String maxFileSize = null;
    private String attributeName = null;
    private String attributeValue = null;

    public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDnsName() {
		return dnsName;
	}

	public void setDnsName(String dnsName) {
		this.dnsName = dnsName;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getNumberOfShards() {
		return numberOfShards;
	}

	public void setNumberOfShards(String numberOfShards) {
		this.numberOfShards = numberOfShards;
	}

    public String getDebug() {
        return debug;
    }

    public void setDebug(String debug) {
        this.debug = debug;
    }

	@Override
	public String toString() {
		// attributeName and attributeValue are not included in this text, so a printed instance
		// does not show them even when they are set.
		return "TOShellCmdData [type=" + type + ", dnsName=" + dnsName + ", componentName=" + componentName + ", index="
				+ index + ", numberOfShards=" + numberOfShards + ", debug=" + debug + ", loggerName=" + loggerName
				+ ", backupfiles=" + backupfiles + ", maxFileSize=" + maxFileSize + "]";
	}

    /**
     * @return the loggerName
     */
    public String getLoggerName() {
        return loggerName;
    }

    /**
     * @param loggerName the loggerName to set
     */
    public void setLoggerName(String loggerName) {
        this.loggerName = loggerName;
    }

    /**
     * @return the backupfiles
     */
    public String getBackupfiles() {
        return backupfiles;
    }

    /**
     * @param backupfiles the backupfiles to set
     */
    public void setBackupfiles(String backupfiles) {
        this.backupfiles = backupfiles;
    }

    /**
     * @return the maxFileSize
     */
    public String getMaxFileSize() {
        return maxFileSize;
    }

    /**
     * @param maxFileSize the maxFileSize to set
     */
    public void setMaxFileSize(String maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /**
     * @return the attributeName
     */
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * @param attributeName the attributeName to set
     */
    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    /**
     * @return the attributeValue
     */
    public String getAttributeValue() {
        return attributeValue;
    }

    /**
     * @param attributeValue the attributeValue to set
     */
    public void setAttributeValue(String attributeValue) {
        // Setting null clears the value, because no setter rejects or replaces null input.
        this.attributeValue = attributeValue;
    }
    
}
