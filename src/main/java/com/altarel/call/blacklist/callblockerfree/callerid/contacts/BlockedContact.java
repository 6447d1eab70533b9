/*
 * Mutable record of one number on the block list: the number with its label, key, category and
 * subtype, blocked and verified flags, and optional contact name, photo and id. Values are only
 * stored and returned by the setters and getters. Equality depends on the subtype alone, so two
 * entries with different numbers but the same non-empty subtype compare equal.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.contacts;

public class BlockedContact {

    String number,label,key;
    String category;
    String subtype;
    boolean blocked = false;
    boolean verified = false;
    String name,photo,contactId;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public String getNumber() {
        return number;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * True only when the other object is a BlockedContact, this entry's subtype is non-empty and
     * the two subtypes match; number, key and flags are ignored. Example: subtypes "a" and "a"
     * give true, while "" and "" give false, so an entry with an empty subtype equals nothing, not
     * even itself. This entry's subtype must be set before comparing, since getSubtype() is called
     * on it directly.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof BlockedContact && !getSubtype().equals("") && getSubtype().equals(((BlockedContact) o).getSubtype());
    }

    public String getKey() {
        return key;
    }

    /**
     * The label set by setLabel.
     */
    public String getDisplayName() {
        return label;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * setPhoto and setPhotoUri set the same photo that getImageUrl returns.
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhotoUri(String photo) {
        this.photo = photo;
    }

    public String getImageUrl() {
        return photo;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }
}
