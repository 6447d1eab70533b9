/*
 * Builds the profile screen for one contact. onCreate turns the launching intent's number into a
 * contact id by phone lookup and reads the favorite flag and the numbers grouped by type. It then
 * sets up the toolbar and views, starts the call-log task, draws the header with its number and
 * WhatsApp rows, and finally starts ContactLoadTask. The Call, Msg, Email and Block actions later
 * read the phone and email lists that ContactLoadTask fills. Blocked numbers live in
 * PreferenceManager as a Gson-encoded list of BlockedContact, matched on digits only, and the
 * Block menu title follows that stored state. Edit, delete, share and favorite all act on
 * contactId, either through the contacts provider or through ContactFetcher.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.activity;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.ads.AdManager;
import com.altarel.call.blacklist.callblockerfree.callerid.callhistory.CallLogAdapter;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.BlockedContact;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.CallLogEntry;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.Contact;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.ContactFetcher;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.ContactLabel;
import com.altarel.call.blacklist.callblockerfree.callerid.customViews.CustomTextView;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.CallLogManager;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.CallUtils;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.ContactPermissionHelper;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.LetterTileProvider;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Implements View.OnClickListener so initViews can send the call, message and email layouts to
 * onClick, which turns the view id into an action name for showContactDialog.
 */
public class UserProfileActivity extends AppCompatActivity
        implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    /* Contact Info */
    public String contactNumber = "";
    /**
     * Replaced in onCreate by the id that phone lookup finds for contactNumber. It is null when
     * the number matches no contact, permission is missing or the lookup fails, and the edit,
     * delete, share, favorite and WhatsApp queries all use this value.
     */
    public String contactId = "";
    /**
     * Read once in onCreate from ContactFetcher.isStarred and flipped locally by the favorite menu
     * item. onCreateOptionsMenu uses it to choose the star icon.
     */
    private boolean isFavorite = false;
    private ArrayList<ContactLabel> addressContacts;
    /**
     * Maps a ContactsContract Phone TYPE_ constant to the numbers of that type and is loaded
     * synchronously in onCreate. addNumberRows and addAccountRows both strip spaces from these
     * lists and remove duplicates in place, so the lists change after the first of them runs.
     */
    private HashMap<Integer, ArrayList<String>> numbersByType;
    /**
     * Stays null until ContactLoadTask assigns it on its worker thread, which is why
     * showContactDialog checks for null before calling size().
     */
    private ArrayList<ContactLabel> emailContacts;
    /**
     * The phone entries from ContactFetcher.getPhones, assigned in ContactLoadTask. Each entry's
     * name field is what gets dialed, messaged or blocked, both in the dialog rows and in the
     * single-entry shortcut.
     */
    private ArrayList<ContactLabel> matchingContacts;
    /**
     * Also supplies the displayName and photoUri fields that loadContactDetails and
     * setContactBlocked read.
     */
    private ContactFetcher contactInfo;
    /**
     * Checked by getContactIdByNumber before each PhoneLookup query.
     */
    private ContactPermissionHelper permissionChecker;
    /* Contact Info */

    /* Views */
    private ImageView profileImage;
    private CircleImageView profileTileImage;
    /**
     * recentLabel is hidden when the call-log task returns an empty list.
     */
    private TextView nameText,recentLabel;
    /**
     * whatsAppLayout starts GONE in initViews and becomes visible only when addAccountRows adds at
     * least one row.
     */
    private LinearLayout phoneNumbersLayout, whatsAppLayout;
    private LinearLayout msgLayout, callLayout, emailLayout;
    private RecyclerView callLogRecycler;
    /**
     * Created on the first call-log result. A later result reuses it through setCalls instead of
     * replacing the adapter.
     */
    private CallLogAdapter callLogAdapter;
    /* Views */

    private AdManager adManager;
    /**
     * Assigned in onCreateOptionsMenu. toggleBlock uses it to retitle the block item, so blocking
     * only works once the menu has been created.
     */
    private Menu optionsMenu;

    /* Letter Tile */
    private LetterTileProvider letterTileProvider;
    /**
     * Tile background colors. setTypeIcon reads fixed indexes from it, and a failed photo load
     * picks a random one.
     */
    private TypedArray tileColors;
    /**
     * Pixel size used for both the width and the height of every generated tile and icon bitmap.
     */
    private int tileSize;
    /* Letter Tile */


    private final String videoCallMimeType = "vnd.android.cursor.item/vnd.com.whatsapp.video.call";
    private final String voipCallMimeType = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";

    /**
     * Kept so onBackPressed can cancel the background contact load.
     */
    private ContactLoadTask contactLoadTask;

    /**
     * Decodes the action's drawable and draws it onto a colored square of tileSize. The color
     * comes from tileColors at index 6 for Call, 4 for Msg, 2 for Email and 0 for anything else,
     * with light_gray as the fallback when that entry has no color. Any exception during decoding
     * or drawing leaves the default white user icon instead.
     */
    private void setTypeIcon(ImageView typeIcon, String type) {
        try {
            Resources r = getResources();
            Bitmap unscaledBitmap, scaledBitmap;
            int bgColorPosition = 0;
            switch (type) {
                case "Call":
                    unscaledBitmap = BitmapFactory.decodeResource(r, R.drawable.icn_call);
                    bgColorPosition = 6;
                    break;
                case "Msg":
                    unscaledBitmap = BitmapFactory.decodeResource(r, R.drawable.icn_msg);
                    bgColorPosition = 4;
                    break;
                case "Email":
                    unscaledBitmap = BitmapFactory.decodeResource(r, R.drawable.email);
                    bgColorPosition = 2;
                    break;
                default:
                    unscaledBitmap = BitmapFactory.decodeResource(r, R.drawable.user_thumb);
            }
            scaledBitmap = letterTileProvider.drawBitmapOnColor(tileSize, tileSize, tileColors.getColor(bgColorPosition, getResources().getColor(R.color.light_gray)), unscaledBitmap);
            typeIcon.setImageBitmap(scaledBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            typeIcon.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * To add contact items rows to the target layout.
     */
    private void addContactRow(LinearLayout container, int position, String name, String number, String actionName, String type) {

        // A position of -1 marks the placeholder row. Only its title is added and no click
        // listener is attached, so tapping "No Contact Found." does nothing. Rows at 0 and above
        // get a second text line and a click handler.
        LinearLayout mInnerLay = new LinearLayout(this);

        mInnerLay.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams mLytParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // We need space only from second item onwards, till the list end.
        if (position >= 1) {
            // Raw pixel margins, not dp. The 35 px gap applies only to rows after the first, so
            // the list has no extra space at its top.
            mLytParam.setMargins(0, 35, 0, 0);
        }

        mInnerLay.setLayoutParams(mLytParam);

        CustomTextView textName = new CustomTextView(this);
        textName.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        textName.setText(name);
        textName.setTextSize(18);


        // If the number not provided, under the empty title
        if (number.equalsIgnoreCase("")) {
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            marginParams.setMargins(0, 5, 0, 0);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(marginParams);
            textName.setLayoutParams(lp);
        }
        mInnerLay.addView(textName);


        if (position != -1) {
            CustomTextView textNumber = new CustomTextView(this);
            textNumber.setFont(getResources().getString(R.string.font_montserrat_light));
            textNumber.setText(number);


            //If the number not provided, under the empty title, we have to make the space smaller.
            if (number.equalsIgnoreCase("")) {
                textNumber.setVisibility(View.GONE);
            } else {
                ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The negative top margin pulls the number line up under its title so the two read
                // as one entry.
                marginParams.setMargins(0, -5, 0, 0);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(marginParams);
                textNumber.setLayoutParams(lp);
            }


            mInnerLay.addView(textNumber);



            // Intercept the inner row item clicks
            mInnerLay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The action runs on the title text, meaning the name argument, not on the
                    // number argument. For matchingContacts that title is ContactLabel.getName(),
                    // the same value showContactDialog uses when there is only one entry. An
                    // actionName that no case matches does nothing.
                    switch (actionName) {
                        case "Call":
                            CallUtils.callNumber(UserProfileActivity.this, textName.getText().toString());
                            break;
                        case "Msg":
                            CallUtils.sendSms(UserProfileActivity.this, textName.getText().toString());
                            break;
                        case "Email":
                            CallUtils.sendEmail(UserProfileActivity.this, textName.getText().toString());
                            break;
                        case "Address":
                            CallUtils.openMap(UserProfileActivity.this, textName.getText().toString());
                            break;
                        // This goes through toggleBlock, so tapping a number that is already
                        // blocked unblocks it instead of adding it again.
                        case "Block":
                            String numberToBlock = textName.getText().toString();
                            toggleBlock(numberToBlock);
                            break;
                    }
                }
            });


        }
        container.addView(mInnerLay);
    }

    /**
     * To add contact items rows to the target layout
     */
    private void addContactRows(LinearLayout container, String type) {
        // Call, Msg and Block all list matchingContacts and differ only in the action passed to
        // each row, while Email lists emailContacts. An empty list produces one placeholder row at
        // position -1, and an unknown type adds nothing. The lists must already be assigned by
        // ContactLoadTask, otherwise size() throws; showContactDialog only calls this after
        // confirming more than one entry.
        String noNumberTitle;
        switch (type) {
            case "Call":
                noNumberTitle = "No Contact Found.";
                if (matchingContacts.size() > 0) {
                    for (int i = 0; i < matchingContacts.size(); i++) {
                        addContactRow(container, i, matchingContacts.get(i).getName(), matchingContacts.get(i).getNumber(), "Call", "Dialog");
                    }
                } else {
                    addContactRow(container, -1, noNumberTitle, "", "", "Dialog");
                }
                break;
            case "Msg":
                noNumberTitle = "No Contact Found.";
                if (matchingContacts.size() > 0) {
                    for (int i = 0; i < matchingContacts.size(); i++) {
                        addContactRow(container, i, matchingContacts.get(i).getName(), matchingContacts.get(i).getNumber(), "Msg", "Dialog");
                    }
                } else {
                    addContactRow(container, -1, noNumberTitle, "", "", "Dialog");
                }
                break;
            case "Email":
                noNumberTitle = "No Email Found.";
                if (emailContacts.size() > 0) {
                    for (int i = 0; i < emailContacts.size(); i++) {
                        addContactRow(container, i, emailContacts.get(i).getName(), emailContacts.get(i).getNumber(), "Email", "Dialog");
                    }
                } else {
                    addContactRow(container, -1, noNumberTitle, "", "", "Dialog");
                }
                break;
            case "Block":
                noNumberTitle = "No Contact Found.";
                if (matchingContacts.size() > 0) {
                    for (int i = 0; i < matchingContacts.size(); i++) {
                        addContactRow(container, i, matchingContacts.get(i).getName(), matchingContacts.get(i).getNumber(), "Block", "Dialog");
                    }
                } else {
                    addContactRow(container, -1, noNumberTitle, "", "", "Dialog");
                }
                break;
        }

    }


    /**
     * To send WhatsApp message.
     */
    private void sendWhatsAppMessage(String number) {
        // Builds an smsto: URI with an empty sms_body and limits the intent to the com.whatsapp
        // package. If no activity in that package handles it, startActivity throws
        // ActivityNotFoundException, and nothing here catches it.
        Uri uri = Uri.parse("smsto:" + number);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra("sms_body", "");
        i.setPackage("com.whatsapp");
        startActivity(i);
    }

    /**
     * To open whatsapp chat window.
     */
    private void openWhatsAppChat(String callType, String number) {
        // Two lookups: the number becomes a contact id through PhoneLookup, then that contact's
        // Data row of the given mime type becomes a row id. The view intent carries that row's URI
        // with the same mime type. A null row id, whether from no match, missing permission or a
        // query error, ends in the toast instead.
        String contactID = getContactIdByNumber(number);
        String chatID = findWhatsAppDataId(contactID, callType);
        if (chatID != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("content://com.android.contacts/data/" + chatID), callType);
            intent.setPackage("com.whatsapp");  // This line opens WhatsApp
            startActivity(intent);
        } else {
            Toast.makeText(this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * To block a contact.
     */
    private void setContactBlocked(String number, boolean shouldAdd) {
        // Loads the stored block list, builds a BlockedContact for this number and the current
        // contact, then adds or removes it according to shouldAdd and writes the whole list back
        // as JSON. contains and remove compare entries with BlockedContact.equals, so that method
        // decides whether two entries count as the same.
        String blockedContactData = "";
        Gson gson = new Gson();
        Type listType = new TypeToken<List<BlockedContact>>() {
        }.getType();
        ArrayList<BlockedContact> blocklist;
        try {
            // An empty preference means there is no list yet. Any exception while parsing discards
            // the stored data and starts from an empty list, which the write at the end then saves
            // over the old value.
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blocklist = gson.fromJson(PreferenceManager.getBlockedContacts(), listType);
            } else {
                blocklist = new ArrayList<BlockedContact>();
            }
        } catch (Exception e) {
            blocklist = new ArrayList<BlockedContact>();
        }

        // Keeps digits only. For example, "+1 555-0100" becomes the subtype "15550100", the same
        // form toggleBlock and onCreateOptionsMenu pass to CallUtils.isBlocked.
        String stripped = number.replaceAll("[^0-9]", "");

        BlockedContact contactToHandle = new BlockedContact();
        contactToHandle.setSubtype(stripped);
        contactToHandle.setNumber(number);
        contactToHandle.setContactId(contactId);
        contactToHandle.setPhotoUri(contactInfo.photoUri);
        contactToHandle.setName(contactInfo.displayName);



        String msg = "";
        // There are three outcomes: add when the entry is absent and shouldAdd is true, remove
        // when it is present and shouldAdd is false, and otherwise leave the list as it is. That
        // last case always shows the "already blocked" message, whatever shouldAdd was.
        if (!blocklist.contains(contactToHandle) && shouldAdd) {
            blocklist.add(contactToHandle);
            msg = "Contact blocked.";
        } else if (blocklist.contains(contactToHandle) && !shouldAdd) {
            blocklist.remove(contactToHandle);
            msg = "Contact unblocked.";
        } else {
            msg = "Contact already blocked.";
        }
        Toast.makeText(UserProfileActivity.this, msg, Toast.LENGTH_SHORT).show();

        for (BlockedContact s : blocklist) {
            Log.d("", "blockContact: " + s);
        }
        // The list is serialized and saved on every call, including when nothing changed.
        blockedContactData = gson.toJson(blocklist);
        PreferenceManager.setBlockedContacts(blockedContactData);
    }


    /**
     * To remove duplicate numbers from the ArrayList.
     */
    private void removeDuplicateNumbers(ArrayList<String> numbers) {

        // Strips spaces from every element in place, then rebuilds the list through a HashSet. For
        // example, "555 0100" and "5550100" collapse into one entry, while "555-0100" stays
        // separate because only spaces are removed. HashSet keeps no order, so rows built from the
        // list can come out in any order. A null element stops the stripping loop early, but the
        // exception is caught and deduplication still runs.
        try {
            for (int i = 0; i < numbers.size(); i++) {
                String num = numbers.get(i);
                num = num.replaceAll(" ", "");
                numbers.set(i, num);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Set<String> stringSet = new HashSet<>();
        stringSet.addAll(numbers);
        numbers.clear();
        numbers.addAll(stringSet);
    }

    /**
     * names is the display name split on single spaces. If the first word starts with a digit or
     * '+', position keys a default avatar. Otherwise the tile shows the initials of the first two
     * words: "Ada Lovelace" gives "AL" and "Ada" gives "A". An empty array, as from splitting " ",
     * shows the default icon. An empty first word, as from " Ada", leaves the image as it was.
     */
    private void setLetterTileImage(String[] names, int position, ImageView imgView) {
        if (names.length > 0) {
            try {
                if (names[0].length() > 0) {
                    char c = names[0].charAt(0);
                    if (('0' <= c && c <= '9') || c == '+') {
                        try {
                            imgView.setImageBitmap(letterTileProvider.createDefaultAvatar("" + position, tileSize, tileSize));
                        } catch (Exception e) {
                            e.printStackTrace();
                            imgView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        // A new provider is created on each call, shadowing the field. The color
                        // key passed alongside the letters is the position as a string.
                        LetterTileProvider letterTileProvider = new LetterTileProvider(this);
                        if (names.length >= 2 && names[0].length() > 0 && names[1].length() > 0) {

                            imgView.setImageBitmap(letterTileProvider.createLetterTile(String.valueOf(names[0].charAt(0)) + String.valueOf(names[1].charAt(0)), "" + position, tileSize, tileSize));
                        } else if (names[0] != null && names[0].length() > 0) {
                            imgView.setImageBitmap(letterTileProvider.createLetterTile(String.valueOf(names[0].charAt(0)), "" + position, tileSize, tileSize));
                        } else if (names[1] != null && names[1].length() > 0) {
                            names[1].replaceAll(" ", "");
                            imgView.setImageBitmap(letterTileProvider.createLetterTile(String.valueOf(names[1].charAt(0)), "" + position, tileSize, tileSize));

                        } else
                            imgView.setImageBitmap(letterTileProvider.createLetterTile("##", "" + position, tileSize, tileSize));


                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                imgView.setImageResource(R.drawable.ic_user_default_white);
            }

        } else {
            imgView.setImageResource(R.drawable.ic_user_default_white);
        }


    }

    /**
     * To get WhatsApp data id.
     */
    private String findWhatsAppDataId(String contactID, String callType) {

        // Queries Data rows that match the mime type, account type com.whatsapp and the contact
        // id. When several rows match, the loop keeps overwriting dataId, so the last row wins. A
        // null contactID turns into the string "null" through the + "" concatenation. Exceptions
        // return whatever id was found before the failure.
        Cursor dataCursor = null;
        String dataId = null;
        try {
            String whereClause = ContactsContract.Data.MIMETYPE + " =? and " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=? and " + ContactsContract.Data.CONTACT_ID + "=?";
            String[] whereClauseArgs = new String[]{callType, "com.whatsapp", contactID + ""};

            dataCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE, ContactsContract.Data._ID, ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.Data.DATA3}, whereClause, whereClauseArgs, null);
            if (dataCursor != null && dataCursor.getCount() > 0) {
                while (dataCursor.moveToNext()) {

                    contactID = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    dataId = dataCursor.getString(dataCursor.getColumnIndex(ContactsContract.Data._ID));

                    int coulumnIndex = dataCursor.getColumnIndex(ContactsContract.Data.DATA3);
                    String whatsAppContact = dataCursor.getString(coulumnIndex);

                    Cursor nameCursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts._ID + " =?", new String[]{contactID}, null);

                    while (nameCursor.moveToNext()) {
                    }

                    nameCursor.close();
                }

            }
            return dataId;
        } catch (Exception e) {
            return dataId;
        } finally {
            // The finally block closes the data cursor on every exit, including both returns
            // above.
            if (dataCursor != null) dataCursor.close();
        }

    }

    private void shareContact(String contactId) {


        System.out.println(">>> sharing contact:::" + contactId);
        // Reads the contact's LOOKUP_KEY and shares the vCard URI built from it, with the display
        // name as the subject. If the contact has no row, nothing is shared and the cursor is only
        // closed.
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.LOOKUP_KEY}, ContactsContract.Contacts._ID + " = " + contactId, null, null);
        System.out.println(">>> sharing contact 11:::" + cursor.getCount());
        if (cursor.moveToFirst()) {
            String lookupKey = cursor.getString(0);
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(ContactsContract.Contacts.CONTENT_VCARD_TYPE);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_SUBJECT, contactInfo.displayName);
            startActivity(share);
        }
        cursor.close();
    }

    /**
     * Maps Phone TYPE_ constants to display labels. Every type not listed, TYPE_FAX_WORK for
     * example, also shows as "Mobile".
     */
    private String getNumberTypeLabel(int type) {

        System.out.println(">>>> number type is::::" + type);

        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                return "Custom";
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                return "Work";
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                return "Home";
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                return "Other";
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                return "Mobile";
            default:
                return "Mobile";
        }

    }

    /**
     * Opens the system contact editor for this contact's URI with request code 1001. A null
     * contactId makes the last path segment the text "null".
     */
    private void editContact(String contactId) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // The contact ID is appended as the final segment of the contacts URI.
        Uri uri = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + contactId);
        intent.setData(uri);
        startActivityForResult(intent, 1001);
    }


    /**
     * Asks for confirmation, then deletes every raw contact under this aggregate id in one batch
     * and drops the matching entry from the cached contact list. Both buttons dismiss the dialog.
     * The activity stays open after the delete.
     */
    private void confirmDeleteContact(String contactId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                UserProfileActivity.this);
        builder.setTitle("Delete Contact");
        builder.setMessage("Delete this contact ?");

        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    // Creating array to hold ContentProviderOperation objects
                    // because multiple operation can be performed simultaneously
                    ArrayList < ContentProviderOperation > ops = new ArrayList < ContentProviderOperation > ();

                    // Selecting on CONTACT_ID deletes the copy from every account that contributed
                    // to this contact, not just one raw contact.
                    ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                            .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[] {
                                    contactId
                            })
                            .build());

                    try {
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                        // The cached entry is removed by contactNumber, which removeStoredContact
                        // compares against each stored Contact's lookup key.
                        removeStoredContact(contactNumber);
                        Toast.makeText(UserProfileActivity.this, "Contact deleted successfully.", Toast.LENGTH_LONG).show();

                    } catch (RemoteException e) {
                        Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });


        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Removes only the first stored Contact whose lookup key equals the argument, ignoring case,
     * then rewrites the cached list. When nothing matches, the unchanged list is still written
     * back.
     */
    private void removeStoredContact(String numberToRemove) {

        ArrayList<Contact> contactList = loadStoredContacts();
        for (int i = 0; i < contactList.size(); i++) {
            if (contactList.get(i).getLookupKey().equalsIgnoreCase(numberToRemove)) {
                contactList.remove(i);
                break;
            }
        }
        String contactListAsString = new Gson().toJson(contactList);
        PreferenceManager.setContactList(contactListAsString);
    }

    /**
     * Returns the _ID of the first PhoneLookup match for the number. It returns null for an empty
     * number, for missing contact permission (after showing a toast), when nothing matches, and on
     * any exception.
     */
    private String getContactIdByNumber(String number) {
        String id = null;
        if (TextUtils.isEmpty(number)) return null;
        try {
            if (!permissionChecker.checkContactPermission()) {
                Toast.makeText(UserProfileActivity.this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
                return null;
            }
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    id = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return id;
    }

    /**
     * When there is more than one phone or email entry, the dialog opens and lists them. With
     * exactly one, the action runs straight away on its name field. With none, Call, Msg and Block
     * fall back to contactNumber and show the "no contact" toast only when that is null, so an
     * empty contactNumber is still passed on. Email has no fallback and shows a toast when the
     * list is empty or null.
     */
    private void showContactDialog(String actionName) {
        final Dialog dialog = new Dialog(UserProfileActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.contact_detail_dialog);
        // The transparent window background lets the dialog layout's own background show, and the
        // animation style applies to showing and dismissing.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        LinearLayout linear_parent = (LinearLayout) dialog.findViewById(R.id.linear_data);
        ImageView typeIcon = (ImageView) dialog.findViewById(R.id.imgAction);
        String noContactAlertText = "No contact found.";
        String noEmailAddressText = "No email address found.";
        switch (actionName) {
            case "Call":
                if (matchingContacts != null && matchingContacts.size() > 1) {
                    dialog.show();
                    setTypeIcon(typeIcon, "Call");
                    addContactRows(linear_parent, "Call");
                } else {
                    String contactNumToCall = "";
                    if (matchingContacts != null && matchingContacts.size() > 0)
                        contactNumToCall = matchingContacts.get(0).getName();
                    else if (contactNumber != null)
                        contactNumToCall = contactNumber;
                    else {
                        Toast.makeText(UserProfileActivity.this, noContactAlertText, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    CallUtils.callNumber(UserProfileActivity.this, contactNumToCall);
                }
                break;
            case "Msg":
                if (matchingContacts != null && matchingContacts.size() > 1) {
                    dialog.show();
                    setTypeIcon(typeIcon, "Msg");
                    addContactRows(linear_parent, "Msg");
                } else {
                    String contactNumToMsg = "";
                    if (matchingContacts != null && matchingContacts.size() > 0)
                        contactNumToMsg = matchingContacts.get(0).getName();
                    else if (contactNumber != null)
                        contactNumToMsg = contactNumber;
                    else {
                        Toast.makeText(UserProfileActivity.this, noContactAlertText, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    CallUtils.sendSms(UserProfileActivity.this, contactNumToMsg);
                }
                break;
            case "Email":
                if (emailContacts != null && emailContacts.size() > 1) {
                    dialog.show();
                    setTypeIcon(typeIcon, "Email");
                    addContactRows(linear_parent, "Email");
                } else if (emailContacts != null && emailContacts.size() > 0) {
                    CallUtils.sendEmail(UserProfileActivity.this, emailContacts.get(0).getName());
                } else {
                    Toast.makeText(UserProfileActivity.this, noEmailAddressText, Toast.LENGTH_SHORT).show();
                }
                break;
            case "Block":
                if (matchingContacts != null && matchingContacts.size() > 1) {
                    dialog.show();
                    // Block reuses the Call icon and color for its dialog header.
                    setTypeIcon(typeIcon, "Call");
                    addContactRows(linear_parent, "Block");
                } else {
                    String contactNumToBlock = "";
                    if (matchingContacts != null && matchingContacts.size() > 0)
                        contactNumToBlock = matchingContacts.get(0).getName();
                    else if (contactNumber != null) {
                        contactNumToBlock = contactNumber;
                    } else {
                        Toast.makeText(UserProfileActivity.this, noContactAlertText, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    toggleBlock(contactNumToBlock);
                }
                break;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        appBarLayout.getTotalScrollRange();
        Math.abs(offset);
    }
    /**
     * Decodes the cached contact list with contactListType. An empty preference and any parse
     * failure both give a new empty list, so no exception reaches removeStoredContact.
     */
    private ArrayList<Contact> loadStoredContacts() {
        Gson gson = new Gson();

        try {
            if (!PreferenceManager.getContactList().equals("")) {
                return gson.fromJson(PreferenceManager.getContactList(), contactListType);
            } else {
                return new ArrayList<Contact>();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return new ArrayList<Contact>();
        }catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<Contact>();
        }
    }

    private void toggleBlock(String number) {

        // Worked example: if "+1 555-0100" is stored as blocked under "15550100", this call
        // unblocks it and the menu title becomes "Block". The title changes before
        // setContactBlocked runs, whatever that call ends up doing.
        boolean shouldAdd = false;
        // The direction is taken from the current blocked state of the digits setContactBlocked
        // stores. optionsMenu must already be set by onCreateOptionsMenu.
        if (CallUtils.isBlocked(number.replaceAll("[^0-9]", ""))) {
            shouldAdd = false;
            MenuItem item = optionsMenu.findItem(R.id.menu_block);
            item.setTitle("Block");
        } else {
            MenuItem item = optionsMenu.findItem(R.id.menu_block);
            item.setTitle("Unblock");
            shouldAdd = true;
        }
        setContactBlocked(number, shouldAdd);
    }

    /**
     * Must run after onCreate has set contactNumber, because it starts CallLogFetchTask with it,
     * and after adManager is assigned, because it loads the banner. The tile image starts hidden,
     * and loadContactDetails shows it when there is no photo or the photo fails to load.
     */
    private void initViews() {

        letterTileProvider = new LetterTileProvider(this);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size_large);
        tileColors = getResources().obtainTypedArray(R.array.letter_tile_colors);


        profileImage = (ImageView) findViewById(R.id.imgProfile);
        profileTileImage = (CircleImageView) findViewById(R.id.imgProfileTile);
        profileTileImage.setVisibility(View.GONE);
        nameText = (TextView) findViewById(R.id.txtName);
        recentLabel = (TextView) findViewById(R.id.txtRecent);

        callLayout = (LinearLayout) findViewById(R.id.lyt_call);
        msgLayout = (LinearLayout) findViewById(R.id.lyt_msg);
        emailLayout = (LinearLayout) findViewById(R.id.lyt_email);

        callLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);

        callLogRecycler = (RecyclerView) findViewById(R.id.userDetailCallLogRecycler);
        LinearLayoutManager contactLayoutManager = new LinearLayoutManager(this);
        contactLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        callLogRecycler.setLayoutManager(contactLayoutManager);

        // The task's result arrives later on the main thread and fills callLogRecycler, whose
        // layout manager must already be set, as it is above.
        new CallLogFetchTask(contactNumber).execute();

        phoneNumbersLayout = (LinearLayout) findViewById(R.id.phoneNumbersLayout);
        whatsAppLayout = (LinearLayout) findViewById(R.id.whatsAppLayout);
        whatsAppLayout.setVisibility(View.GONE);

        //Initilize banner ad.
        AdView bannerView = (AdView) findViewById(R.id.bannerAdView);
        adManager.loadBanner(bannerView);
    }

    /**
     * The navigation button sets RESULT_OK before finishing, whereas the home item in
     * onOptionsItemSelected finishes without setting a result.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();

            }
        });


        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // scrollRange is cached on the first callback. verticalOffset is 0 when the bar is
                // fully expanded and -scrollRange when it is fully collapsed, so a range of 300
                // with an offset of -300 sums to 0 and sets isShow.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;

                } else if (isShow) {
                    isShow = false;
                }
            }
        });
    }

    /**
     * Falls back to the number when the display name is blank. With a photo URI, Glide loads it,
     * and the listener swaps between the photo and the letter tile; returning false lets Glide
     * still place the result or its error drawable on profileImage. Without a photo URI, the tile
     * is drawn directly. The position extra defaults to 0 when it is absent or the extras are
     * null, and it keys the tile color.
     */
    private void loadContactDetails() {
        String contactName = contactInfo.displayName;
        if (contactName == null || contactName.trim().length() == 0)
            contactName = contactNumber;

        String photoUri = contactInfo.photoUri;
        int position = 0;
        try {
            position = getIntent().getExtras().getInt("position");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (photoUri != null && !photoUri.equals("")) {

            // Copies that are never reassigned, so the anonymous listener can capture them.
            String finalContactName = contactName;
            int finalPosition = position;
            Glide.with(this)
                    .load(photoUri)
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            profileTileImage.setVisibility(View.GONE);
                            profileImage.setVisibility(View.VISIBLE);
                            profileImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(UserProfileActivity.this, ImagePreviewActivity.class);
                                    intent.putExtra("image", contactInfo.photoUri);
                                    startActivity(intent);
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            profileTileImage.setVisibility(View.VISIBLE);
                            try {
                                if (finalContactName != null) {

                                    String[] names = finalContactName.split(" ");
                                    setLetterTileImage(names, finalPosition, profileTileImage);
                                } else {
                                    profileTileImage.setImageResource(R.drawable.ic_user_default_white);
                                    // When the name is null, the default icon is tinted with a
                                    // color picked at random from the whole tileColors array.
                                    int color = tileColors.getColor(new Random().nextInt(tileColors.length()), 0);
                                    profileTileImage.setColorFilter(color);
                                }
                            } catch (Exception e1) {
                                profileTileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                            return false;
                        }
                    })
                    .into(profileImage);
        } else {

            profileTileImage.setVisibility(View.VISIBLE);
            try {
                if (contactName != null) {

                    String[] names = contactName.split(" ");
                    setLetterTileImage(names, position, profileTileImage);
                } else {
                    profileTileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                profileTileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        }


        getSupportActionBar().setTitle("" + contactName);

        // Number rows come before account rows, and both reuse numbersByType after the first call
        // has already stripped and deduplicated its lists.
        addNumberRows();
        addAccountRows();
    }

    /**
     * Walks numbersByType by type, skips TYPE_CUSTOM and inflates one row per deduplicated number.
     * The row and its message icon carry the number as a tag for the shared callClickListener and
     * msgClickListener. HashMap iteration order decides which type's number comes first and
     * therefore keeps the call icon.
     */
    private void addNumberRows() {
        // Only the first number row shows the call icon.
        boolean rowAdded = false;
        for (int key : numbersByType.keySet()) {
            if (key == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                continue;
            }
            removeDuplicateNumbers(numbersByType.get(key));
            for (int number = 0; number < numbersByType.get(key).size(); number++) {
                String strNumberType = getNumberTypeLabel(key);
                // Inflating with a null parent drops the item root's layout_ attributes, so the
                // row takes its size from phoneNumbersLayout's defaults.
                View numberItemView = LayoutInflater.from(UserProfileActivity.this).inflate(R.layout.user_profile_number_type_item, null);
                LinearLayout numberLayout = (LinearLayout) numberItemView.findViewById(R.id.numberLayout);
                TextView txtNumber = (TextView) numberItemView.findViewById(R.id.txtNumber);
                TextView txtNumberType = (TextView) numberItemView.findViewById(R.id.txtNumberType);
                ImageView icnCall = (ImageView) numberItemView.findViewById(R.id.icnCall);
                ImageView icnMsg = (ImageView) numberItemView.findViewById(R.id.icnMessage);

                // INVISIBLE rather than GONE, so later rows keep the icon's space and their
                // columns line up with the first row.
                if (rowAdded) {
                    icnCall.setVisibility(View.INVISIBLE);
                }
                txtNumber.setText(numbersByType.get(key).get(number));
                txtNumberType.setText(strNumberType);
                numberLayout.setTag(numbersByType.get(key).get(number));
                icnMsg.setTag(numbersByType.get(key).get(number));
                numberLayout.setOnClickListener(callClickListener);
                icnMsg.setOnClickListener(msgClickListener);

                phoneNumbersLayout.addView(numberItemView);
                rowAdded = true;
            }
        }
    }

    /**
     * Adds one row of WhatsApp actions per number, after the same TYPE_CUSTOM skip and
     * deduplication as addNumberRows. The availability check uses contactId and the voice-call
     * mime type, not the number, so when it fails, the first number of a type breaks out of that
     * type's loop and the next type is tried.
     */
    private void addAccountRows() {

        for (int key : numbersByType.keySet()) {
            if (key == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                continue;
            }
            removeDuplicateNumbers(numbersByType.get(key));
            for (int number = 0; number < numbersByType.get(key).size(); number++) {
                View accountItemView = LayoutInflater.from(UserProfileActivity.this).inflate(R.layout.user_profile_account_type_item, null);
                TextView voiceCallText = (TextView) accountItemView.findViewById(R.id.txtTitle0);
                TextView videoCallText = (TextView) accountItemView.findViewById(R.id.txtTitle1);
                TextView messageText = (TextView) accountItemView.findViewById(R.id.txtTitle2);


                // Set WhatsApp account available or not
                if (findWhatsAppDataId(contactId, voipCallMimeType) == null)
                    break;

                voiceCallText.setText("Voice call " + numbersByType.get(key).get(number));
                videoCallText.setText("Video call " + numbersByType.get(key).get(number));
                messageText.setText("Message " + numbersByType.get(key).get(number));
                // A fixed copy of the index for the click listeners; key is also a fresh variable
                // on each loop pass, so each listener reads its own row's number. Every action
                // shows interstitial 1 before opening WhatsApp.
                final int finalNumber = number;
                voiceCallText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adManager.showInterstitial(1);
                        openWhatsAppChat(voipCallMimeType, numbersByType.get(key).get(finalNumber));
                    }
                });
                videoCallText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adManager.showInterstitial(1);
                        openWhatsAppChat(videoCallMimeType, numbersByType.get(key).get(finalNumber));
                    }
                });
                messageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adManager.showInterstitial(1);
                        sendWhatsAppMessage(numbersByType.get(key).get(finalNumber));
                    }
                });
                whatsAppLayout.setVisibility(View.VISIBLE);
                whatsAppLayout.addView(accountItemView);
            }
        }
    }
    /**
     * Task for load Query filter - [ALL Contact Details.]
     */
    public class ContactLoadTask extends AsyncTask < Void, Void, Void > {

        /**
         * Assigns the shared lists from a worker thread. Until it finishes, showContactDialog sees
         * null lists and takes its fallback path.
         */
        @Override
        protected Void doInBackground(Void...params) {
            matchingContacts = contactInfo.getPhones(contactId);
            emailContacts = contactInfo.getEmails(contactId);
            addressContacts = contactInfo.getAddresses(contactId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The email button is hidden when the contact has no email entries and shown
            // otherwise.
            if (emailContacts == null || emailContacts.size() == 0) {
                emailLayout.setVisibility(View.GONE);
            } else {
                emailLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * cancel(true) interrupts the load and stops onPostExecute from running, so the email layout
     * is not touched after leaving. The interstitial is requested before the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (contactLoadTask != null && !contactLoadTask.isCancelled()) {
            contactLoadTask.cancel(true);
        }
        adManager.showInterstitial(1);
        super.onBackPressed();
    }

    /**
     * Only the three action layouts map to an action name; any other view id returns without doing
     * anything.
     */
    @Override
    public void onClick(View v) {
        String n_type = "";
        switch (v.getId()) {
            case R.id.lyt_call:
                n_type = "Call";
                break;
            case R.id.lyt_msg:
                n_type = "Msg";
                break;
            case R.id.lyt_email:
                n_type = "Email";
                break;
            default:
                return;
        }
        showContactDialog(n_type);
    }

    /**
     * Shared by every number row. The tag, set in addNumberRows, holds the number as displayed.
     */
    private View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String number = v.getTag().toString();

                CallUtils.callNumber(UserProfileActivity.this, number);
            }
        }
    };

    private View.OnClickListener msgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String number = v.getTag().toString();
                CallUtils.sendSms(UserProfileActivity.this, number);
            }
        }
    };

    /**
     * A field initializer, so it is ready before onCreate. The anonymous TypeToken subclass keeps
     * the generic List<Contact> type, which Gson needs to decode the elements as Contact.
     */
    Type contactListType = new TypeToken < List < Contact >> () {}.getType();


    /**
     * The "From" extra must be present: getStringExtra returns null without it and
     * equalsIgnoreCase would throw. For "Contact", a missing id only triggers a toast, and the id
     * is then replaced by phone lookup of contactNumber anyway. "CallHistory" does the lookup
     * directly. Any other value keeps the empty defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        permissionChecker = new ContactPermissionHelper(this);
        contactInfo = new ContactFetcher(this);
        adManager = AdManager.getInstance(this);
        Intent resultIntent = getIntent();
        String from = resultIntent.getStringExtra("From");
        if (from.equalsIgnoreCase("Contact")) {
            contactId = resultIntent.getStringExtra("contactID");
            contactNumber = resultIntent.getStringExtra("contactNumber");

            if (contactId == null || contactId.equalsIgnoreCase("")) {
                Toast.makeText(UserProfileActivity.this, "No Contact ID Found.", Toast.LENGTH_SHORT).show();

            }
            contactId = getContactIdByNumber(contactNumber);

        } else if (from.equalsIgnoreCase("CallHistory")) {
            contactNumber = resultIntent.getStringExtra("contactNumber");
            System.out.println(">>> number is 11::::" + contactNumber);
            contactId = getContactIdByNumber(contactNumber);
            System.out.println(">>> number is 22::::" + contactId);
        }

        // Both reads run synchronously on the main thread before any view setup. numbersByType
        // must not be null, because addNumberRows iterates it without a check.
        isFavorite = contactInfo.isStarred(contactId);

        numbersByType = contactInfo.getNumbersByType(this, contactId);

        System.out.println(">>>> all types of numbers:::" + numbersByType.size());

        // initViews needs the toolbar's activity state and contactNumber, loadContactDetails needs
        // the views and numbersByType, and the background load starts last.
        initToolbar();
        initViews();
        loadContactDetails();
        contactLoadTask = new ContactLoadTask();
        contactLoadTask.execute();
    }

    /**
     * Stores the menu for toggleBlock. The block item's title comes from the stored block list,
     * checked against contactNumber's digits.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_userprofile, menu);
        optionsMenu = menu;
        MenuItem menuItem = menu.findItem(R.id.menu_fav);
        menuItem.setIcon(isFavorite ? R.drawable.icn_fav_selected : R.drawable.icn_fav);

        if (CallUtils.isBlocked(contactNumber.replaceAll("[^0-9]", "")))
            menu.findItem(R.id.menu_block).setTitle("Unblock");
        else
            menu.findItem(R.id.menu_block).setTitle("Block");
        return true;
    }

    /**
     * Block goes through showContactDialog so a contact with several numbers first picks one.
     * Favorite flips the local flag, then updates both the icon and the provider. Every case still
     * returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_edit:
                editContact(contactId);
                break;
            case R.id.menu_delete:

                confirmDeleteContact(contactId);

                break;
            case R.id.menu_block:
                showContactDialog("Block");
                break;
            case R.id.menu_fav:


                isFavorite = !isFavorite;

                if (isFavorite) {
                    item.setIcon(R.drawable.icn_fav_selected);
                    contactInfo.addToFavorites(contactId);

                } else {
                    item.setIcon(R.drawable.icn_fav);
                    contactInfo.removeFromFavorites(contactId);
                }
                break;

            case R.id.menu_share:
                shareContact(contactId);

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches call-log entries for one number and fills the recycler on the main thread. fetcher
     * is created in onPreExecute, which runs before doInBackground uses it.
     */
    public class CallLogFetchTask extends AsyncTask < Void, Void, ArrayList < CallLogEntry >> {
        String phoneNumber = "";
        CallLogManager fetcher;

        public CallLogFetchTask(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected ArrayList < CallLogEntry > doInBackground(Void... params) {
            return fetcher.getCallLogs(815, phoneNumber);
        }

        @Override
        protected void onPostExecute(ArrayList < CallLogEntry > callLogs) {

            super.onPostExecute(callLogs);
            System.out.println(">>>> logs data::::" + callLogs.size());
            if (callLogAdapter == null) {
                callLogAdapter = new CallLogAdapter(UserProfileActivity.this, callLogs);
                callLogRecycler.setAdapter(callLogAdapter);
            } else {
                callLogAdapter.setCalls(callLogs);
            }
            // An empty list hides the recent-calls label. Any other result, including null, shows
            // it.
            if (callLogs != null && callLogs.size() == 0) {
                recentLabel.setVisibility(View.GONE);
            } else {
                recentLabel.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fetcher = new CallLogManager(UserProfileActivity.this);
            Log.d("Start", "log fetcher start");
        }
    }

}
