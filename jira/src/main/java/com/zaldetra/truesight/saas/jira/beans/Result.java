package com.zaldetra.truesight.saas.jira.beans;

/**
 * Outcome of one bulk push of events (see BulkEventHttpClient).
 */
public class Result {
}
