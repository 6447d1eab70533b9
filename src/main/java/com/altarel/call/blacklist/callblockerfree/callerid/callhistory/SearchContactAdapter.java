/*
 * Lists contacts in a RecyclerView, each with a name, a number and an avatar, and opens
 * UserProfileActivity when the avatar or the detail area is tapped. Binding goes from bindItem to
 * the holder's bind. bind loads the contact's photo string with Glide. When that load fails, or
 * there is no photo, setContactImage draws a letter tile from the parts of the display name, or a
 * default avatar when the name starts like a phone number. The failure path posts the tile drawing
 * to the view and first checks that the view's current request is still the one that failed, so a
 * recycled row now showing another contact keeps its own image. letterTileProvider and tileSize
 * are set once in the constructor and shared by every row.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.callhistory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.activity.UserProfileActivity;
import com.altarel.call.blacklist.callblockerfree.callerid.contacts.Contact;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.LetterTileProvider;

import java.util.ArrayList;

public class SearchContactAdapter extends RecyclerView.Adapter<SearchContactAdapter.SearchContactViewHolder> {

    private final LetterTileProvider letterTileProvider;
    /**
     * Pixel size read from a dimension resource and used as both the width and the height of every
     * generated tile.
     */
    private final int tileSize;
    private ArrayList<Contact> items ;
    private Context context;

    public SearchContactAdapter(Context context, ArrayList<Contact> items) {
        this.items = items;
        this.context = context;
        letterTileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    /**
     * Returns the first character of the display name in upper case, so "alice" gives "A", and an
     * empty string when the name is null or empty.
     */
    private String getInitial(Contact contact) {
        String displayName = contact.getDisplayName();
        if (displayName == null || displayName.isEmpty()) {
            return "";
        }
        return displayName.substring(0, 1).toUpperCase();
    }

    /**
     * stringParts is the display name split on single spaces. If the first part starts with a
     * digit or '+', the row gets a default avatar keyed by the row position. Otherwise it gets a
     * letter tile built from the initials. Any exception falls through to the default user image
     * at the end.
     */
    private void setContactImage(String[] stringParts, int position, SearchContactViewHolder holder) {
        if (stringParts.length > 0) {
            try {
                // isNum is cleared only when the first character is neither a digit nor '+', so
                // "+1555" and "0800" count as numbers and "Ann" does not.
                boolean isNum = true;
                // An empty first part, as from an empty name or one starting with a space, gets the
                // default user image below.
                if (stringParts[0].length() > 0) {
                    // a name starting with a digit or '+' is a phone number
                    if (stringParts[0].charAt(0) < '0' || stringParts[0].charAt(0) > '9') {
                        if (stringParts[0].charAt(0) != '+') {
                            isNum = false;
                        }
                    }
                    if (isNum) {
                        try {
                            // clear cancels any Glide request still bound to the view, so a late
                            // load cannot replace the bitmap that is set directly on the next
                            // line.
                            Bitmap bitmap = letterTileProvider.createDefaultAvatar("" + position, tileSize, tileSize);
                            Glide.with(context).clear(holder.photoView);
                            holder.photoView.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.photoView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        String contactInitial;
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        // Only the first two parts are used, so "Mary Jane Watson" gives the tile
                        // text "MJ".
                        if (stringParts.length >= 2 && stringParts[0].length() > 0 && stringParts[1].length() > 0) {
                            contactInitial = String.valueOf(stringParts[0].charAt(0)) + String.valueOf(stringParts[1].charAt(0));

                            Bitmap bitmap = tileProvider.createLetterTile("" + contactInitial, "" + position, tileSize, tileSize);
                            Glide.with(context).load(bitmap).into(holder.photoView);

                        } else {
                            // Covers a single-word name or an empty second part. "Cher" gives "C",
                            // and "Ann  Lee" splits into "Ann", "" and "Lee", which also gives
                            // "A".
                            if (stringParts[0] != null && stringParts[0].length() > 0) {
                                contactInitial = String.valueOf(stringParts[0].charAt(0));
                                Bitmap bitmap = tileProvider.createLetterTile("" + contactInitial, "" + position, tileSize, tileSize);
                                Glide.with(context).load(bitmap).into(holder.photoView);
                            } else if (stringParts[1] != null && stringParts[1].length() > 0) {
                                stringParts[1].replaceAll(" ", "");
                                contactInitial = String.valueOf(stringParts[1].charAt(0));

                                Bitmap bitmap = tileProvider.createLetterTile("" + contactInitial, "" + position, tileSize, tileSize);
                                Glide.with(context).load(bitmap).into(holder.photoView);
                            } else {

                                Bitmap bitmap = tileProvider.createLetterTile("" + "##", "" + position, tileSize, tileSize);
                                Glide.with(context).load(bitmap).into(holder.photoView);
                            }
                        }
                    }
                    // Returning here skips the default-image fallback that follows the try block.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Default image for an empty array or first part, or when tile drawing threw.
        Glide.with(context).clear(holder.photoView);
        holder.photoView.setImageResource(R.drawable.ic_user_default_white);
    }

    private Contact getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SearchContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(SearchContactViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }


    public void bindItem(SearchContactViewHolder holder, int position) {
        Contact contact = getItem(position);
        // The selected flag is always passed as false from this adapter.
        holder.bind(contact, getInitial(contact), position, false);
    }

    public SearchContactAdapter.SearchContactViewHolder inflateViewHolder(ViewGroup parent, int itemType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.search_contact_item, parent, false);
        return new SearchContactViewHolder(view);
    }

    class SearchContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView numberView;
        private final ImageView photoView;
        private final LinearLayout detailLayout;


        public SearchContactViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            numberView = (TextView) itemView.findViewById(R.id.txtNumber);
            photoView = (ImageView) itemView.findViewById(R.id.ivProfile);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.detailLayout);
        }

        /**
         * position and contact are captured by the listeners created below, so they keep the
         * values from this bind until the row is bound again.
         */
        public void bind(final Contact contact, String initial, final int position,  boolean selected) {
            nameView.setText(contact.getDisplayName());
            // Shows the primary phone numbers when that string is neither null nor empty, and
            // otherwise shows the lookup key.
            String contactNumber = contact.getPrimaryPhoneNumbers() != null && !contact.getPrimaryPhoneNumbers().equalsIgnoreCase("") ? contact.getPrimaryPhoneNumbers() : contact.getLookupKey();

            numberView.setText(contactNumber);

            //----------- set image---------
            if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals("")) {
                String contactImagePath = "";
                if (contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0)
                    contactImagePath = contact.getStrPhoto();
                Glide.with(context).load(contactImagePath).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        photoView.setImageDrawable(resource);
                        // Returning false lets Glide also deliver the drawable to the target in
                        // its usual way.
                        return false;
                    }


                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // photo could not be loaded, show a letter tile instead; it loads into this
                        // view, so it follows the callback unless a later bind took the view
                        Request failed = target.getRequest();
                        String[] contactNames;
                        try {
                            if (contact.getDisplayName() != null) {
                                // String.split keeps empty strings between repeated spaces and
                                // drops trailing ones. A name starting with a space yields an
                                // empty first part, which setContactImage turns into the default
                                // image.
                                contactNames = contact.getDisplayName().split(" ");

                                photoView.post(() -> { if (target.getRequest() == failed) setContactImage(contactNames, position, SearchContactViewHolder.this); });

                            } else {
                                photoView.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception ie) {
                            photoView.setImageResource(R.drawable.ic_user_default_white);
                        }
                        // Returning true marks the failure as handled, so Glide does not also show
                        // an error drawable on the target.
                        return true;
                    }
                }).into(photoView);
            } else {
                // Reached when the photo string is null or empty.
                try {
                    // A non-null value here can only be the empty string. It is still handed to
                    // Glide, and the same failure path draws the tile.
                    if (contact.getStrPhoto() != null) {
                        Glide.with(context).load(contact.getStrPhoto()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                photoView.setImageDrawable(resource);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                Request failed = target.getRequest();
                                String[] contactNames;
                                try {
                                    if (contact.getDisplayName() != null) {
                                        contactNames = contact.getDisplayName().split(" ");

                                        photoView.post(() -> { if (target.getRequest() == failed) setContactImage(contactNames, position, SearchContactViewHolder.this); });

                                    } else {
                                        photoView.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception ie) {
                                    photoView.setImageResource(R.drawable.ic_user_default_white);
                                }
                                return true;
                            }
                        }).into(photoView);
                    } else {
                        // With a null photo string, the tile is drawn straight away on this thread
                        // with no Glide request.
                        if (contact.getDisplayName() != null) {
                            String[] contactNames = contact.getDisplayName().split(" ");

                            setContactImage(contactNames, position, SearchContactViewHolder.this);

                        } else {
                            photoView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                } catch (Exception ie) {
                    photoView.setImageResource(R.drawable.ic_user_default_white);
                }


            }

            // Both listeners start the same intent. The "contactNumber" extra carries the lookup
            // key rather than the number shown in numberView, and "position" is the adapter
            // position at bind time.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, UserProfileActivity.class);
                    i.putExtra("From", "Contact");
                    i.putExtra("contactID", contact.getContactId());
                    i.putExtra("contactNumber", contact.getLookupKey());
                    i.putExtra("position", position);
                    context.startActivity(i);
                }
            });

            detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the lookup key to standard output before launching the profile
                    // screen.
                    System.out.println(">>> number is 00::::" + contact.getLookupKey());

                    Intent i = new Intent(context, UserProfileActivity.class);
                    i.putExtra("From", "Contact");
                    i.putExtra("contactID", contact.getContactId());
                    i.putExtra("contactNumber", contact.getLookupKey());
                    i.putExtra("position", position);
                    context.startActivity(i);
                }
            });


        }
    }

}
