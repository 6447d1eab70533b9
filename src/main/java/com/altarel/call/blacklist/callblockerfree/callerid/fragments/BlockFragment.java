/*
 * Shows the stored block list in a RecyclerView, newest first, and adds entries through a dialog
 * with five options. The list is a JSON string from PreferenceManager that Gson parses into
 * blockedContacts, which the adapter shares. An empty string or a parse failure gives an empty
 * list and the empty-state view. Each option starts an activity for result with code 1001, and on
 * RESULT_OK onActivityResult reparses the stored JSON, refills the same list in place and notifies
 * the adapter. adManager must be set before initViews, which onCreateView handles.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.ads.AdManager;
import com.altarel.call.blacklist.callblockerfree.callerid.activity.AddCustomNumberToBlockList;
import com.altarel.call.blacklist.callblockerfree.callerid.activity.CallLogsForBlockActivity;
import com.altarel.call.blacklist.callblockerfree.callerid.callhistory.SelectBlocklistAdapter;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.BlockedContact;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlockFragment extends Fragment {


    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds
     * BlockedContact objects rather than plain maps.
     */
    Type listType = new TypeToken<List<BlockedContact>>() {
    }.getType();
    private AdView adView;
    private RecyclerView blockedList;
    private LinearLayout noDataLayout;
    private FloatingActionButton addButton;
    private TextView noDataText;
    private SelectBlocklistAdapter adapter;
    private AdManager adManager;
    /**
     * Used by all five launches, while onActivityResult checks the literal 1001, so the two values
     * must stay equal.
     */
    private final int requestCode = 1001;
    /**
     * Null until initViews runs. After that it is the same instance the adapter holds, so updates
     * clear and refill it instead of replacing it.
     */
    private ArrayList<BlockedContact> blockedContacts = null;

    public BlockFragment() {
        // Required empty public constructor
    }


    /**
     * Two rows open CallLogsForBlockActivity with isFromCallLogs set to true or false. Three open
     * AddCustomNumberToBlockList with type "inputNumber", "beginsWith" or "contains". Each row
     * then dismisses the dialog.
     */
    private void showBlockCriteriaDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View layoutView = LayoutInflater.from(getContext()).inflate(R.layout.block_criteria_popup, null, false);
        builder.setView(layoutView);

        LinearLayout fromCallsLinear = (LinearLayout) layoutView.findViewById(R.id.fromCallsLogLinear);
        LinearLayout fromContactsLinear = (LinearLayout) layoutView.findViewById(R.id.fromContactsLinear);
        LinearLayout inputNumberLayout = (LinearLayout) layoutView.findViewById(R.id.inputNumberLinear);
        LinearLayout numberBeginsWithLayout = (LinearLayout) layoutView.findViewById(R.id.numberBeginsWith);
        LinearLayout numberContainsLayout = (LinearLayout) layoutView.findViewById(R.id.numberContains);


        // Created before the click handlers are set, because each handler captures this final
        // local in order to dismiss it.
        final AlertDialog dialog = builder.create();

        fromCallsLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CallLogsForBlockActivity.class);
                intent.putExtra("isFromCallLogs", true);
                // The fragment's own startActivityForResult sends the result back to this
                // fragment's onActivityResult. Any error while dismissing is printed and ignored.
                startActivityForResult(intent, requestCode);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        fromContactsLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CallLogsForBlockActivity.class);
                intent.putExtra("isFromCallLogs", false);
                startActivityForResult(intent, requestCode);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        inputNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AddCustomNumberToBlockList.class);
                intent.putExtra("type", "inputNumber");
                startActivityForResult(intent, requestCode);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        numberBeginsWithLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AddCustomNumberToBlockList.class);
                intent.putExtra("type", "beginsWith");
                startActivityForResult(intent, requestCode);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        numberContainsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AddCustomNumberToBlockList.class);
                intent.putExtra("type", "contains");
                startActivityForResult(intent, requestCode);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.show();

    }

    private void initViews(View view) {
        adView = view.findViewById(R.id.bannerAdView);
        noDataLayout = view.findViewById(R.id.noDataLinear);
        blockedList = view.findViewById(R.id.emoji_recylerView);
        noDataText = view.findViewById(R.id.txtNoData);
        noDataText.setText("Seems good that you do not need to block any contacts yet.");
        addButton = view.findViewById(R.id.addBlockFab);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        blockedList.setLayoutManager(llm);
        try {
            // An empty stored string skips parsing. Any exception, such as malformed JSON, falls
            // back to an empty list instead of failing view creation.
            blockedContacts = PreferenceManager.getBlockedContacts().equals("") ? new ArrayList<>() : new Gson().fromJson(PreferenceManager.getBlockedContacts(),
                    listType);
        } catch (Exception e) {
            blockedContacts = new ArrayList<>();
        }
        // Entries are reversed so the last one stored shows first: stored [A, B, C] displays as C,
        // B, A. With an empty list, the ad view is set GONE and no banner is requested.
        if (blockedContacts.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            blockedList.setVisibility(View.VISIBLE);
            adManager.loadBanner(adView);
            Collections.reverse(blockedContacts);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            blockedList.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }
        // The adapter gets this exact list, which onActivityResult later changes in place.
        adapter = new SelectBlocklistAdapter(getContext(), blockedContacts);
        blockedList.setAdapter(adapter);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBlockCriteriaDialog();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_block, container, false);

        // Must come before initViews, which loads the banner through adManager.
        adManager = AdManager.getInstance(getContext());
        initViews(root);
        return root;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Responds only to this fragment's code 1001 with a successful result. If the stored
        // string is now empty, the list shown stays as it was.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {

            try {
                if (!PreferenceManager.getBlockedContacts().equals("")) {
                    ArrayList<BlockedContact> storedContacts = new Gson().fromJson(
                            PreferenceManager.getBlockedContacts(),
                            listType);
                    // Clearing and refilling keeps the adapter's reference valid. The reverse
                    // matches the newest-first order set up in initViews.
                    blockedContacts.clear();
                    blockedContacts.addAll(storedContacts);
                    Collections.reverse(blockedContacts);
                    if (blockedContacts.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                        blockedList.setVisibility(View.VISIBLE);
                        // initViews sets the ad view to GONE only when the list was empty, so a
                        // banner is requested when the first entry arrives.
                        if (adView.getVisibility() == View.GONE)
                            adManager.loadBanner(adView);
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                        blockedList.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
