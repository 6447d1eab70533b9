/*
 * Lists blocked entries with a label, an optional display name, an avatar and a remove control.
 * Entries flagged isBlocked or isVerified are number patterns and get a fixed icon with a border;
 * the rest get an image from their URL through Glide, or letter tiles when there is no URL or the
 * load fails. removeEntry drops the tapped entry from the list stored as Gson JSON in
 * PreferenceManager, saves the result, and refills items from it. items is the caller's own list
 * object, cleared and refilled there.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.callhistory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.BlockedContact;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.LetterTileProvider;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectBlocklistAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Gson type token for reading the stored JSON back as a list of BlockedContact.
     */
    Type listType = new TypeToken<List<BlockedContact>>() {
    }.getType();
    /**
     * Rows on screen; the caller's list object, which removeEntry clears and refills.
     */
    private ArrayList<BlockedContact> items;
    private final LetterTileProvider avatarGenerator;
    private final int tileSize;

    public SelectBlocklistAdapter(Context context, ArrayList<BlockedContact> blockedModels) {
        this.context = context;
        this.items = blockedModels;
        avatarGenerator = new LetterTileProvider(context);
        // Pixel size used for both sides of every generated tile.
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    // Numbers get a plain tile, names a tile with their initials.
    private void loadAvatar(String nameSplits[], final int position, SelectViewHolder holder) {
        // Makes the same tile choice as the call-log adapter, but sets bitmaps straight on the
        // view with no Glide call, so onLoadFailed can call it directly.
        if (nameSplits.length > 0) {
            try {
                if (nameSplits[0].length() > 0) {
                    char c = nameSplits[0].charAt(0);
                    if ('0' <= c && c <= '9' || c == '+') {
                        try {
                            Bitmap bitmap = avatarGenerator.createDefaultAvatar(position + "", tileSize, tileSize);
                            holder.avatar.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        Bitmap bitmap;
                        // Two non-empty words give two initials, e.g. "Ann Lee" gives "AL";
                        // otherwise one letter of the first word, or "##".
                        if (nameSplits.length >= 2 && nameSplits[0].length() > 0 && nameSplits[1].length() > 0)
                            bitmap = tileProvider.createLetterTile(String.valueOf(nameSplits[0].charAt(0)) + String.valueOf(nameSplits[1].charAt(0)), position + "", tileSize, tileSize);
                        else if (nameSplits[0] != null && nameSplits[0].length() > 0)
                            bitmap = tileProvider.createLetterTile(String.valueOf(nameSplits[0].charAt(0)), position + "", tileSize, tileSize);
                        else if (nameSplits[1] != null && nameSplits[1].length() > 0) {
                            nameSplits[1].replaceAll(" ", "");
                            bitmap = tileProvider.createLetterTile(String.valueOf(nameSplits[1].charAt(0)), position + "", tileSize, tileSize);
                        } else
                            bitmap = tileProvider.createLetterTile("##", position + "", tileSize, tileSize);

                        holder.avatar.setImageBitmap(bitmap);
                    }
                    // Returns only after a tile or icon was set for a non-empty first word.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when split gave no parts or an empty first one, or tile creation threw.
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
        bindItem((SelectViewHolder) holder, position);
    }

    /**
     * The top label shows the name, else the number; for pattern entries each '%' in the number
     * shows as '?', e.g. "555%" appears as "555?".
     */
    public void bindItem(final SelectViewHolder holder, final int position) {
        final BlockedContact model = items.get(position);

        if (model.getName() != null && !model.getName().equalsIgnoreCase("")) {
            holder.numberText.setText(model.getName());
        } else {
            if (model.isBlocked() || model.isVerified())
                holder.numberText.setText(model.getNumber().replaceAll("%", "?"));
            else
                holder.numberText.setText(model.getNumber());
        }

        // Source of the initials; it falls back to the name, never the number, so an entry with
        // neither display name nor name ends with the default icon.
        final String nameOrNumber;

        if (model.getDisplayName() != null && !model.getDisplayName().equalsIgnoreCase("")) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(model.getDisplayName());
            nameOrNumber = model.getDisplayName();
        } else {
            holder.nameText.setVisibility(View.GONE);
            nameOrNumber = model.getName();
        }

        // The lambda keeps this bind's position, which removeEntry uses to index items.
        holder.unblockButton.setOnClickListener(v -> removeEntry(position));

        // Begins-with and contains patterns always get a fixed icon with a border, never an image
        // or initials. The icons and tiles below are set directly, so a load still bound to the
        // view from an earlier bind of this holder is dropped first.
        Glide.with(context).clear(holder.avatar);
        // Pattern entries never load a URL, even when one is set.
        if (model.isBlocked() || model.isVerified()) {
            // isBlocked is checked first, so an entry with both flags gets the begins-with icon.
            if (model.isBlocked())
                holder.avatar.setImageResource(R.drawable.icn_number_begins_with);
            else
                holder.avatar.setImageResource(R.drawable.icn_number_contains);

            holder.avatar.setBorderWidth(1);

        } else if (model.getImageUrl() == null || model.getImageUrl().equals("")) {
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

            // Reset because a reused holder may still carry the pattern border.
            holder.avatar.setBorderWidth(0);
        } else {
            holder.avatar.setBorderWidth(0);
            // On a failed image load the listener falls back to the initials tile; returning true
            // keeps Glide from setting its (absent) error drawable over it.
            Glide.with(context).load(model.getImageUrl()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holder.avatar.setImageDrawable(resource);
                    // Returning false lets Glide also set the drawable on the target.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    try {
                        if (nameOrNumber != null) {
                            String[] nameSplits = nameOrNumber.split(" ");
                            loadAvatar(nameSplits, position, holder);
                        } else {
                            holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } catch (Exception e1) {
                        holder.avatar.setImageResource(R.drawable.ic_user_default_white);
                    }

                    return true;
                }
            }).into(holder.avatar);
        }
    }

    public SelectViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context rather than the stored one; the view type is not
        // used.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blocklist_select_item, parent, false);
        return new SelectViewHolder(view);
    }

    /**
     * Rebuilds the list from the stored JSON, not from the displayed items, less the entry shown
     * at this position (found by BlockedContact.equals), so a stored list changed elsewhere
     * since loses only that entry.
     */
    public void removeEntry(int position) {
        ArrayList<BlockedContact> models;
        try {
            // If reading fails, models starts empty, so the tapped entry is not found, the screen
            // empties and an empty list is saved.
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                // Unreadable or empty stored JSON is treated as an empty list.
                models = new Gson().fromJson(PreferenceManager.getBlockedContacts(), this.listType);
            } else
                models = new ArrayList<>();
        } catch (Exception e) {
            models = new ArrayList<>();
        }

        // Stored order is the reverse of the displayed order.
        Collections.reverse(models);
        // Removal goes by equals and drops the first equal entry only; e.g. stored [A, B, C] is
        // displayed [C, B, A], so tapping position 1 removes B, shows [C, A] and saves [A, C].
        models.remove(this.items.get(position));
        this.items.clear();
        items.addAll(models);
        // Full refresh, since every position after the removed row shifts and each row's remove
        // listener holds its bound position.
        notifyDataSetChanged();
        if (models.size() >= 0) {
            // Turn back into stored order before saving.
            Collections.reverse(models);
            PreferenceManager.setBlockedContacts((new Gson()).toJson(models));
        }
    }

    /**
     * Caches the row's views so binds skip repeated lookups.
     */
    class SelectViewHolder extends RecyclerView.ViewHolder {

        /**
         * numberText is the top label and may hold a name; nameText shows the display name and is
         * hidden without one.
         */
        private TextView numberText, nameText;
        private CircleImageView avatar;
        private TextView unblockButton;

        public SelectViewHolder(View view) {
            super(view);

            this.avatar = (CircleImageView) view.findViewById(R.id.ivProfile);
            this.numberText = (TextView) view.findViewById(R.id.txt_number);
            this.nameText = (TextView) view.findViewById(R.id.txt_name);
            this.unblockButton = (TextView) view.findViewById(R.id.unblock);
        }
    }

}
