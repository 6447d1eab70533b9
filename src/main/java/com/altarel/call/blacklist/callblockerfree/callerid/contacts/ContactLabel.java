package com.altarel.call.blacklist.callblockerfree.callerid.contacts;

/**
 * One labelled value of a contact: a number, an email address or a street, with its type label
 * such as "Home" or "Mobile".
 */
public class ContactLabel {

    private String value;
    private int type;
    private String label;

    public ContactLabel(String value, int type, String label) {
        this.value = value;
        this.type = type;
        this.label = label;
    }

    /**
     * The value itself, which is what gets called, mailed or shown.
     */
    public String getName() {
        return value;
    }

    /**
     * The type label of the value.
     */
    public String getNumber() {
        return label;
    }
}
