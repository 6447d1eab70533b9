// Stand-in for the Facebook Account Kit SDK error, which can't be had here: getErrorType() gives
// the error type, whose getMessage() is its message.
package com.facebook.accountkit;

public class AccountKitError {

    private final Type type;

    public AccountKitError(String message) {
        type = new Type(message);
    }

    public Type getErrorType() {
        return type;
    }

    @Override
    public String toString() {
        return "AccountKitError: " + type.getMessage();
    }

    public static class Type {

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
