package com.zaldetra.truesight.api.util;

import java.util.Date;

/**
 * One note or log line of an event: when it was written, by whom and what it says.
 */
public class LogsNotesVO {

	private Date date;
	private String source;
	private String content;

	public void setDate(Date date) {
		this.date = date;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		return "LogsNotesVO [date=" + date + ", source=" + source + ", content=" + content + "]";
	}
}
