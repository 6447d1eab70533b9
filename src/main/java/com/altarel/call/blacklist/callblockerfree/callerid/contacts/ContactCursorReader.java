package com.altarel.call.blacklist.callblockerfree.callerid.contacts;

import android.database.Cursor;
import android.net.Uri;

/**
 * Static helpers that read single columns from a contacts cursor into a Contact.
 * Each method takes:
 *
 * 	 - The cursor pointed to the contact being read
 *   - The contact to fill in
 *   - The index of the column containing the data requested
 */
public class ContactCursorReader {

    /**
     * A null or empty column value leaves the contact's current field untouched rather than
     * clearing it. The same holds for the photo and phone readers.
     */
    public static void readDisplayName( Cursor cursor , Contact contact , int displayNameIndex )
    {
        String name        = cursor.getString(displayNameIndex);
        if ( null != name && ( ! name.isEmpty()) )
        {
            contact.displayName = name;
        }
    }

    public static void readPhotoUri( Cursor cursor , Contact contact , int photoUriIndex )
    {
        String photoUri    = cursor.getString(photoUriIndex);
        if ( null != photoUri && ( ! photoUri.isEmpty() ) )
            contact.photo = Uri.parse(photoUri);
    }

    public static void readPhoneNumber( Cursor cursor , Contact contact , int phoneNumberIndex )
    {
        String phoneNumber = cursor.getString(phoneNumberIndex);
        if ( null != phoneNumber && ( ! phoneNumber.isEmpty() ) )
        {
            // The first number read is also the contact's number, kept as written like the
            // numbers of the stored contact list, so the contact can be found there by it.
            if ( null == contact.lookupKey )
                contact.lookupKey = phoneNumber;
            // All whitespace is stripped, e.g. "555 123 4567" becomes "5551234567". The same
            // number with different spacing then lands in the set only once.
            phoneNumber = phoneNumber.replaceAll("\\s+","");
            contact.phoneNumbers.add(phoneNumber);
        }
    }

    public static void readStarred( Cursor cursor , Contact contact , int starredIndex )
    {
        // Any non-zero value counts as starred, not just 1.
        int starredScalar  = cursor.getInt(starredIndex);
        contact.starred = ( 0 != starredScalar );
    }

}
