/*
 * Builds one block-list entry from the typed text and the "type" extra, then appends it to the
 * JSON list kept in PreferenceManager. The whole list is read, changed and written back in a
 * single save. On success the screen returns RESULT_OK to its caller. Going back or leaving
 * through the toolbar instead returns no result.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.BlockedContact;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds one typed number to the stored block list. The "type" extra picks the rule: "inputNumber"
 * blocks the number itself, "beginsWith" every number starting with it, "contains" every number
 * holding it.
 */
public class AddCustomNumberToBlockList extends AppCompatActivity {

    /**
     * Gson needs this TypeToken to read the stored JSON as a List of BlockedContact. A plain
     * List.class would give back untyped maps.
     */
    Type listType = new TypeToken<List<BlockedContact>>() {
    }.getType();
    private EditText numberText;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom_number);

        // A missing extra leaves type null, and then the title and the save both take the plain
        // single-number branch.
        type = getIntent().getStringExtra("type");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        if ("beginsWith".equals(type))
            getSupportActionBar().setTitle("Number begins with");
        else if ("contains".equals(type))
            getSupportActionBar().setTitle("Number contains");
        else
            getSupportActionBar().setTitle("Block a number");
        // Leaving this way sets no result, so the caller sees RESULT_CANCELED and nothing is
        // saved.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        numberText = (EditText) findViewById(R.id.etNumber);
        Button saveButton = (Button) findViewById(R.id.btnSave);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveNumber();
            }
        });
    }

    /**
     * Pattern entries keep their rule in '%' marks, "123%" for begins with and "%123%" for
     * contains; CallUtils.isBlocked strips them from the digits-only subtype before matching.
     */
    private void saveNumber() {
        String number = numberText.getText().toString().trim();
        // The typed text is kept for display, while the subtype keeps only its digits. For
        // example, "+91 98765-01234" gives the subtype "919876501234".
        String normalized = number.replaceAll("[^0-9]", "");
        // A field without digits is refused, since an empty pattern would match every number.
        if (normalized.length() == 0) {
            Toast.makeText(this, "Please enter a number", Toast.LENGTH_SHORT).show();
            return;
        }

        BlockedContact contact = new BlockedContact();
        // Entering "98765" under beginsWith stores the number "98765%" and the subtype "98765%".
        // Under contains the same input is stored as "%98765%".
        if ("beginsWith".equals(type)) {
            contact.setNumber(number + "%");
            contact.setSubtype(normalized + "%");
            contact.setBlocked(true);
        } else if ("contains".equals(type)) {
            contact.setNumber("%" + number + "%");
            contact.setSubtype("%" + normalized + "%");
            contact.setVerified(true);
        } else {
            contact.setNumber(number);
            contact.setSubtype(normalized);
        }

        ArrayList<BlockedContact> blockedList;
        // Stored text that is empty or fails to parse is treated as an empty list. Any exception,
        // including one from reading the stored value, has the same effect, so the save below then
        // replaces what was stored.
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockedList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), listType);
            } else {
                blockedList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockedList = new ArrayList<>();
        }

        // This duplicate check relies on BlockedContact's own equality. An equal entry already in
        // the list leaves the stored list as it was, apart from being rewritten.
        if (!blockedList.contains(contact))
            blockedList.add(contact);
        PreferenceManager.setBlockedContacts(new Gson().toJson(blockedList));

        // RESULT_OK tells the opening screen that the stored list changed.
        setResult(RESULT_OK);
        finish();
    }
}
