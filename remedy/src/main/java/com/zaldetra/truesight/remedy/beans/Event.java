package com.zaldetra.truesight.remedy.beans;

/**
 * One event made from a ticket read by RemedyReader.
 */
public class Event {
}
