/*
 * Shows a contact search screen that filters a contact list cached as JSON in PreferenceManager
 * and shows the matches in a RecyclerView with a banner ad. onCreate builds the views and then the
 * toolbar. initViews registers the search bar listeners, loads the cache into allContacts, and
 * attaches an adapter that shares the filteredContacts list. Every keystroke, the keyboard search
 * action and an optional "searchedText" intent extra all end in searchContacts. searchContacts
 * rebuilds filteredContacts in place and tells the adapter to redraw.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.ads.AdView;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.ads.AdManager;
import com.altarel.call.blacklist.callblockerfree.callerid.callhistory.SearchContactAdapter;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.Contact;
import com.altarel.call.blacklist.callblockerfree.callerid.customViews.CustomTextView;
import com.altarel.call.blacklist.callblockerfree.callerid.customViews.EditTextBackEvent;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class SearchActivity extends AppCompatActivity
{
    private AdManager adManager;
    private RecyclerView contactsRecyclerView;
    private CircleImageView profileImage;
    private RelativeLayout searchResultLayout;
    private SearchContactAdapter contactsAdapter;
    private TextView searchGloballyText;
    /**
     * Full list parsed from the cache once per screen. filteredContacts below is a subset of it
     * that the adapter reads directly.
     */
    private ArrayList<Contact> allContacts;
    private EditTextBackEvent searchBar;
    private ImageView clearButton;
    private ArrayList<Contact> filteredContacts;
    private TextView mobileNumberText, nameText, simNameText, locationText;
    private CustomTextView noDataText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        adManager = AdManager.getInstance(this);
        initViews();
        initToolbar();
    }


    /**
     * The order matters: the listeners are registered before the adapter exists, but they only
     * fire once text changes, and that first happens when the extra is applied after the adapter
     * is set.
     */
    private void initViews()
    {
        //ad setup
        AdView adView = findViewById(R.id.bannerAdView);
        adManager.loadBanner(adView);

        clearButton = findViewById(R.id.clear_btn);
        searchBar = findViewById(R.id.search_bar_text);
        searchResultLayout = findViewById(R.id.apiSearchResult);
        locationText = findViewById(R.id.txtLocation);
        nameText = findViewById(R.id.txtName);
        simNameText = findViewById(R.id.txtSimName);
        mobileNumberText = findViewById(R.id.txtMobileNumber);
        profileImage = findViewById(R.id.ivProfile);

        searchBar.setSingleLine();

        noDataText = findViewById(R.id.txtNoData);
        searchGloballyText = findViewById(R.id.txtSearchGlobally);

        initSearchBar();
        loadContacts();


        filteredContacts = new ArrayList<>();
        contactsRecyclerView = findViewById(R.id.contactsRecyclerView);
        contactsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds this same list object, so searchContacts must clear and refill it
        // rather than assign a new list.
        contactsAdapter = new SearchContactAdapter(this, filteredContacts);
        contactsRecyclerView.setAdapter(contactsAdapter);


        // setText fires the TextWatcher, which runs searchContacts at once. That is why this must
        // stay after filteredContacts and contactsAdapter are created, or the search would
        // dereference null.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("searchedText"))
        {
            searchBar.setText(getIntent().getExtras().getString("searchedText"));
        }

        // The colour is written into the font tag as the int that ContextCompat.getColor returns.
        String searchGloballyHtml = "<font color='" + ContextCompat.getColor(this, R.color.colorPrimary) + "'> Search Globally</font>.";
        searchGloballyText.setText(Html.fromHtml(searchGloballyHtml));
        searchGloballyText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
    }

    /**
     * The Up button hides the soft keyboard if any view has focus, then finishes with RESULT_OK,
     * so the caller gets the same result however the search went.
     */
    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    InputMethodManager inputManager = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }
                setResult(RESULT_OK);
                finish();

            }
        });
    }

    private void initSearchBar()
    {
        searchBar.setOnEditTextImeBackListener(new EditTextBackEvent.OnImeBackListener()
        {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text)
            {
            }
        });

        // The keyboard's search key hides the keyboard and the no-data text and re-runs the search
        // for non-blank text. Returning true consumes only that action, and other actions fall
        // through to the default handling.
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    InputMethodManager inputManager = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(searchBar.getWindowToken(), 0);
                    noDataText.setVisibility(View.GONE);
                    if (searchBar.getText().toString().trim().length() > 0)
                    {
                        searchContacts(searchBar.getText().toString().trim());
                    }
                    handled = true;
                }
                return handled;
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {


                // Blank or whitespace-only text empties the result list instead of searching, so
                // clearing the bar also clears the results.
                if (s.toString().trim().length() > 0)
                {

                    System.out.println(">>> onTextChanged 000::::" + s);
                    clearButton.setVisibility(View.VISIBLE);
                    clearButton.setImageResource(R.drawable.close);
                    clearButton.setVisibility(View.VISIBLE);
                    // The search uses the bar's current trimmed text rather than s, so leading and
                    // trailing spaces never reach the filter.
                    searchContacts(searchBar.getText().toString().trim());
                } else
                {
                    System.out.println(">>> onTextChanged 111::::" + s);


                    filteredContacts.clear();
                    contactsAdapter.notifyDataSetChanged();
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        // Clearing the text triggers onTextChanged with empty text, which also clears the results.
        // The explicit GONE calls here just hide the button and the no-data label at once.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchBar.getText().toString().length() > 0) {
                    searchBar.setText("");
                    clearButton.setVisibility(View.GONE);
                    noDataText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads the cached JSON from PreferenceManager and parses it with Gson into a contact list. An
     * empty cache gives an empty list, and a null parse result is replaced by an empty list. A
     * JsonSyntaxException is caught and printed, leaving allContacts as it was before the call.
     */
    private void loadContacts()
    {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<Contact>>()
        {
        }.getType();

        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());

                allContacts = gson.fromJson(PreferenceManager.getContactList(), listType);
            } else {
                allContacts = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
            System.out.println(">>>> loading started got contacts>>>>>>>");

            if (allContacts == null) {
                allContacts = new ArrayList<>();
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

    }

    /**
     * Matches case-insensitively in the default locale against the lookup key with spaces removed,
     * or against the display name as is. For example, the query "Ann" becomes "ann" and matches
     * the display name "Joanne". A lookup key "12 34" becomes "1234" and matches the query "23". A
     * query containing a space can therefore match only display names.
     */
    public void searchContacts(String s)
    {
        final String text = s.toLowerCase(Locale.getDefault());
        filteredContacts.clear();
        for (Contact contact : allContacts)
            if ((contact.getLookupKey() != null && contact.getLookupKey().toLowerCase(Locale.getDefault()).replaceAll(" ", "").contains(text)) ||
                    (contact.getDisplayName() != null && contact.getDisplayName().toLowerCase(Locale.getDefault()).contains(text)))
            {
                // Each hit records the lowercased query on the contact, so the adapter can use it
                // for that row.
                contact.setMatchedKey(text);
                filteredContacts.add(contact);
            }

        System.out.println(">>> data size is:::" + filteredContacts.size());
        contactsAdapter.notifyDataSetChanged();
    }
}
