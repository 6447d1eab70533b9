/*
 * Shows call-log entries as checkable rows, each with a name or number and an avatar, and keeps a
 * label and a floating button in step with how many are checked. Each bind picks the row text,
 * restores the checkbox from checked, and draws the avatar either from an image URL through Glide
 * or as a generated tile. A tap on the row or its checkbox flips the entry's flag through
 * toggleSelection, which maps the shown position back to allItems. filter rebuilds the shown list
 * from allItems, so both lists must hold the same entry objects for that mapping to work.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.callhistory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.BlockedContact;
import com.altarel.call.blacklist.callblockerfree.callerid.customViews.CustomTextView;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.LetterTileProvider;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Multi-select list of call-log entries to block; selection state lives in the checked array,
 * indexed by position in the full list (allItems).
 */
public class CallLogBlockAdapter extends RecyclerView.Adapter {

    public boolean[] checked;
    /**
     * Rows on screen; this is the very list object the caller passed in, and filter clears and
     * refills it.
     */
    private ArrayList<BlockedContact> items;
    /**
     * Every entry from construction; filter draws from it, and its indices are the indices of
     * checked.
     */
    private ArrayList<BlockedContact> allItems;
    private Context context;
    /**
     * Count of set flags, raised and lowered only by toggleSelection and never taken below zero.
     */
    private int selectedCount = 0;
    private TextView selectedLabel;
    private FloatingActionButton fab;
    /**
     * Fetched once here and read on every bind; keys are phone numbers, and an entry may carry a
     * name and an image.
     */
    private JSONObject contactsJson;
    private final LetterTileProvider avatarGenerator;
    /**
     * Pixel size used as both width and height of generated tiles.
     */
    private final int tileSize;

    public CallLogBlockAdapter(Context context, ArrayList<BlockedContact> itemModels, TextView selectedLabel,
                               FloatingActionButton fab) {
        this.context = context;
        this.items = itemModels;
        this.selectedLabel = selectedLabel;
        this.fab = fab;
        contactsJson =  PreferenceManager.getSearchedContacts();
        allItems = new ArrayList<BlockedContact>();
        allItems.addAll(itemModels);
        // The array is sized once from the initial list; each flag stays with its entry of
        // allItems while filtering.
        checked = new boolean[itemModels.size()];
        avatarGenerator = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Flips the flag of the shown row at a position, then updates count, button and label; e.g.
     * with two selected, unchecking one shows "1 selected" with the button still visible, and
     * unchecking the last hides it.
     */
    private void toggleSelection(final int position,  CallLogViewHolder holder) {
        // Map the shown position back to allItems, since filtering moves entries to other
        // positions in items.
        int index = allItems.indexOf(items.get(position));
        checked[index] = !checked[index];

        if (checked[index])
            selectedCount++;
        else if (selectedCount>0)
            selectedCount--;

        if (selectedCount > 0) {
            fab.setVisibility(View.VISIBLE);
        } else
            fab.setVisibility(View.GONE);

        selectedLabel.setText(selectedCount + " selected");
        // Rebinding this row redraws its checkbox from the new flag.
        notifyItemChanged(position);
    }

    // Numbers get a plain tile, names a tile with their initials.
    private void loadAvatar(String nameSplits[], final int position,  CallLogViewHolder holder) {
        // The first character of the first word picks the tile: a digit or '+' gives the default
        // avatar; otherwise two non-empty words give two initials, e.g. "Ann Lee" gives "AL", and
        // one word gives one.
        if (nameSplits.length > 0) {
            try {
                if (nameSplits[0].length() > 0) {
                    char c = nameSplits[0].charAt(0);
                    if ('0' <= c && c <= '9' || c == '+') {
                        try {
                            Bitmap bitmap = avatarGenerator.createDefaultAvatar(position + "", tileSize, tileSize);
                            // Clearing first stops an earlier Glide load still bound to this view
                            // from replacing the tile when it completes.
                            Glide.with(context).clear(holder.avatar);
                            holder.avatar.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        Bitmap bitmap;
                        if (nameSplits.length >= 2 && nameSplits[0].length() > 0 && nameSplits[1].length() > 0)
                            bitmap = tileProvider.createLetterTile(String.valueOf(nameSplits[0].charAt(0)) + String.valueOf(nameSplits[1].charAt(0)), position + "", tileSize, tileSize);
                        else if (nameSplits[0] != null && nameSplits[0].length() > 0)
                            bitmap = tileProvider.createLetterTile(String.valueOf(nameSplits[0].charAt(0)), position + "", tileSize, tileSize);
                        else if (nameSplits[1] != null && nameSplits[1].length() > 0) {
                            nameSplits[1].replaceAll(" ", "");
                            bitmap = tileProvider.createLetterTile(String.valueOf(nameSplits[1].charAt(0)), position + "", tileSize, tileSize);
                        } else
                            bitmap = tileProvider.createLetterTile("##", position + "", tileSize, tileSize);

                        // Like the number branch, the name tile replaces any pending Glide
                        // load on this view.
                        Glide.with(context).load(bitmap).into(holder.avatar);
                    }
                }
                // Also reached when the first word is empty, which leaves the view as it was; only
                // an empty array or a thrown exception falls through to the default icon.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.avatar.setImageResource(R.drawable.ic_user_default_white);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CallLogViewHolder) holder, position);
    }

    /**
     * Row text comes from the display name, else the searched contact's name for the number, else
     * the model's name, else the number; e.g. no display name and a JSON entry whose name is "Ann"
     * shows "Ann".
     */
    public void bindItem(final CallLogViewHolder holder, final int position) {
        final BlockedContact model = items.get(position);
        String photo = "";
        String nameOrNumber;

        if (model.getDisplayName() != null && !model.getDisplayName().equalsIgnoreCase("")) {
            nameOrNumber = model.getDisplayName();
        } else {
            if (contactsJson.has(model.getNumber())) {
                try {
                    nameOrNumber = contactsJson.getJSONObject(model.getNumber()).getString("name");
                    // A lookup stores "image" only when it found one; without "name" the catch
                    // falls back to the model's name or number.
                    photo = contactsJson.getJSONObject(model.getNumber()).optString("image");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (model.getName() != null && !model.getName().equalsIgnoreCase(""))
                        nameOrNumber = model.getName();
                    else
                        nameOrNumber = model.getNumber();
                }
            } else {
                if (model.getName() != null && !model.getName().equalsIgnoreCase(""))
                    nameOrNumber = model.getName();
                else
                    nameOrNumber = model.getNumber();
            }
        }

        holder.nameOrNumberText.setText(nameOrNumber);

        // Holders are reused across rows, so the checkbox is set from checked on every bind.
        if (checked[allItems.indexOf(model)])
            holder.checkBox.setChecked(true);
        else
            holder.checkBox.setChecked(false);

        // Without an image URL the avatar is built from the words of the row text.
        if (model.getImageUrl() == null || model.getImageUrl().equals("")) {
            try {
                if (nameOrNumber != null) {
                    String[] nameSplits = nameOrNumber.split(" ");
                    loadAvatar(nameSplits, position, holder);
                } else {
                    holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                holder.avatar.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            String imageUrl;
            if ((model.getImageUrl() == null || model.getImageUrl().length() == 0) && (photo != null && photo.length() > 0))
                imageUrl = photo;
            else
                imageUrl = model.getImageUrl();
            // A final copy is needed for the listener, because nameOrNumber can be assigned twice
            // when the JSON lookup throws after the name is read.
            final String fallbackName = nameOrNumber;
            // The load is bound to the avatar, so binding the holder again drops it. A failed load
            // falls back to initials, which load into this view and so follow the callback unless
            // another request has the view by then; returning true keeps Glide's (absent) error
            // drawable off them. On success the drawable is set directly.
            Glide.with(context).load(imageUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    Request failed = target.getRequest();
                    try {
                        if (fallbackName != null) {
                            String[] nameSplits = fallbackName.split(" ");

                            // Posted instead of called directly, because loadAvatar clears or
                            // starts Glide loads on this view, which Glide does not allow from
                            // inside its own request callback.
                            holder.avatar.post(() -> { if (target.getRequest() == failed) loadAvatar(nameSplits, position, holder); });
                        } else {
                            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception e1) {
                        holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                    }
                    return true;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.avatar.setImageDrawable(resource);
                    // Returning false lets Glide hand the same drawable to the target as well.
                    return false;
                }
            }).into(holder.avatar);

        }

        // The checkbox flips its own state on click and toggleSelection flips the flag the same
        // way, so the rebind that follows leaves both agreeing.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(position,  holder);
            }
        });

        // Tapping anywhere on the row toggles the entry just like the checkbox.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelection(position,  holder);
            }
        });
    }

    /**
     * A null query changes nothing and an empty one shows every entry; otherwise an entry stays if
     * its name, display name or number contains the query, ignoring case in the default locale,
     * e.g. "ann" keeps "Joanne".
     */
    public void filter(String query) {
        if (query != null) {
            query = query.toLowerCase(Locale.getDefault());
            items.clear();
            if (query.length() == 0) {
                items.addAll(allItems);
            } else {
                for (BlockedContact m : allItems) {
                    if ((m.getName() != null && m.getName().toLowerCase(Locale.getDefault())
                            .contains(query)) || (m.getDisplayName() != null && m.getDisplayName().toLowerCase(Locale.getDefault())
                            .contains(query))|| (m.getNumber() != null && m.getNumber().toLowerCase(Locale.getDefault())
                            .contains(query)) || (m.getDisplayName() != null && m.getDisplayName().toLowerCase(Locale.getDefault())
                            .contains(query))
                            )
                        items.add(m);
                }
            }

            // Full refresh, since any number of rows may have come or gone.
            notifyDataSetChanged();
        }
    }

    /**
     * Inflates one row layout for every holder; the view type is not consulted.
     */
    public  CallLogViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.call_log_for_block_item, parent, false);
        return new  CallLogViewHolder(view);
    }

    /**
     * Caches the row's views so binds skip repeated findViewById lookups.
     */
    class CallLogViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rowLayout;
        CircleImageView avatar;
        CustomTextView nameOrNumberText;
        CheckBox checkBox;

        public CallLogViewHolder(View view) {
            super(view);
            this.rowLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);
            this.avatar = (CircleImageView) view.findViewById(R.id.ivProfile);
            this.nameOrNumberText = (CustomTextView) view.findViewById(R.id.txtNameOrNumber);
            this.checkBox = (CheckBox) view.findViewById(R.id.chk_contact);
        }
    }
}
