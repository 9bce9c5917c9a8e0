/*
 * Gson fills the private fields by name from JSON shaped as mprep holding cid, ckey and status,
 * with status holding clear, clearac, proceed and userMessage; any absent key leaves its field
 * null.
 */
package net.mprep.android.ds;

/**
 * The registration server's answer, as Gson reads it from the JSON.
 */
public class Registration {

    private Mprep mprep;

    public Mprep getMprep() {
        return mprep;
    }

    public static class Mprep {
        private String cid;
        private String ckey;
        private Status status;

        public String getCid() {
            return cid;
        }

        public String getCkey() {
            return ckey;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static class Status {
        private String clear;
        private String clearac;
        private String proceed;
        private String userMessage;

        public String getClear() {
            return clear;
        }

        public String getClearac() {
            return clearac;
        }

        /**
         * Kept as text; RegistrationListener passes it to Boolean.valueOf, so only "true", in any
         * case, lets the user proceed.
         */
        public String getProceed() {
            return proceed;
        }

        public String getUserMessage() {
            return userMessage;
        }
    }
}
