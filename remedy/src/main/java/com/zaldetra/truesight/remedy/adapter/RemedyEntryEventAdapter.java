package com.zaldetra.truesight.remedy.adapter;

/**
 * Turns the entries RemedyReader reads into events; passed to RemedyReader.readRemedyTickets.
 */
public class RemedyEntryEventAdapter {
}
