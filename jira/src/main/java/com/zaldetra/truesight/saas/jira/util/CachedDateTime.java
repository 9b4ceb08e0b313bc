package com.zaldetra.truesight.saas.jira.util;

import com.google.common.base.Preconditions;

import java.util.Date;

import org.joda.time.DateTime;

/**
 * This is simple wrapper for a {@link DateTime} to provide access to the
 * equivalent {@link Date} object, created together with the DateTime.
 */
public class CachedDateTime {

    private final DateTime value;
    private final Date valueAsDate;

    public CachedDateTime() {
        this.value = new DateTime();
        // Converted once, so both views hold the same instant.
        this.valueAsDate = this.value.toDate();
    }

    public CachedDateTime(DateTime value) {
        // Null is rejected with a NullPointerException.
        this.value = Preconditions.checkNotNull(value);
        this.valueAsDate = this.value.toDate();
    }

    /**
     * Returns the same mutable Date instance on every call.
     */
    public Date toDate() {
        return valueAsDate;
    }

    public DateTime get() {
        return this.value;
    }
}
