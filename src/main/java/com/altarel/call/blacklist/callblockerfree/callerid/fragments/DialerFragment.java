/*
 * Runs a phone keypad screen. Twelve keypad views play a key tone and insert a digit, '*' or '#'
 * at the cursor of the number field, keeping typedNumber in step with the field's text. Every text
 * change searches a contact list read from stored JSON. The first match appears in a tappable row,
 * with the typed part bolded, and tapping it copies the number into the field. The back icon
 * deletes at the cursor or clears on long press, the call icon dials typedNumber, and the tone
 * player made in onCreateView is released in onDestroyView.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.customViews.GoEditText;
import com.altarel.call.blacklist.callblockerfree.callerid.customViews.VisibilityListener;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.CallUtils;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.KeyToneplayer;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class DialerFragment extends Fragment {
    /**
     * Index i holds the view with resource id "num_i"; the index is the key's value, with 10 for
     * '*' and 11 for '#'.
     */
    private RelativeLayout[] keypadButtons = new RelativeLayout[12];
    private TextView searchNameView, searchNumberView;
    private RelativeLayout searchLayout;
    private ImageView backIcon, callIcon;
    /**
     * Copy of numberField's text that each keypad and delete edit is built from; every handler
     * that changes the field writes both, and the visibility listener re-reads it from the field.
     */
    private String  typedNumber = "";
    /**
     * Contacts searched by findContact; set by loadContacts, and an empty list when nothing is
     * stored.
     */
    private ArrayList<com.altarel.call.blacklist.callblockerfree.callerid.contacts.Contact> contacts;
    private GoEditText numberField;
    private KeyToneplayer dtmfPlayer;

    TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


            // The trimmed text goes to findContact; an empty string matches the first contact with
            // a lookup key because contains("") is true, which is why the length check below still
            // hides the row.
            com.altarel.call.blacklist.callblockerfree.callerid.contacts.Contact c = findContact(s.toString().trim());

            if (c != null && s.toString().trim().length() > 0) {
                searchNameView.setText("" + c.getDisplayName());
                // Both strings are lowercased so the plain replace inside highlightMatch finds the
                // key; findContact already stored the key lowercased.
                searchNumberView.setText(Html.fromHtml(highlightMatch(c.getLookupKey().toLowerCase(), c.getMatchedKey().toLowerCase())));
                searchLayout.setVisibility(View.VISIBLE);

            } else {


                searchLayout.setVisibility(View.GONE);

            }

        }
    };
    View.OnClickListener keypadListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The edit is built from typedNumber, not from the field, so the two must agree before
            // a key is pressed.
            StringBuilder s = new StringBuilder(typedNumber);
            int cursorPosition;
            // Finds the pressed key by identity; the loop index is the key's value.
            for (int tag = 0; tag < keypadButtons.length; tag++) {


                if (keypadButtons[tag] == v) {


                    try {
                        // Digits play their own tone, and '*' and '#' both play the tone for 1; a
                        // tone failure is only printed, so typing goes on.
                        if (tag < 10) {
                            dtmfPlayer.playKeyTone(tag);
                        } else {
                            dtmfPlayer.playKeyTone(1);

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // keys 10 and 11 are "*" and "#"
                    if (numberField.getText().toString().length() == 0) {

                        // On an empty field the character is appended and the cursor moves to the
                        // end.
                        s.append(tag == 10 ? "*" : tag == 11 ? "#" : tag + "");
                        typedNumber = s.toString();
                        numberField.setText(typedNumber);
                        numberField.setSelection(numberField.getText().length());


                    } else {

                        // A caret gets the character inserted at it, a selection is replaced by
                        // it, and the cursor lands after it. Example: "123" with the caret at 1
                        // and key 9 gives "1923" with the caret at 2; selecting "23" and pressing
                        // '#' gives "1#" with the caret at 2.
                        if (numberField.getSelectionStart() == numberField.getSelectionEnd()) {
                            cursorPosition = numberField.getSelectionEnd();
                            s.insert(cursorPosition, tag == 10 ? "*" : tag == 11 ? "#" : tag + "");
                        } else {
                            cursorPosition = numberField.getSelectionStart();
                            s.replace(cursorPosition, numberField.getSelectionEnd(), tag == 10 ? "*" : tag == 11 ? "#" : tag + "");
                        }
                        typedNumber = s.toString();
                        numberField.setText(typedNumber);
                        numberField.setSelection(cursorPosition + 1);
                    }


                    break;
                }

            }

        }
    };
    /**
     * Works like backspace: removes the character before a caret, or the whole selection with the
     * caret left at its start. Example: "1923" with the caret at 2 becomes "123" with the caret at
     * 1; a caret at 0 changes nothing.
     */
    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StringBuilder s;
            s = new StringBuilder(typedNumber);
            int cursorPosition = 0;

            // Nothing to delete, so only the search row is hidden.
            if (numberField.getText().toString().length() == 0) {
                searchLayout.setVisibility(View.GONE);

            } else {

                if (numberField.getSelectionStart() == numberField.getSelectionEnd()) {

                    cursorPosition = numberField.getSelectionEnd();
                    System.out.println(">>> cursor pos::::" + cursorPosition);

                    if (cursorPosition != 0) {
                        s.replace(cursorPosition - 1, cursorPosition, "");
                        typedNumber = s.toString();
                        numberField.setText(typedNumber);
                        numberField.setSelection(cursorPosition - 1);
                    }

                } else {
                    cursorPosition = numberField.getSelectionStart();
                    s.replace(cursorPosition, numberField.getSelectionEnd(), "");
                    typedNumber = s.toString();
                    numberField.setText(typedNumber);
                    numberField.setSelection(cursorPosition);
                }

                // An emptied field hides the search row.
                if (typedNumber.length() == 0) {
                    searchLayout.setVisibility(View.GONE);

                }

            }
        }
    };

    /**
     * Reads the contact list from the JSON string held by PreferenceManager. An empty string gives
     * an empty list, and a parse that yields null is replaced by an empty list. A
     * JsonSyntaxException is only printed, leaving contacts as it was.
     */
    private void loadContacts() {

        // The TypeToken keeps the generic element type, so Gson builds Contact objects.
        Type listType = new TypeToken<ArrayList<com.altarel.call.blacklist.callblockerfree.callerid.contacts.Contact>>() {
        }.getType();
        try {
            if (!PreferenceManager.getContactList().equals("")) {

                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                contacts = new Gson().fromJson(PreferenceManager.getContactList(), listType);

            } else {

                contacts = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");

            }


            System.out.println(">>>> loading started got contacts>>>>>>>");
            if (contacts == null) {
                contacts = new ArrayList<>();

            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

    }

    /**
     * Wires every view and listener of the inflated layout; the keypad ids are looked up by name,
     * so the layout must define num_0 to num_11.
     */
    private void bindViews(View v) {

        int id;
        for (int loopid = 0; loopid < keypadButtons.length; loopid++) {

            id = getResources().getIdentifier("num_" + loopid, "id", getContext().getPackageName());
            keypadButtons[loopid] = (RelativeLayout) v.findViewById(id);
            keypadButtons[loopid].setOnClickListener(keypadListener);
        }

        searchLayout = (RelativeLayout) v.findViewById(R.id.searchDataLayout);
        searchNameView = (TextView) v.findViewById(R.id.txtSearchedName);
        searchNumberView = (TextView) v.findViewById(R.id.txtSearchedNumber);
        backIcon = (ImageView) v.findViewById(R.id.icnBack);
        callIcon = (ImageView) v.findViewById(R.id.icnCall);

        searchLayout.setVisibility(View.GONE);

        numberField = (GoEditText) v.findViewById(R.id.edtNumber);

        numberField.addTextChangedListener(searchWatcher);
        // On Lollipop and later the soft keyboard is kept from opening on focus, so input comes
        // from the keypad while the cursor and selection still work; older versions make the text
        // selectable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            numberField.setShowSoftInputOnFocus(false);

        } else
            numberField.setTextIsSelectable(true);

        backIcon.setOnClickListener(deleteListener);

        // On both show and hide, typedNumber is re-read from the field, so later keypad edits
        // start from the text on screen.
        numberField.addListener(new VisibilityListener() {
            @Override
            public void show() {
                typedNumber = numberField.getText().toString();
            }

            @Override
            public void hide() {
                typedNumber = numberField.getText().toString();

            }
        });


        callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(">>>> on click call::::" + typedNumber + "::" + numberField.getText().toString());
                // Dials only when typedNumber has non-blank content; a failure of the call is
                // printed and ignored.
                if (typedNumber.trim().length() > 0 && (typedNumber != null || !typedNumber.equals("") || typedNumber.length() > 0)) {

                    try {

                         CallUtils.callNumber(getActivity(), typedNumber);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }
        });


        // Clears the number and hides the search row. Returning false leaves the long press
        // unconsumed, so the release may still deliver a click to deleteListener, which with the
        // field empty only hides the row.
        backIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {


                numberField.setText("");
                typedNumber = "";

                searchLayout.setVisibility(View.GONE);

                return false;
            }
        });


        // Copies the shown number into the field; getText returns the text rendered from the HTML,
        // so the bold markup is not copied. Setting the text runs the search watcher again for the
        // new number.
        searchNumberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                numberField.setText(searchNumberView.getText().toString());
                typedNumber = searchNumberView.getText().toString();

            }
        });


        // Tapping the name copies the number from the number row, the same as tapping the number
        // itself.
        searchNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                numberField.setText(searchNumberView.getText().toString());
                typedNumber = searchNumberView.getText().toString();

            }
        });


        if (numberField.getText().toString().trim().length() == 0) {
            searchLayout.setVisibility(View.GONE);

        }
    }

    /**
     * The tone player is made before the keypad is wired, and contacts load after the views are
     * bound, before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dialler, container, false);

        dtmfPlayer = new KeyToneplayer(getContext());
        bindViews(v);
        loadContacts();
        return v;
    }


    /**
     * Returns mainString with every occurrence of the lowercased key wrapped in bold black font
     * tags by colorize. Null inputs count as empty, an empty mainString gives "", and a key that
     * is absent leaves mainString unchanged. Example: "5551234" with key "123" gives "555<b><font
     * color='#000000'>123</font></b>4".
     */
    public String highlightMatch(String mainString, String key) {
        if (key == null) {
            key = "";
        }

        if (mainString == null) {
            mainString = "";
        }

        int arrayChars = mainString.toCharArray().length;
        StringBuilder output = new StringBuilder(arrayChars);

        if (mainString.length() > 0) {


            if (key.toLowerCase().length() > 0 && mainString.toLowerCase().indexOf(key.toLowerCase()) != -1) {
                String finalKeyMatch = colorize("#000000", key);

                if (finalKeyMatch != null) {
                    mainString = mainString.replace(key.toLowerCase(), finalKeyMatch.toLowerCase());
                    output.append(mainString);

                }
            } else {
                output.append(mainString);
            }

        }
        return output.toString();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Lowercases the key with the default locale and returns the first contact whose lookup key
     * (with spaces removed) or display name contains it; a null key or no match gives null.
     * Example: key "ann" matches the name "Joanna". The match is the list's own object, so
     * setMatchedKey stores the key on it for the watcher to highlight.
     */
    public com.altarel.call.blacklist.callblockerfree.callerid.contacts.Contact findContact(String key) {

        if (key == null) {
            return null;
        }
        key = key.toLowerCase(Locale.getDefault());
        com.altarel.call.blacklist.callblockerfree.callerid.contacts.Contact resultContact = null;
        for (com.altarel.call.blacklist.callblockerfree.callerid.contacts.Contact c : contacts) {
            if (c.getLookupKey() != null && c.getLookupKey().toLowerCase(
                    Locale.getDefault())
                    .replaceAll(" ", "").contains(key)
                    || (c.getDisplayName() != null && c.getDisplayName()
                    .toLowerCase(Locale.getDefault())
                    .contains(key))) {

                resultContact = c;
                resultContact.setMatchedKey(key);
                return resultContact;

            }
        }

        return resultContact;
    }

    /**
     * Wraps s in bold and font-color HTML for Html.fromHtml.
     */
    public String colorize(String color, String s) {
        return String.format("<b><font color='%s'>%s</font></b>", color, s);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView makes a new player with the next view.
        dtmfPlayer.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


}
