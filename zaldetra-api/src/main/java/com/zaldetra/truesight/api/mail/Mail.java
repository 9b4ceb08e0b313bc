/*
 * Immutable holder for a mail subject, body text and a flag choosing HTML or plain text, read by
 * Mailer.sendMail.
 */
package com.zaldetra.truesight.api.mail;

import java.util.Optional;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

public class Mail {
    private boolean  mIsHTML = false;
    private String mSubject  = null;
    private String mContent = null;

    public Mail(@NonNull String subject, @NonNull String content, boolean isHTML) {
        this.mSubject = subject;
        this.mContent = content;
        this.mIsHTML = isHTML;
    }

    /**
     * Leaves mIsHTML false, so the body is sent as plain text.
     */
    public Mail(@NonNull String subject, @NonNull String content) {
        this.mSubject = subject;
        this.mContent = content;
    }

    public boolean isHTML() {
    	return (mIsHTML);
    }

    /**
     * Wraps the field in Optional, so a null subject comes back as empty.
     */
    final public @Nullable Optional<String> getSubject() {
        return (Optional.ofNullable(mSubject));
    }

    final public @Nullable Optional<String> getContent() {
        return (Optional.ofNullable(mContent));
    }
}
