package com.dorteren.android;

import com.facebook.FacebookSdk;

import java.util.Random;

public class AuroraException extends RuntimeException {
    static final long serialVersionUID = 1;

    public AuroraException() {
    }

    public AuroraException(String str) {
        super(str);
        Random random = new Random();
        if (str != null && FacebookSdk.isInitialized()) {
            random.nextInt(100);
        }
    }

    public AuroraException(String str, Throwable th) {
        super(str, th);
    }

    public AuroraException(Throwable th) {
        super(th);
    }

    /**
     * Gives only the message, without the class name; null when there is none.
     */
    public String toString() {
        return getMessage();
    }

    public AuroraException(String str, Object... objArr) {
        // A pattern and arguments that do not match make String.format throw.
        this(String.format(str, objArr));
    }
}
