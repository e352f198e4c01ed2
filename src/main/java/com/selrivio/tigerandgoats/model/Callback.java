package com.selrivio.tigerandgoats.model;

/**
 * A Java interface so that overrides may declare their parameters either as {@code vararg Any} or
 * as {@code vararg Any?}.
 */
public interface Callback {
    void call(Object... params);
}
