/*
 * Unchecked exception passed to GGameCallback.onError; its string form is just its message.
 */
package com.dorteren.android;

public class AuroraException extends RuntimeException {
    static final long serialVersionUID = 1;

    public AuroraException() {
    }

    public AuroraException(String message) {
        super(message);
    }

    public AuroraException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuroraException(Throwable cause) {
        super(cause);
    }

    /**
     * Drops the class name, so this returns null when no message was given.
     */
    public String toString() {
        return getMessage();
    }

    /**
     * The message is built with String.format before the single-string constructor is called.
     */
    public AuroraException(String format, Object... args) {
        this(String.format(format, args));
    }
}
