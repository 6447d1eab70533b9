/*
 * Shows contacts in a RecyclerView with a fast-scroll bar and an IndexLayoutManager letter
 * overlay, with starred contacts repeated at the top. Contacts are parsed from a JSON string in
 * PreferenceManager into the static contacts list, which the adapter shares. While
 * ContactUploadService is uploading, or nothing is stored yet, the fragment registers as the
 * upload listener and hides the scroll bar. Each uploaded contact is then appended on the UI
 * thread, and when the upload finishes, starred contacts are placed in front and the bar is shown.
 * Otherwise loadContacts fills the list and places the starred contacts at once.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.activity.MainActivity;
import com.altarel.call.blacklist.callblockerfree.callerid.ads.AdManager;
import com.altarel.call.blacklist.callblockerfree.callerid.callhistory.ContactAdapter;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.Contact;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.ContactFetcher;
import com.altarel.call.blacklist.callblockerfree.callerid.customViews.IndexLayoutManager;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.ContactPermissionHelper;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.ContactUploadService;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class ContactsFragment extends Fragment implements ContactUploadService.ContactUploadListener {
    /**
     * Static, so it outlives this fragment and carries over to later instances. The adapter is
     * handed this same instance.
     */
    public static ArrayList<Contact> contacts;
    private final int threshold = 5;
    private final String emojiPattern = "([\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee])";
    private FastScroller fastScroller;
    private RecyclerView contactsRecycler;
    private ContactAdapter contactsAdapter;
    private ContactFetcher favoritesStore;
    private MainActivity mainActivity;
    private AdManager adManager;
    private IndexLayoutManager indexLayout;
    private ContactPermissionHelper permissionHelper;
    private String searchText = "";
    private String pendingQuery = "";
    private int selectedIndex = -1;
    private int[] firstLocation = new int[2];
    private int[] secondLocation = new int[2];
    private int pendingUpdates = 0;

    public ContactsFragment() {
        // Required empty public constructor
    }


    /**
     * Replaces contacts with a fresh parse each time, so running it twice doesn't stack the
     * starred copies. Only JsonSyntaxException is caught; on that, contacts keeps the value it
     * held before.
     */
    private void loadContacts() {

        Type listType = new TypeToken<ArrayList<Contact>>() {
        }.getType();

        try {

            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                contacts = new Gson().fromJson(PreferenceManager.getContactList(), listType);
                ArrayList<Contact> starredContacts = this.favoritesStore.getStarredContacts();
                System.out.println(">>>> contact data size;;;;;;;;;;;;;" + contacts.size());
                // For each starred entry, the stored contact with an equal lookup key is marked
                // starred and inserted at index 0, so it also stays in its usual place. Reversing
                // first keeps the original order: [S1, S2] becomes [S2, S1], and inserting S2 then
                // S1 at index 0 leaves S1, S2 at the top.
                Collections.reverse(starredContacts);
                for (int j = 0; j < starredContacts.size(); j++) {
                    Contact templateContact = findContactByNumber(starredContacts.get(j).getLookupKey());
                    if (templateContact != null) {
                        templateContact.setStarred(true);
                        contacts.add(0, templateContact);
                    }
                }
                System.out.println(">>>> contact data size with fav;;;;;;;;;;;;;" + contacts.size());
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
     * Despite its name, this matches on lookup key. It is a linear scan where the first match
     * wins, entries with a null key are skipped, and it returns null when nothing matches.
     */
    private Contact findContactByNumber(String number) {

        for (int j = 0; j < contacts.size(); j++) {
            if (contacts.get(j).getLookupKey() != null && contacts.get(j).getLookupKey().equals(number)) {
                return contacts.get(j);
            }
        }
        return null;
    }

    private void initViews(View root) {
        AdView adView = root.findViewById(R.id.bannerAdView);
        adManager.loadBanner(adView);
        fastScroller = root.findViewById(R.id.fastscroll);
        contactsRecycler = root.findViewById(R.id.contactsRecyclerView);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        contactsAdapter = new ContactAdapter(getContext(), contacts);
        contactsRecycler.setAdapter(contactsAdapter);
        fastScroller.setRecyclerView(contactsRecycler);
        // Either the upload is running or nothing is stored, so the list fills through
        // onContactUploaded and onUploadFinished.
        if (ContactUploadService.uploading || PreferenceManager.getContactList().equals("")) {
            fastScroller.setVisibility(View.GONE);
            ContactUploadService.setUploadListener(this);
        } else {
            // loadContacts builds a new list instance here, so setContacts must hand that instance
            // to the adapter before sections are built.
            loadContacts();
            contactsAdapter.setContacts(contacts);
            contactsAdapter.buildSections();


            // onCreateView runs on the UI thread, where runOnUiThread runs the Runnable at once
            // rather than queueing it.
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    contactsAdapter.notifyDataSetChanged();
                }
            });

        }

        fastScroller.setBubbleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setHandleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setBubbleTextAppearance(R.style.StyledScrollerTextAppearance);

        indexLayout = root.findViewById(R.id.index_layout);
        // Sticky headers are on. The index layout has finished inflating because the whole root
        // has been inflated.
        indexLayout.attachTo(contactsRecycler, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_contacts, container, false);

        // The host activity must be a MainActivity, or this cast throws.
        mainActivity = (MainActivity) getActivity();
        favoritesStore = new ContactFetcher(getContext());
        permissionHelper = new ContactPermissionHelper(getContext());
        adManager = AdManager.getInstance(getContext());
        // Loaded before initViews because the adapter is built with this list. While the upload
        // service runs, the list keeps what it has filled so far and the listener adds the rest.
        if (!ContactUploadService.uploading) {
            loadContacts();
        } else if (contacts == null) {
            contacts = new ArrayList<>();
        }
        initViews(root);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onContactUploaded(final Contact contact, int counter, int total) {
        // Every change to the list and its notification runs together on the UI thread. The new
        // contact is appended, sections are rebuilt, and a single insert at the end is reported.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contacts.add(contact);
                contactsAdapter.buildSections();
                contactsAdapter.notifyItemInserted(contacts.size() - 1);
            }
        });
    }

    @Override
    public void onUploadFinished() {
        //load fav contacts
        final ArrayList<Contact> starredContacts = this.favoritesStore.getStarredContacts();

        System.out.println(">>>> fav contact data size 111;;;;;;;;;;;;;" + starredContacts.size());
        // The starred list is read and reversed on the calling thread, before the UI-thread work
        // below.
        Collections.reverse(starredContacts);
        // As in loadContacts, favorites are inserted at position 0 as duplicates, in reverse
        // order, on the UI thread after the contacts posted before.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int j = 0; j < starredContacts.size(); j++) {
                    final Contact templateContact = findContactByNumber(starredContacts.get(j).getLookupKey());
                    if (templateContact != null) {
                        templateContact.setStarred(true);
                        contacts.add(0, templateContact);
                        contactsAdapter.buildSections();

                        // This already runs on the UI thread, so the inner runOnUiThread runs at
                        // once and reports each insert at 0 right after the list change.
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                contactsAdapter.notifyItemInserted(0);
                            }
                        });
                    }
                }
            }
        });


        // Queued after the favorites block, or run after it when both execute at once, so the full
        // refresh and showing the scroll bar follow all the inserts.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contactsAdapter.notifyDataSetChanged();
                fastScroller.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
