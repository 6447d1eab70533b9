/*
 * Shows the device call history in a swipe-to-refresh list with a banner ad. Each load runs in an
 * AsyncTask whose background thread reads entries through CallLogManager and clones each one into
 * a list item. It adds a date header before the first entry of each new day and resolves a contact
 * photo URI for entries with no photo path. Items are posted one by one to the UI thread through
 * the host activity, appended to the shared logs list, and announced with notifyItemInserted.
 * loadLogs cancels any earlier task before starting a new one, and a load starts when the view is
 * bound and on every swipe.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.ads.AdManager;
import com.altarel.call.blacklist.callblockerfree.callerid.callhistory.CallHistoryAdapter;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.CallLogEntry;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.CallLogManager;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.CallUtils;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;

public class RecentCallsFragment extends Fragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView logsList;
    /**
     * The list the adapter shows; it is only added to or replaced on the UI thread, and a new load
     * may swap in a fresh list.
     */
    private ArrayList<com.altarel.call.blacklist.callblockerfree.callerid.contacts.CallLogEntry> logs;
    private CallHistoryAdapter logsAdapter;
    private TextView noDataView;
    private AdManager adManager;
    /**
     * The newest load; posted cancellation work compares itself with it to tell whether a newer
     * load has taken over.
     */
    private LoadLogsTask loadTask;
    /**
     * Passed as forceReload to every load; nothing here sets it to true.
     */
    private boolean forceRefresh = false;
    public static String apiTag = "API_C2L/1" ;



    /**
     * onPreExecute runs on the UI thread and prepares the reader, host and list; doInBackground
     * reads entries and posts items; onPostExecute rebinds the whole list at the end.
     */
    public class LoadLogsTask extends AsyncTask<Void, Void, ArrayList<com.altarel.call.blacklist.callblockerfree.callerid.contacts.CallLogEntry>> {
        private CallLogManager logReader;
        private Activity host;
        /**
         * Chooses which of two constants getCallLogs receives as its first argument.
         */
        boolean forceReload = false;

        /**
         * Set when doInBackground stops because of cancellation.
         */
        boolean loopBroken = false;

        public LoadLogsTask(boolean forceReload) {
            this.forceReload = forceReload;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            logReader = new CallLogManager(getActivity());
            // Kept for the posts to the UI thread, which may come after the fragment has left it.
            host = getActivity();
            // The no-data text of an earlier empty load goes until this load finds none either.
            noDataView.setVisibility(View.GONE);

            try {
                // A non-empty list from an earlier load is replaced rather than cleared, and the
                // new list goes to the adapter, so this load starts from an empty list; an empty
                // list is kept as it is.
                if (logs != null && logs.size() > 0) {
                    logs = new ArrayList<>();
                    logsAdapter.setItems(logs);
                    refreshLayout.setRefreshing(false);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("Start", "log fetcher start");
        }


        /**
         * Finds the contact for the number and checks that it has a photo row in the contacts Data
         * table. If so, it returns that contact's URI with the photo directory appended. It
         * returns null when no contact matches (an empty id), when the query gives no cursor or no
         * row, or when the query throws.
         */
        public Uri getContactPhotoUri(String number) {
            Uri photoUri = null;
            String contactId = lookupContactId(number);

            if (contactId != null) {

                if (contactId.equalsIgnoreCase(""))
                    return null;

                ContentResolver cr = getContext().getContentResolver();

                try {
                    // Selects the contact's rows with the photo MIME type; only their existence is
                    // checked, and the cursor is closed without reading them.
                    Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID
                                    + "=" + contactId
                                    + " AND "

                                    + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);


                    if (cur == null) {
                        return null;

                    }

                    if (!cur.moveToFirst()) {

                        cur.close();
                        return null;
                    }
                    cur.close();


                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }


                //cursor fetched data
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
                // Long.parseLong succeeds on the id because it came from the _ID column.
                photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                return photoUri != null ? photoUri : null;
            }

            return null;
        }

        @Override
        protected ArrayList<com.altarel.call.blacklist.callblockerfree.callerid.contacts.CallLogEntry> doInBackground(Void... params) {

            System.out.println(">>> doInBackground:::::running...");


            // Reads the entries, passing one of two constants chosen by forceReload and an empty
            // string.
            ArrayList<com.altarel.call.blacklist.callblockerfree.callerid.contacts.CallLogEntry> logEntries = logReader.getCallLogs(forceReload ? 671 : 814, "");
            System.out.println(">>> doInBackground:::::running...000");
            // A null result and an empty list both end in the no-data text, posted only while the
            // task is not cancelled.
            if (logEntries != null) {
                if (logEntries.size() > 0) {

                    // Holds the previous entry's date; it starts empty, so the first entry always
                    // gets a header.
                    String dateDisplayLabel = "";
                    int logTypeFlag = -1;

                    for (int loop = 0; loop < logEntries.size(); loop++) {

                        // On cancellation the list is cleared on the UI thread, unless a newer
                        // load has taken it over, and loopBroken is set, so onPostExecute skips
                        // its final refresh.
                        if (isCancelled()) {

                            System.out.println(">>>> loop is broken....." + logs.size());
                            host.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (loadTask != LoadLogsTask.this) {
                                        return;
                                    }
                                    logs = new ArrayList<>();
                                    logsAdapter.setItems(logs);

                                }
                            });
                            loopBroken = true;
                            return null;
                        }

                        final com.altarel.call.blacklist.callblockerfree.callerid.contacts.CallLogEntry entry = logEntries.get(loop);

                        String dateLabel = CallUtils.formatDate(entry.getDate(), "MMM dd, yyyy");

                        //header item before the first entry of each date
                        if (!TextUtils.equals(dateDisplayLabel, dateLabel)) {
                            logTypeFlag++;
                            logTypeFlag = logTypeFlag % 2;
                            try {
                                // The header is a clone of the day's first entry, with the date as
                                // its title. Entries on days A, A, B become header A, entry,
                                // entry, header B, entry, and a date that comes back after another
                                // date gets a second header.
                                final com.altarel.call.blacklist.callblockerfree.callerid.contacts.CallLogEntry header = (com.altarel.call.blacklist.callblockerfree.callerid.contacts.CallLogEntry) entry.clone();
                                header.setTitle(dateLabel);
                                header.setHeader(true);

                                host.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {


                                        // Appended here on the UI thread, so the last index is this
                                        // item's; a cancelled load adds nothing more.
                                        if (isCancelled()) {
                                            return;
                                        }
                                        logs.add(header);
                                        logsAdapter.notifyItemInserted(logs.size() - 1);
                                        refreshLayout.setRefreshing(false);

                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Remembered so the following entries of the same date get no header.
                            dateDisplayLabel = dateLabel;

                        }


                        //fetching photo when none is set

                        try {

                            // Each entry is cloned so the list item gets the relative time text,
                            // the name as title and the non-header flag; if the time format fails,
                            // the time text is left unset.
                            final com.altarel.call.blacklist.callblockerfree.callerid.contacts.CallLogEntry logEntry = (com.altarel.call.blacklist.callblockerfree.callerid.contacts.CallLogEntry) entry.clone();

                            try {
                                logEntry.setTimeText(CallUtils.formatTimeAgo(logEntry
                                        .getDate()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            logEntry.setTitle(logEntries.get(loop).getName());
                            logEntry.setHeader(false);

                            // A photo is looked up only when the path is null, empty or
                            // "exceptions", ignoring case. The path is then set to "" whether or
                            // not a URI was found; a lookup that throws leaves the URI unset.
                            if (logEntry.getPhotoPath() == null
                                    || logEntry.getPhotoPath().equalsIgnoreCase(
                                    "exceptions")
                                    || logEntry.getPhotoPath().equalsIgnoreCase("")) {

                                try {

                                    Uri contactUri = getContactPhotoUri(logEntries.get(loop).getPhone());
                                    logEntry.setPhotoUri(contactUri);
                                    logEntry.setPhotoPath("");


                                } catch (Exception e) {
                                    logEntry.setPhotoPath("");
                                }

                            }

                            // Posted because logs and the adapter are only touched on the UI
                            // thread; the isCancelled check drops items that arrive after a newer
                            // load has started.
                            host.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (isCancelled()) {
                                        return;
                                    }
                                    logs.add(logEntry);
                                    logsAdapter.notifyItemInserted(logs.size() - 1);
                                    refreshLayout.setRefreshing(false);


                                }
                            });
                        } catch (Exception e) {
                            // A failed clone is printed and that entry is skipped, and the loop
                            // goes on.
                            e.printStackTrace();
                        }
                    }


                } else {

                    host.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isCancelled()) {
                                return;
                            }
                            noDataView.setVisibility(View.VISIBLE);

                        }
                    });

                }
            } else {
                host.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isCancelled()) {
                            return;
                        }
                        noDataView.setVisibility(View.VISIBLE);

                    }
                });

            }
            // The result is always null, because the items have already been posted.
            return null;
        }


        /**
         * Unless the loop was broken, the whole list is rebound after the per-item inserts and the
         * refresh spinner stops; otherwise loopBroken is reset.
         */
        @Override
        protected void onPostExecute(ArrayList<CallLogEntry> callLogEntries) {
            super.onPostExecute(callLogEntries);

            if (loopBroken) {

                System.out.println(">>>> loop is broken 111....." + logs.size());
                loopBroken = false;
            } else {

                logsAdapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }


        }


        /**
         * Queries the PhoneLookup filter URI with the URL-encoded number and returns the _ID of
         * the last row, or "" when there is none; callers treat "" as no contact.
         */
        public String lookupContactId(String number) {
            String contact = "";
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                    BaseColumns._ID};
            Uri uri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            Cursor cursor = getContext().getContentResolver().query(uri, projection, null,
                    null, null);

            if (cursor.moveToFirst()) {
                do {

                    contact = cursor.getString(cursor
                            .getColumnIndex(BaseColumns._ID));

                } while (cursor.moveToNext());

            }
            cursor.close();

            return contact;
        }


    }


    /**
     * Any running load is cancelled before a new one starts. The old task then adds nothing more, and
     * the new one starts from a fresh list.
     */
    private void loadLogs(boolean fromHistory) {

        try {
            if (loadTask != null) {
                if (!loadTask.isCancelled()) {
                    // cancel(true) also interrupts the background thread if it is running.
                    loadTask.cancel(true);
                    System.out.println(">>> cancelled task.....");

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        System.out.println(">>> Starting task....load contacts.....");

        // fromHistory becomes the task's forceReload.
        loadTask = new LoadLogsTask(fromHistory);
        if (loadTask != null) {
            // On Honeycomb and later, the thread pool executor lets the load run alongside other
            // AsyncTasks instead of queueing behind them on the default serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loadTask.execute();
            }
        }
    }


    /**
     * Needs adManager to be set first. Creates the list and hands that same object to the adapter,
     * then starts the first load; a swipe starts another load, which cancels any load still
     * running.
     */
    private void bindViews(View v) {
        //ad banner
        AdView bannerAdView = (AdView) v.findViewById(R.id.bannerAdView);
        adManager.loadBanner(bannerAdView);

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        logsList = (RecyclerView) v.findViewById(R.id.logsRecyclerView);
        noDataView = (TextView) v.findViewById(R.id.txtNoData);

        refreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.swipe_color1, R.color.swipe_color2);

        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getContext());
        // vertical orientation
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        logsList.setLayoutManager(llm);

        logs = new ArrayList<>();

        logsAdapter = new CallHistoryAdapter(getContext(), logs);
        logsAdapter.setShowHeader(true);
        logsList.setAdapter(logsAdapter);
        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadLogs(forceRefresh);

                    }
                });
        loadLogs(forceRefresh);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recent, container, false);
        // Fetched before bindViews, which loads the banner with it.
        adManager = AdManager.getInstance(getContext());


        bindViews(v);

        return v;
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
    public void onDetach() {
        super.onDetach();
    }


}
