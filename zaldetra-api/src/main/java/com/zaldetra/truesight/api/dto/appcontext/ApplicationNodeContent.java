/*
 * Holds a node's content type and content id as an embeddable value. Its two columns are stored
 * inside the row of whichever entity embeds it, such as ApplicationNode.
 */
package com.zaldetra.truesight.api.dto.appcontext;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * The application node content details
 */
@Embeddable
public class ApplicationNodeContent implements Serializable {

	/**
	 * The content type is saved as its enum constant name.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "contenttype", length = 255)
	private AppContextEnums.ContentType contentType;

	@Column(name = "contentid", length = 128)
	private String contentId;

	public AppContextEnums.ContentType getContentType() {
		return this.contentType;
	}

	public void setContentType(AppContextEnums.ContentType contentType) {
		this.contentType = contentType;
	}

	public String getContentId() {
		return this.contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
}
