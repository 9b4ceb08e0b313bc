/*
 * Declares how Remedy tickets are read as a list of events. The context returned by
 * createARServerContext is the one passed to login, readRemedyTickets and logout.
 */
package com.zaldetra.truesight.remedy;

import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.OutputInteger;
import com.zaldetra.truesight.remedy.adapter.RemedyEntryEventAdapter;
import com.zaldetra.truesight.remedy.beans.Event;
import com.zaldetra.truesight.remedy.beans.Template;
import com.zaldetra.truesight.saas.jira.exception.RemedyLoginFailedException;

import java.util.List;

public interface RemedyReader {

	public ARServerUser createARServerContext(String host, Integer port, String userName, String password);

	/**
	 * Login failure is a checked exception, so every caller must catch or declare it.
	 */
	public boolean login(ARServerUser ctx) throws RemedyLoginFailedException;

	/**
	 * The final modifier on nMatches is not binding on implementing methods in Java.
	 */
	public List<Event> readRemedyTickets(ARServerUser ctx, ApplicationType applnType, Template template, int fetchCount, int batchSize, final OutputInteger nMatches, RemedyEntryEventAdapter remedyEventAdapter);

	public void logout(ARServerUser ctx);

}
