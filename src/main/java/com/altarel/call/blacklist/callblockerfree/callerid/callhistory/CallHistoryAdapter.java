/*
 * Binds a list of call log entries to a RecyclerView and lets one call row at a time expand into
 * an options panel. Header entries use a header layout and only get their text set; call rows get
 * a display name, click handlers, call-type icons, missed-call colouring and an avatar. The avatar
 * is tried first from an image URL and then from a contact photo URI, both through Glide; it falls
 * back to a generated letter tile in loadAvatar when a load fails or there is no image. The
 * expanded row's index lives in selectedPosition, which the bind code reads and the row click
 * handler changes before asking for rebinds. Blocking and unblocking read, change and rewrite a
 * JSON list of BlockedContact kept in PreferenceManager.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.callhistory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.activity.UserProfileActivity;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.BlockedContact;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.CallLogEntry;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.CallUtils;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.LetterTileProvider;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One view holder class, CallHistoryViewHolder, serves every view type, so the cast in
 * onBindViewHolder holds for any row that is not an ad.
 */
public class CallHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Backing list, indexed directly by adapter position. It mixes header, ad and call entries,
     * and setItems can swap it for another list.
     */
    private ArrayList<CallLogEntry> items;
    private boolean showHeader;
    /**
     * Index of the single expanded row, or -1 when no row is expanded. Only the click handler on
     * detailLayout changes it.
     */
    private int selectedPosition = -1;
    /**
     * Shared tile generator, used only for names that start with a digit or '+', so that each bind
     * does not create a new one.
     */
    private final LetterTileProvider avatarGenerator;
    /**
     * Width and height in pixels of every letter tile, read once from the letter_tile_size
     * dimension.
     */
    private final int tileSize;

    public CallHistoryAdapter(Context context, ArrayList<CallLogEntry> items) {
        this.context = context;
        this.items = items;
        avatarGenerator = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 2 = ad slot, 1 = header, 0 = call entry
    @Override
    public int getItemViewType(int position) {
        // The ad flag is checked before the header flag, so an entry marked as both counts as an
        // ad.
        if (items.get(position).isAd()) {
            return 2;
        } else {
            return items.get(position).isHeader() ? 1 : 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 1 gets the header layout. Types 0 and 2 both inflate the call line layout, so
        // ad rows also get a full CallHistoryViewHolder.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
            return new CallHistoryViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.callhistorylist_line_item, parent, false);
            return new CallHistoryViewHolder(view);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // A position past the end of the list returns before any view is touched.
        if (position >= items.size()) {
            return;
        }
        // Ad rows are left as inflated. Only a log line is written for them, and the rest of the
        // binding is skipped.
        if (items.get(position).isAd()) {
            System.out.println(">>> load banner here.....");
        } else {
            final CallHistoryViewHolder holder = (CallHistoryViewHolder) viewHolder;

            final CallLogEntry entry = items.get(position);

            // The name is chosen in this order: title, then caller name, then phone. For example,
            // a title of "" and a caller name of "Ann" give "Ann", and isNameFromLocal stays
            // false.
            String txtName;
            // Set to true only when a non-empty title was used. It later hides the add-to-contact
            // option, since the number already has a local name.
            boolean isNameFromLocal = false;
            if (entry.getTitle() != null && !entry.getTitle().equalsIgnoreCase("")) {
                txtName = entry.getTitle();
                isNameFromLocal = true;
                if (!entry.isHeader()) {
                    holder.verifiedIcon.setVisibility(View.GONE);
                }
            } else {
                if (entry.getCallerName() != null && !entry.getCallerName().equalsIgnoreCase("")) {
                    txtName = entry.getCallerName();
                } else {
                    txtName = entry.getPhone();
                }
                if (!entry.isHeader()) {
                    holder.verifiedIcon.setVisibility(View.GONE);
                }
            }

            // A second pass catches a name that is empty, null or the literal text "null". For
            // example, a title of "null" passes the first check, and this pass replaces it with
            // the caller name or the phone. The name can still be null if the phone is null.
            if (txtName == null || txtName.equalsIgnoreCase("") || txtName.equalsIgnoreCase("null")) {
                holder.verifiedIcon.setVisibility(View.GONE);
                if (entry.getCallerName() != null && !entry.getCallerName().equalsIgnoreCase("")) {
                    txtName = entry.getCallerName();
                } else {
                    txtName = entry.getPhone();
                }
            }

            holder.nameText.setText(txtName);
            // Header rows only get their text and a 16sp size. The early return skips the
            // listeners, the icons and the avatar.
            if (entry.isHeader()) {
                holder.nameText.setTextSize(16);
                return;
            } else {
                // Copied into a final local so that the anonymous listeners below can capture it.
                final boolean finalIsNameFromLocal = isNameFromLocal;

                // Tapping the same row sets the selection back to -1 and collapses it, while
                // tapping another row expands that row. Both the old and the new rows are rebound
                // so the visibility code below runs again for each. For example, with row 3
                // expanded, a tap on row 5 sets selectedPosition to 5 and notifies 3 and 5.
                holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int previousPosition = selectedPosition;
                        selectedPosition = selectedPosition == position ? -1 : position;
                        if (previousPosition >= 0) {
                            notifyItemChanged(previousPosition);
                        }
                        notifyItemChanged(position);
                    }
                });

                // Visibility is set in both branches because holders are recycled. A holder that
                // showed an expanded row must be collapsed when it binds any other position.
                if (position == selectedPosition) {
                    holder.optionsLayout.setVisibility(View.VISIBLE);
                    holder.optionDivider.setVisibility(View.VISIBLE);
                    if (finalIsNameFromLocal) {
                        holder.addToContactLayout.setVisibility(View.GONE);
                    } else {
                        holder.addToContactLayout.setVisibility(View.VISIBLE);
                    }
                    // The blocked check uses only the digits of the number. For example, "+1
                    // 555-0100" is checked as "15550100". The label is set on each bind of the
                    // expanded row.
                    if (CallUtils.isBlocked(items.get(position).getPhone().replaceAll("[^0-9]", ""))) {
                        holder.blockReportText.setText("Unblock");
                    } else {
                        holder.blockReportText.setText("Block spam");
                    }
                } else {
                    holder.optionsLayout.setVisibility(View.GONE);
                    holder.optionDivider.setVisibility(View.GONE);
                }

                // The avatar and detailContainer both open UserProfileActivity with the same three
                // extras: the source tag, the phone number and this adapter position.
                holder.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println(">>> number is 00::::" + entry.getPhone());
                        Intent intent = new Intent(context, UserProfileActivity.class);
                        intent.putExtra("From", "CallHistory");
                        intent.putExtra("contactNumber", entry.getPhone());
                        intent.putExtra("position", position);
                        context.startActivity(intent);

                    }
                });

                holder.callIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Any exception from placing the call is printed, so a failed dial
                            // does not end the app from this tap.
                            CallUtils.callNumber(context, entry.getPhone());
                        } catch (Exception exp) {
                            exp.printStackTrace();
                        }
                    }
                });

                holder.addToContactLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // ACTION_INSERT with the RawContacts content type asks the contacts
                            // app for a new-contact editor. The phone number is filled in and
                            // typed as mobile.
                            Intent intent = new Intent(Intent.ACTION_INSERT);
                            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, entry.getPhone());
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.sendMessageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallUtils.sendSms(context, entry.getPhone());
                    }
                });

                // Toggles the block state from the current isBlocked result: a blocked number is
                // unblocked, otherwise it is blocked. The label is set right away.
                // notifyItemChanged then rebinds the row, which sets the label again from
                // isBlocked.
                holder.blockReportLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (CallUtils.isBlocked(items.get(position).getPhone().replaceAll("[^0-9]", ""))) {
                            holder.blockReportText.setText("Block Spam");
                            blockContact(holder, entry.getPhone(), entry.getTitle(), entry.getImageUrl(), false);
                        } else {
                            holder.blockReportText.setText("Unblock");
                            blockContact(holder, entry.getPhone(), entry.getTitle(), entry.getImageUrl(), true);
                        }
                        notifyItemChanged(position);
                    }
                });

                holder.detailContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UserProfileActivity.class);
                        intent.putExtra("From", "CallHistory");
                        intent.putExtra("contactNumber", entry.getPhone());
                        intent.putExtra("position", position);
                        context.startActivity(intent);
                    }
                });

                // An empty call time empties the text, so a recycled holder shows no earlier time.
                if (entry.getCallTime() != null && !entry.getCallTime().equalsIgnoreCase("")) {
                    holder.callTimeText.setText(entry.getCallTime());
                } else {
                    holder.callTimeText.setText("");
                }

                try {
                    // Only three icons fit, so more than three calls add a count. For example,
                    // five call types show "(5),". Three or fewer hide the count.
                    if (entry.getCallTypes().size() > 3) {
                        holder.callCountText.setVisibility(View.VISIBLE);
                        holder.callCountText.setText("(" + entry.getCallTypes().size() + "),");
                    } else {
                        holder.callCountText.setVisibility(View.GONE);
                    }

                    // After the loop this holds the result for the last icon drawn, which is index
                    // min(size, 3) - 1. For example, ["Missed", "Outgoing"] leaves it false.
                    boolean isMissed = false;

                    // Shows up to the three most recent call type icons
                    for (int i = 0; i < entry.getCallTypes().size(); i++) {
                        if (i < 3) {
                            if (i == 0) {
                                if (entry.getCallTypes().get(i).equals("Outgoing")) {
                                    isMissed = false;
                                    holder.callTypeIcon.setBackgroundResource(R.drawable.iv_outgoingcall);
                                } else if (entry.getCallTypes().get(i).equals("Incoming")) {
                                    isMissed = false;
                                    holder.callTypeIcon.setBackgroundResource(R.drawable.iv_incomingcall);
                                } else {
                                    isMissed = true;
                                    holder.callTypeIcon.setBackgroundResource(R.drawable.iv_misscalled);
                                }
                                holder.callTypeIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.secondCallTypeIcon.setVisibility(View.GONE);
                                holder.thirdCallTypeIcon.setVisibility(View.GONE);
                                holder.callTypeIcon.setVisibility(View.GONE);
                            }
                            if (i == 1) {
                                if (entry.getCallTypes().get(i).equals("Outgoing")) {
                                    isMissed = false;
                                    holder.secondCallTypeIcon.setBackgroundResource(R.drawable.iv_outgoingcall);
                                } else if (entry.getCallTypes().get(i).equals("Incoming")) {
                                    isMissed = false;
                                    holder.secondCallTypeIcon.setBackgroundResource(R.drawable.iv_incomingcall);
                                } else {
                                    isMissed = true;
                                    holder.secondCallTypeIcon.setBackgroundResource(R.drawable.iv_misscalled);
                                }
                                holder.callTypeIcon.setVisibility(View.VISIBLE);
                                holder.secondCallTypeIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.thirdCallTypeIcon.setVisibility(View.GONE);
                                holder.secondCallTypeIcon.setVisibility(View.GONE);
                            }
                            if (i == 2) {
                                if (entry.getCallTypes().get(i).equals("Outgoing")) {
                                    isMissed = false;
                                    holder.thirdCallTypeIcon.setBackgroundResource(R.drawable.iv_outgoingcall);
                                } else if (entry.getCallTypes().get(i).equals("Incoming")) {
                                    isMissed = false;
                                    holder.thirdCallTypeIcon.setBackgroundResource(R.drawable.iv_incomingcall);
                                } else {
                                    isMissed = true;
                                    holder.thirdCallTypeIcon.setBackgroundResource(R.drawable.iv_misscalled);
                                }
                                holder.callTypeIcon.setVisibility(View.VISIBLE);
                                holder.secondCallTypeIcon.setVisibility(View.VISIBLE);
                                holder.thirdCallTypeIcon.setVisibility(View.VISIBLE);
                            } else {
                                holder.thirdCallTypeIcon.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Missed rows colour the name, time and count with the block colour. The else
                    // branch restores black and dark gray, so a recycled holder does not keep the
                    // missed colouring.
                    if (isMissed) {
                        holder.nameText.setTextColor(context.getResources().getColor(R.color.block));
                        holder.callTimeText.setTextColor(context.getResources().getColor(R.color.block));
                        holder.callCountText.setTextColor(context.getResources().getColor(R.color.block));
                    } else {
                        holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                        holder.callTimeText.setTextColor(context.getResources().getColor(R.color.dark_gray));
                        holder.callCountText.setTextColor(context.getResources().getColor(R.color.dark_gray));
                    }
                } catch (Exception e) {
                }
            }
            // The avatar is taken from the first source present: the image URL, then the photo
            // URI, then a letter tile built from the name.
            if (entry.getImageUrl() != null && !entry.getImageUrl().equals("")) {

                String imageUrl = "";
                if ((entry.getImageUrl() != null && entry.getImageUrl().length() > 0) || (imageUrl != null && imageUrl.length() > 0)) {
                    imageUrl = entry.getImageUrl();
                }
                final String finalTxtName = txtName;
                // Glide loads the URL into profileImage. On failure, the listener below puts a
                // letter tile in its place.
                Glide.with(context).load(imageUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The request active at failure time is saved here. The posted check
                        // compares against it, so a tile is drawn only if the view still carries
                        // this request.
                        Request failed = target.getRequest();
                        try {
                            String txtName = finalTxtName;
                            if (txtName != null) {

                                // The name is split on single spaces to get initials. For example,
                                // "Ann Lee" gives ["Ann", "Lee"] and then the tile "AL".
                                String[] splits = txtName.split(" ");
                                // The tile loads into this view, which Glide bars inside its
                                // callbacks, so it follows the callback unless a later bind has
                                // put another request on the view.
                                holder.profileImage.post(() -> { if (target.getRequest() == failed) loadAvatar(splits, position, holder); });
                            } else {
                                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception e1) {
                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }

                        // Returning true keeps Glide from setting its (absent) error drawable over
                        // the avatar set here.
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The drawable is set directly. Returning false still lets Glide set the
                        // same resource on its target.
                        holder.profileImage.setImageDrawable(resource);
                        return false;
                    }
                })
                        .into(holder.profileImage);
            } else {
                try {
                    // Default drawable, used when no name is available or tile drawing fails.
                    int imageResId = com.altarel.call.blacklist.callblockerfree.callerid.R.drawable.ic_user_default_white;
                    Uri photoUri = entry.getPhotoUri();
                    if (photoUri != null) {
                        final String finalTxtName = txtName;
                        // Same flow as the URL branch, but loading the contact photo URI. Failure
                        // posts the same stale-request check before drawing the tile.
                        Glide.with(context).load(photoUri).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                Request failed = target.getRequest();
                                try {
                                    if (finalTxtName != null) {
                                        String[] splits = finalTxtName.split(" ");
                                        holder.profileImage.post(() -> { if (target.getRequest() == failed) loadAvatar(splits, position, holder); });
                                    } else {
                                        holder.profileImage.setImageResource(imageResId);
                                    }
                                } catch (Exception e1) {
                                    holder.profileImage.setImageResource(imageResId);
                                }
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.profileImage.setImageDrawable(resource);
                                return false;
                            }
                        })
                                .into(holder.profileImage);
                    } else {
                        // With no image source, the tile is drawn right away. This is not inside a
                        // Glide callback, so no post is needed.
                        if (txtName != null) {
                            String[] splits = txtName.split(" ");
                            loadAvatar(splits, position, holder);
                        } else {
                            holder.profileImage.setImageResource(imageResId);
                        }
                    }
                } catch (Exception e) {
                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            }
        }
    }

    /**
     * Draws the avatar from the name parts. A first part that starts with a digit or '+' gets a
     * default avatar from the shared generator. Otherwise the tile shows initials from up to the
     * first two parts, for example "Ann Lee" gives "AL" and "Ann" gives "A". The position is
     * passed as a string key in each case.
     */
    private void loadAvatar(String[] splits, int position, CallHistoryViewHolder holder) {
        if (splits.length > 0) {
            try {
                if (splits[0].length() > 0) {
                    char letter = splits[0].charAt(0);
                    if (('0' <= letter && letter <= '9') || letter == '+') {

                        try {
                            Bitmap letterTile = avatarGenerator
                                    .createDefaultAvatar("" + position, tileSize, tileSize);
                            // Clearing the view's Glide request first stops a load still in
                            // progress from replacing the bitmap set next.
                            Glide.with(context).clear(holder.profileImage);
                            holder.profileImage.setImageBitmap(letterTile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        // "##" is drawn only when none of the branches below finds a usable
                        // letter.
                        String firstLetter = "##";
                        String secondLetter;
                        Bitmap letterTile;
                        if (splits.length >= 2 && splits[0].length() > 0 && splits[1].length() > 0) {
                            firstLetter = String.valueOf(splits[0].charAt(0));
                            secondLetter = String.valueOf(splits[1].charAt(0));
                            letterTile = tileProvider.createLetterTile(firstLetter + secondLetter,
                                    "" + position, tileSize, tileSize);
                        } else if (splits[0] != null && splits[0].length() > 0) {
                            firstLetter = String.valueOf(splits[0].charAt(0));
                            letterTile = tileProvider.createLetterTile(firstLetter, "" + position, tileSize, tileSize);
                        } else if (splits[1] != null && splits[1].length() > 0) {
                            String txtlast = splits[1].replaceAll(" ", "");
                            firstLetter = String.valueOf(splits[1].charAt(0));
                            letterTile = tileProvider.createLetterTile(firstLetter
                                    , "" + position, tileSize, tileSize);
                        } else {
                            letterTile = tileProvider.createLetterTile(firstLetter
                                    , "" + position, tileSize, tileSize);
                        }
                        // The initials bitmap goes through Glide, which replaces any earlier
                        // request on the view. A slower photo load therefore cannot overwrite the
                        // tile afterwards.
                        Glide.with(context).load(letterTile).into(holder.profileImage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * Looks up each child view once per inflated row, and onBindViewHolder writes to these
     * references. Every view type uses this holder.
     */
    class CallHistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView callTypeIcon, secondCallTypeIcon, thirdCallTypeIcon;
        private LinearLayout detailLayout, optionsLayout;
        private TextView nameText;
        private TextView searchFlagText;
        private TextView callCountText;
        private TextView callTimeText;
        private TextView blockReportText;
        private ImageView profileImage, verifiedIcon, callIcon;

        private LinearLayout addToContactLayout, sendMessageLayout, blockReportLayout, detailContainer;
        private View optionDivider;

        public CallHistoryViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.text);
            searchFlagText = view.findViewById(R.id.search_flag);
            callCountText = view.findViewById(R.id.txtCallCount);
            callTimeText = view.findViewById(R.id.txtCallTime);
            blockReportText = view.findViewById(R.id.txtBlockReport);
            profileImage = view.findViewById(R.id.ivProfile);
            detailLayout = view.findViewById(R.id.detailLayout);
            callTypeIcon = view.findViewById(R.id.ivCallType);
            secondCallTypeIcon = view.findViewById(R.id.ivCallType1);
            thirdCallTypeIcon = view.findViewById(R.id.ivCallType2);
            verifiedIcon = view.findViewById(R.id.imgVerified);
            callIcon = view.findViewById(R.id.imgCall);
            optionDivider = view.findViewById(R.id.option_divider);
            optionsLayout = view.findViewById(R.id.optionsLinear);
            addToContactLayout = view.findViewById(R.id.addToContactLinear);
            sendMessageLayout = view.findViewById(R.id.sendMessageLinear);
            blockReportLayout = view.findViewById(R.id.blockReportLinear);
            detailContainer = view.findViewById(R.id.detailLinear);
        }

        @Override
        public String toString() {
            // Returns the text the row currently shows as its name.
            return nameText.getText().toString();
        }
    }

    /**
     * Swaps the list and rebinds every row. selectedPosition is kept, so it now points at the same
     * index in the new list.
     */
    public void setItems(ArrayList<CallLogEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Stores the flag and rebinds only the header rows, not the whole list.
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        refreshHeaders();
    }

    /**
     * Walks the list and notifies each header's index one at a time. An empty list notifies
     * nothing.
     */
    private void refreshHeaders() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isHeader()) {
                notifyItemChanged(i);
            }
        }
    }

    // Adds or removes the number in the blocked list stored as JSON in preferences
    private void blockContact(CallHistoryViewHolder holder, String number, String name, String photo, boolean shouldBlock) {
        ArrayList<BlockedContact> allBlockedNumbers;
        Type type = new TypeToken<List<BlockedContact>>() {
        }.getType();

        try {
            // An empty stored string, or any parse failure, starts from an empty list. A bad
            // stored value is therefore replaced when the list is written back.
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                allBlockedNumbers = new Gson().fromJson(PreferenceManager.getBlockedContacts(), type);
            } else {
                allBlockedNumbers = new ArrayList<>();
            }
        } catch (Exception e) {
            allBlockedNumbers = new ArrayList<>();
        }


        // The digits-only form goes in subtype, and the number as shown goes in number. For
        // example, "+1 555-0100" stores subtype "15550100".
        String digits = number.replaceAll("[^0-9]", "");
        BlockedContact obj = new BlockedContact();
        obj.setSubtype(digits);
        obj.setNumber(number);
        obj.setLabel("");
        obj.setPhoto(photo);
        obj.setName(name);
        // contains and remove rely on BlockedContact.equals to match the entry built above. Adding
        // happens only when the entry is absent and blocking was asked; removing happens only when
        // it is present and unblocking was asked. Every other combination only shows the "already
        // blocked" toast.
        if (!allBlockedNumbers.contains(obj) && shouldBlock) {
            allBlockedNumbers.add(obj);
            Toast.makeText(context, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else if (allBlockedNumbers.contains(obj) && !shouldBlock) {
            allBlockedNumbers.remove(obj);
            Toast.makeText(context, "Contact unblocked.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Contact already blocked.", Toast.LENGTH_SHORT).show();
        }
        for (BlockedContact object : allBlockedNumbers) {
            Log.d("", "blockContact: " + object);
        }
        // The whole list is serialised and saved on every call, including when nothing was added
        // or removed.
        PreferenceManager.setBlockedContacts(new Gson().toJson(allBlockedNumbers));
    }

}
