package com.zaldetra.truesight.saas.jira.beans;

/**
 * One event in a bulk push (see BulkEventHttpClient).
 */
public class TSIEvent {
}
