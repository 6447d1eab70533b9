// Stand-in for the Facebook Account Kit SDK error, which can't be had here: b() gives the error
// type, whose a() is its message.
package com.facebook.accountkit;

public class e {

    private final a_2 type;

    public e(String message) {
        type = new a_2(message);
    }

    public a_2 b() {
        return type;
    }

    @Override
    public String toString() {
        return "AccountKitError: " + type.a();
    }

    public static class a_2 {

        private final String message;

        a_2(String message) {
            this.message = message;
        }

        public String a() {
            return message;
        }

        @Override
        public String toString() {
            return message;
        }
    }
}
