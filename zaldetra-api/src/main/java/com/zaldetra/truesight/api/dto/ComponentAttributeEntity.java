package com.zaldetra.truesight.api.dto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Transient;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One setting of a component, a row of component_attribute. Only the name and the value are
 * stored; the rest describes how the setting is shown and checked, and comes from the declaring
 * component type, so a client posting an attribute back may send those read-only fields.
 */
@Embeddable
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComponentAttributeEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum ComponentAttributeType {
		NUMBER,
		CHECKBOX,
		TEXT,
		PASSWORD,
		/** The id of another component, such as the cell that receives events. */
		CELL;
	}

	@Transient
	private Component component;

	@Column(name = "attribute_name", nullable = false, length = 256)
	private String attributeName;

	@Column(name = "attribute_value", length = 1024)
	private String attributeValue;

	@Transient
	private String attributeKey;
	@Transient
	private String description;
	@Transient
	private ComponentAttributeType attributeType;
	@Transient
	private Object defaultValue;
	@Transient
	private String displayName;
	@Transient
	private String displayNameKey;
	@Transient
	private int displayOrder;
	@Transient
	private boolean required;
	/** Value bounds for NUMBER, length bounds otherwise; 0 and 0 mean unchecked. */
	@Transient
	private int maximum;
	@Transient
	private int minimum;
	@Transient
	private String validationPattern;
	@Transient
	private String requiredMessageKey;
	@Transient
	private String invalidMessageKey;
	@Transient
	private boolean display = true;

	public ComponentAttributeEntity() {
	}

	public ComponentAttributeEntity(String attributeKey, String attributeName, String description,
			String attributeValue, ComponentAttributeType attributeType, Object defaultValue, String displayName,
			String displayNameKey, int displayOrder, boolean required, int maximum, int minimum,
			String validationPattern, String requiredMessageKey, String invalidMessageKey) {
		this.attributeKey = attributeKey;
		this.attributeName = attributeName;
		this.description = description;
		this.attributeValue = attributeValue;
		this.attributeType = attributeType;
		this.defaultValue = defaultValue;
		this.displayName = displayName;
		this.displayNameKey = displayNameKey;
		this.displayOrder = displayOrder;
		this.required = required;
		this.maximum = maximum;
		this.minimum = minimum;
		this.validationPattern = validationPattern;
		this.requiredMessageKey = requiredMessageKey;
		this.invalidMessageKey = invalidMessageKey;
	}

	/** The owner, as the code copying attributes records it; no getter, so JSON does not loop back. */
	public void setComponent(Component component) {
		this.component = component;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeValue() {
		return attributeValue;
	}

	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}

	// The form the client draws for the setting is made from the getters below.
	public String getAttributeKey() {
		return attributeKey;
	}

	public String getDescription() {
		return description;
	}

	public ComponentAttributeType getAttributeType() {
		return attributeType;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDisplayNameKey() {
		return displayNameKey;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public boolean isRequired() {
		return required;
	}

	public int getMaximum() {
		return maximum;
	}

	public int getMinimum() {
		return minimum;
	}

	public String getValidationPattern() {
		return validationPattern;
	}

	public String getRequiredMessageKey() {
		return requiredMessageKey;
	}

	public String getInvalidMessageKey() {
		return invalidMessageKey;
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}
}
