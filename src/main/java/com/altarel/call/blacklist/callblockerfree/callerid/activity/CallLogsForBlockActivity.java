/*
 * Builds a pick list of BlockedContact rows from either the call log or the contact list stored as
 * JSON, and lets the adapter filter and check them. On save the checked rows are merged into the
 * stored block list. The rows are loaded into items before the adapter exists. A full snapshot of
 * them, allItems, is taken at the same moment, so the adapter's checked array and the snapshot
 * share one index order. The adapter, the selection label and the floating button are tied
 * together only through the adapter's constructor.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.callhistory.CallLogBlockAdapter;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.BlockedContact;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.CallLogEntry;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.Contact;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.CallLogManager;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists call-log numbers ("isFromCallLogs" true) or stored contacts (false) to pick from; the
 * floating button adds the checked ones to the stored block list.
 */
public class CallLogsForBlockActivity extends AppCompatActivity {

    /**
     * The TypeToken keeps the generic element type so Gson can rebuild the stored block list.
     */
    Type listType = new TypeToken<List<BlockedContact>>() {
    }.getType();
    /**
     * This list is handed to the adapter, and the search filter works on it. The full list is kept
     * separately in allItems.
     */
    private ArrayList<BlockedContact> items = new ArrayList<>();
    /**
     * The unfiltered rows are kept here for saving.
     */
    private ArrayList<BlockedContact> allItems;
    private CallLogBlockAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_logs_for_block);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Without the extra the screen shows the call log, because the default is true.
        if (getIntent().getBooleanExtra("isFromCallLogs", true))
            loadCallLogs();
        else
            loadContacts();

        TextView selectedText = (TextView) findViewById(R.id.txtSelected);
        FloatingActionButton saveFab = (FloatingActionButton) findViewById(R.id.fabSave);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The snapshot must be taken after loading and before any filtering. Otherwise its indexes
        // would not line up with adapter.checked.
        allItems = new ArrayList<>(items);
        adapter = new CallLogBlockAdapter(this, items, selectedText, saveFab);
        recyclerView.setAdapter(adapter);

        EditText searchText = (EditText) findViewById(R.id.etSearch);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The list is filtered again on every keystroke, using the whole current text.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        saveFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveChecked();
            }
        });
    }

    /**
     * One row per number; equal numbers (same digits) are listed once.
     */
    private void loadCallLogs() {
        // An entry such as "+91 98765-01234" gives the subtype "919876501234", while the number
        // keeps the log's own form.
        ArrayList<CallLogEntry> logs = new CallLogManager(this).getCallLogs(814, "");
        for (CallLogEntry log : logs) {
            BlockedContact contact = new BlockedContact();
            contact.setNumber(log.getPhone());
            contact.setSubtype(log.getPhone().replaceAll("[^0-9]", ""));
            contact.setName(log.getName());
            // Entries whose number has no digits are skipped. A number already listed, by
            // BlockedContact's equality, is added only once.
            if (!contact.getSubtype().equals("") && !items.contains(contact))
                items.add(contact);
        }
    }

    private void loadContacts() {
        ArrayList<Contact> contacts;
        try {
            // Contact JSON that is empty, unreadable or throws on reading gives an empty pick list
            // rather than an error.
            if (!PreferenceManager.getContactList().equals("")) {
                contacts = new Gson().fromJson(PreferenceManager.getContactList(), new TypeToken<List<Contact>>() {
                }.getType());
            } else {
                contacts = new ArrayList<>();
            }
        } catch (Exception e) {
            contacts = new ArrayList<>();
        }

        for (Contact c : contacts) {
            BlockedContact contact = new BlockedContact();
            contact.setNumber(c.getLookupKey());
            // The national number, the form incoming calls are checked in.
            contact.setSubtype(c.getNormalizedNumber());
            contact.setName(c.getDisplayName());
            contact.setPhotoUri(c.getStrPhoto());
            contact.setContactId(c.getContactId());
            // A contact without a normalized number is left out, as are duplicates by
            // BlockedContact's equality.
            if (!contact.getSubtype().equals("") && !items.contains(contact))
                items.add(contact);
        }
    }

    /**
     * The checked flags index the full list, which the filter leaves as it was; numbers already
     * in the stored list are not added twice.
     */
    private void saveChecked() {
        ArrayList<BlockedContact> blockedList;
        // If the stored list fails to parse, it is replaced by the checked rows alone once this
        // method writes.
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockedList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), listType);
            } else {
                blockedList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockedList = new ArrayList<>();
        }

        // The loop runs over the unfiltered snapshot, so rows hidden by the current search still
        // count if they were checked. This assumes adapter.checked has at least one flag per
        // snapshot row.
        for (int i = 0; i < allItems.size(); i++) {
            if (adapter.checked[i] && !blockedList.contains(allItems.get(i)))
                blockedList.add(allItems.get(i));
        }
        // The merged list replaces the stored JSON in one write.
        PreferenceManager.setBlockedContacts(new Gson().toJson(blockedList));

        setResult(RESULT_OK);
        finish();
    }
}
