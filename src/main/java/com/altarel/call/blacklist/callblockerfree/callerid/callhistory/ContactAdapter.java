/*
 * Binds a list of Contact objects to RecyclerView rows that show a name, a number, a photo or
 * initials tile, an optional letter header and buttons that open a profile screen or place a call.
 * The constructor calls buildSections, which counts the leading favourite rows and records the
 * first position of each initial letter after them. onBindViewHolder uses that map to show a
 * header only on the first row of each letter. Each row's bind starts a Glide photo load that
 * falls back to setInitialsImage. setContacts swaps the list without rebuilding, so buildSections
 * has to run again before the new rows are bound.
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
import com.altarel.call.blacklist.callblockerfree.callerid.utils.CallUtils;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Every row inflates the same contact_item layout whatever getItemViewType returns. Headers are
 * decided per row in onBindViewHolder, not by view type. getSectionTitle supplies the bubble text
 * for the fast scroller.
 */
public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements com.futuremind.recyclerviewfastscroll.SectionTitleProvider {
    private static final int VIEW_TYPE_CONTACT_NO_HEADER = 0;
    private static final int VIEW_TYPE_CONTACT_WITH_HEADER = 2;
    /**
     * Maps an upper-cased first letter to the first adapter position with that letter, counting
     * only positions at or after favoriteCount. Entries keep the order of the list.
     */
    private LinkedHashMap<String, Integer> sectionIndexMap;
    /**
     * Sorted copy of the map's letters. It and the array below are rebuilt on every buildSections
     * call.
     */
    private ArrayList<String> sectionLetters;
    private String[] sections;
    /**
     * Number of rows at the top that appear again later in the list as the same object. bind marks
     * these rows through the header view's tag.
     */
    private int favoriteCount;
    private ArrayList<Contact> contacts;
    private Context context;
    /**
     * Pixel size from R.dimen.letter_tile_size, used as both width and height of every generated
     * tile.
     */
    private final int tileSize;
    private final LetterTileProvider letterTileProvider;

    public ContactAdapter(Context context, ArrayList<Contact> contacts) {
        this.contacts = contacts;
        this.context = context;

        letterTileProvider = new LetterTileProvider(this.context);
        tileSize = this.context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

        buildSections();
    }

    /**
     * Upper-casing keeps the result equal to the keys of sectionIndexMap, which buildSections
     * upper-cases the same way.
     */
    private String getFirstLetter(Contact contact) {
        return contact.getDisplayName().substring(0, 1).toUpperCase();
    }

    // Shows a tile with the initials of the given words, or a plain tile when the text starts like a phone number.
    private void setInitialsImage(String[] words, int position, ContactViewHolder holder) {
        // words comes from splitting the display name on single spaces, so "Mary Ann Lee" gives
        // ["Mary","Ann","Lee"]. When words[0] is empty, as for a name starting with a space, no
        // branch sets an image and the view keeps what it had.
        if (words.length > 0)
            try {
                if (words[0].length() > 0) {
                    char ch = words[0].charAt(0);
                    // A first character that is a digit or '+' marks the name as a phone number,
                    // so a letter tile would show digits. Such rows get the default avatar
                    // instead.
                    if (('0' <= ch && ch <= '9') || ch == '+') {
                        try {
                            Bitmap bitmap = letterTileProvider.createDefaultAvatar(position + "", tileSize, tileSize);
                            // Clearing cancels any Glide request still bound to the view, so a
                            // late photo or tile cannot replace the bitmap set directly on the
                            // next line.
                            Glide.with(context).clear(holder.photoView);
                            holder.photoView.setImageBitmap(bitmap);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If avatar creation throws, the row shows the bundled default user
                            // image rather than a blank view.
                            holder.photoView.setImageResource(R.drawable.ic_user_default_white);
                            return;
                        }
                    }
                    LetterTileProvider tileProvider = new LetterTileProvider(context);
                    Bitmap bitmap;
                    String displayName;
                    String tileKey;
                    int width;
                    int height;
                    // Two non-empty words give two initials: "Mary Ann Lee" becomes "MA", while
                    // "Cher" falls to the next branch and becomes "C".
                    if (words.length >= 2 && (words[0].length() > 0) && (words[1].length() > 0)) {
                        displayName = String.valueOf(words[0].charAt(0)) + String.valueOf(words[1].charAt(0));
                        tileKey = position + "";
                        width = tileSize;
                        height = tileSize;
                    } else if (words[0] != null && words[0].length() > 0) {
                        displayName = String.valueOf(words[0].charAt(0));
                        tileKey = position + "";
                        width = tileSize;
                        height = tileSize;
                    } else if (words[1] != null && words[1].length() > 0) {
                        words[1] = words[1].replaceAll(" ", "");
                        displayName = String.valueOf(words[1].charAt(0));
                        tileKey = position + "";
                        width = tileSize;
                        height = tileSize;
                    } else {
                        // Placeholder text for the tile when neither word has a first character.
                        displayName = "##";
                        tileKey = position + "";
                        width = tileSize;
                        height = tileSize;
                    }
                    // The row position, as a string, is passed as the tile key. The same position
                    // always gives the provider the same key.
                    bitmap = tileProvider.createLetterTile(displayName, tileKey, width, height);
                    // Loading the bitmap through Glide makes it the view's current request and
                    // replaces any pending one. A direct setImageBitmap would not do that.
                    Glide.with(context).load(bitmap).into(holder.photoView);
                }
            } catch (Exception e) {
                e.printStackTrace();
                holder.photoView.setImageResource(R.drawable.ic_user_default_white);
            }
        else
            holder.photoView.setImageResource(R.drawable.ic_user_default_white);
    }

    private Contact getContact(int i) {
        return contacts.get(i);
    }

    /**
     * The favourites at the top are the same contact objects that stand again further down.
     */
    private boolean isTopFavorite(int position) {
        // Compares by reference, not by content, so only the same Contact instance listed again
        // counts. Each call scans the rest of the list.
        for (int i = position + 1; i < contacts.size(); i++) {
            if (contacts.get(i) == contacts.get(position)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Both returned types lead to the same ViewHolder and layout in onCreateViewHolder.
        if (contacts.get(position).hasHeader()) {
            return VIEW_TYPE_CONTACT_WITH_HEADER;
        }
        return VIEW_TYPE_CONTACT_NO_HEADER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.contact_item, viewGroup, false);
        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Example: for [Bob(fav), Ann, Bob], the map is A→1 and B→2. Row 0 gets no header because
        // 2 is not 0, while rows 1 and 2 show "A" and "B".
        Contact contact = getContact(position);
        String header = getFirstLetter(contact);
        // The map value is an Integer unboxed for the comparison. The header appears only on the
        // position stored for this letter.
        boolean showHeader = sectionIndexMap.get(header) == position;
        ((ContactViewHolder) holder).bind(contact, header, position, showHeader);
    }

    /**
     * Only the list reference changes. sectionIndexMap and favoriteCount still describe the old
     * list until buildSections runs.
     */
    public void setContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
    }

    @Override
    public String getSectionTitle(int position) {
        // Returns the first character as written, without upper-casing, so the scroller bubble can
        // differ in case from the row header.
        if (contacts.get(position).getDisplayName() != null) {
            return contacts.get(position).getDisplayName().substring(0, 1);
        } else {
            return "...";
        }
    }

    /**
     * Reuses the existing map when there is one. Positions from the previous list never remain
     * after a rebuild.
     */
    public void buildSections() {
        if (sectionIndexMap == null) {
            sectionIndexMap = new LinkedHashMap<>();
        } else {
            sectionIndexMap.clear();
        }
        // The letters index the list below the favourites at the top.
        favoriteCount = 0;
        // Counting stops at the first row that does not reappear later. For [Bob, Ann, Bob] the
        // count is 1, because row 1 (Ann) stops it.
        while (favoriteCount < contacts.size() && isTopFavorite(favoriteCount)) {
            favoriteCount++;
        }
        for (int index = favoriteCount; index < contacts.size(); index++) {
            final String name = contacts.get(index).getDisplayName();
            // Names of length zero get no section.
            if (name.length() > 0) {
                String c = name.substring(0, 1).toUpperCase();
                // Only the first occurrence is kept, so each letter points at the top row of its
                // group.
                if (!sectionIndexMap.containsKey(c)) {
                    sectionIndexMap.put(c, index);
                }
            }
        }
        // The key set follows list order, and sorting puts the letters in alphabetical order for
        // the arrays.
        this.sectionLetters = new ArrayList<>(sectionIndexMap.keySet());
        Collections.sort(this.sectionLetters);

        sections = new String[this.sectionLetters.size()];
        this.sectionLetters.toArray(sections);
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView sectionTitleView;
        private final TextView numberView;
        private final ImageView photoView;
        private final ImageView favoriteIcon;
        private final LinearLayout detailedLayout;
        private final ImageView callButton;
        private final ImageView detailButton;

        public ContactViewHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.txtName);
            sectionTitleView = (TextView) v.findViewById(R.id.section_title);
            numberView = (TextView) v.findViewById(R.id.txtNumber);
            photoView = (ImageView) v.findViewById(R.id.ivProfile);
            favoriteIcon = (ImageView) v.findViewById(R.id.icnFavorite);
            detailedLayout = (LinearLayout) v.findViewById(R.id.detailedLayout);
            callButton = (ImageView) v.findViewById(R.id.imgCall);
            detailButton = (ImageView) v.findViewById(R.id.imgDetail);
        }

        /**
         * position is captured by the click listeners and the photo fallback, so they act on the
         * position this row had when it was bound.
         */
        public void bind(final Contact contact, String sectionTitle, final int position, boolean showHeader) {
            nameView.setText(contact.getDisplayName());
            sectionTitleView.setText(sectionTitle);
            sectionTitleView.setVisibility(showHeader ? View.VISIBLE : View.GONE);
            // The favourites-at-the-top flag is stored as a string tag on the header view.
            sectionTitleView.setTag((position < favoriteCount) + "");

            // The star icon can only appear on the very first row, and only when that contact is
            // starred.
            if (position == 0 && contact.isStarred()) {
                favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                favoriteIcon.setVisibility(View.GONE);
            }

            // Falls back to the lookup key when the primary number is null or an empty string.
            String number = contact.getPrimaryPhoneNumbers() != null && !contact.getPrimaryPhoneNumbers().equalsIgnoreCase("") ? contact.getPrimaryPhoneNumbers() : contact.getLookupKey();

            numberView.setText(number);

            // This branch loads the photo URI; on load failure the name is split into words for
            // initials.
            if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals("")) {
                String photoUri = "";

                if (contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0) {
                    photoUri = contact.getStrPhoto();
                }
                // Glide tracks one request per target view. Starting this load replaces any
                // request left on the view from a previous binding.
                Glide.with(context)
                        .load(photoUri)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                photoView.setImageDrawable(resource);
                                // Returning false lets Glide also deliver the drawable to the
                                // target after this manual set.
                                return false;
                            }

                            // The initials load into this view, so they follow the callback
                            // unless a later bind took the view; returning true keeps the
                            // loader's (absent) error drawable off them.
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Records which request failed, so the posted fallback can tell
                                // whether the view has since been given a new request.
                                Request failed = target.getRequest();
                                try {
                                    if (contact.getDisplayName() != null) {
                                        String[] words = contact.getDisplayName().split(" ");
                                        // The fallback runs later on the view's thread. It draws
                                        // initials only if the target still holds the failed
                                        // request, so a recycled row bound to another contact
                                        // keeps its own image.
                                        photoView.post(() -> { if (target.getRequest() == failed) setInitialsImage(words, position, ContactViewHolder.this); });
                                    } else {
                                        photoView.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception e2) {
                                    photoView.setImageResource(R.drawable.ic_user_default_white);
                                }
                                return true;
                            }
                        })
                        .into(photoView);
            } else {
                // Reached when the photo string is null or empty.
                try {
                    if (contact.getStrPhoto() != null) {
                        // An empty photo string is still handed to Glide. Initials appear only if
                        // its failure callback runs.
                        Glide.with(context)
                                .load(contact.getStrPhoto())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        photoView.setImageDrawable(resource);
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        Request failed = target.getRequest();
                                        try {
                                            if (contact.getDisplayName() != null) {
                                                String[] words = contact.getDisplayName().split(" ");
                                                photoView.post(() -> { if (target.getRequest() == failed) setInitialsImage(words, position, ContactViewHolder.this); });
                                            } else {
                                                photoView.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        } catch (Exception e2) {
                                            photoView.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                        return true;
                                    }
                                })
                                .into(photoView);
                    } else if (contact.getDisplayName() != null) {
                        String[] words = contact.getDisplayName().split(" ");
                        setInitialsImage(words, position, this);
                    } else {
                        photoView.setImageResource(R.drawable.ic_user_default_white);
                    }

                } catch (Exception e) {
                    photoView.setImageResource(R.drawable.ic_user_default_white);
                }
            }
            // The photo, the detail button and the detail layout all open UserProfileActivity with
            // the same extras. "contactNumber" carries the lookup key, not the displayed number.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contact.getContactId());
                    intent.putExtra("contactNumber", contact.getLookupKey());
                    intent.putExtra("position", position);
                    context.startActivity(intent);

                }
            });

            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Writes the lookup key to standard output on each tap.
                    System.out.println(">>> number is 00::::" + contact.getLookupKey());
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contact.getContactId());
                    intent.putExtra("contactNumber", contact.getLookupKey());
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // Dials the lookup key. Any exception is only printed, so a failed call
                        // leaves no visible sign in the row.
                        CallUtils.callNumber(context, contact.getLookupKey());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Tapping anywhere in the detail area behaves like tapping the photo.
            detailedLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contact.getContactId());
                    intent.putExtra("contactNumber", contact.getLookupKey());
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
        }
    }
}
