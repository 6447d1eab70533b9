/*
 * Handles each incoming call. Blocked numbers are ended and any card hidden. Numbers for which
 * CallLogChecker returns a cursor are left alone. Other numbers are sent to a CallerLookupClient
 * lookup when unknown callers are to be shown. When a result arrives, the listener shows the
 * caller card in the shared OverlayWindow, but only with overlay permission and when no card is
 * up. It then binds the views, starts the ripple, and fills in name, number, location and avatar.
 * rootView, the label fields and ripple are set by bindViews and startRipple, and the result
 * handlers read them afterwards. isCancelled gates late writes to the name label, and each
 * resolved name is saved through PreferenceManager.saveSearchedContact.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.CallerDialog;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.shaperipplelibrary.ShapeRipple;
import com.altarel.call.blacklist.callblockerfree.callerid.shaperipplelibrary.shape.CircleRippleShape;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.CallLogChecker;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.CallUtils;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.LetterTileProvider;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PhoneNumberFormatter;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class IncomingCallDialog {
    private static int ACCENT_SEED = 237;

    private final Context context;

    /**
     * One overlay is reused for every call. Its isShowing state is what makes onIncomingCall
     * ignore a second call and keeps the lookup callback from inflating a second card.
     */
    private final OverlayWindow overlay;
    TextView nameLabel;
    TextView locationLabel;
    TextView numberLabel;
    TextView simNameLabel;
    TextView lastCallLabel;
    private ImageView profileImage;

    private final PhoneNumberFormatter nameResolver;
    /**
     * The inflated card taken from overlay.getView(). It stays null until a lookup result first
     * shows the card, so bindViews and startRipple must only run after that.
     */
    private ViewGroup rootView;
    private final LetterTileProvider avatarGenerator;
    private final int tileSize ;
    /**
     * Set only on the call-log-miss lookup path of onIncomingCall. startTimer reads it on every
     * tick.
     */
    private Date lastCallDate;
    private ShapeRipple ripple;
    /**
     * Checked before the name label is written. It is reset to false each time the card is shown.
     */
    private boolean isCancelled = false;
    private ImageView closeButton;
    /**
     * Replaced on every lookupNumber call. The listener compares its whosthatSource and
     * truesearchSource fields against the lookUpSource each result reports.
     */
    private CallerLookupClient numberLookup;

    /**
     * Helpers are built once per dialog. tileSize is the letter_tile_size dimension converted to
     * pixels, and it sizes every avatar bitmap drawn by setAvatar.
     */
    public IncomingCallDialog(Context context) {

        this.context = context;
        this.overlay = new OverlayWindow(context);
        avatarGenerator = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        nameResolver = new PhoneNumberFormatter(context);
    }

    private void onBlockedCall(Context context, String blockedNumber) {

    }

    /**
     * Looks up the card's views in rootView, so it must follow overlay.show and getView. The close
     * button hides the overlay through dismiss. With showLastCallTime true, the last-call line is
     * shown and refreshed every second by startTimer. Both lookup paths pass false, so the line
     * stays gone there.
     */
    private void bindViews(boolean showLastCallTime) {

        closeButton = rootView.findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IncomingCallDialog.this.dismiss();
            }
        });



        profileImage = rootView.findViewById(R.id.ivProfile);
        nameLabel = rootView.findViewById(R.id.tvName);
        locationLabel = rootView.findViewById(R.id.tvLocation);
        numberLabel = rootView.findViewById(R.id.tvNumber);
        simNameLabel = rootView.findViewById(R.id.tvSimName);

        lastCallLabel = rootView.findViewById(R.id.tvLastCall);

        if(showLastCallTime) {

            lastCallLabel.setVisibility(View.VISIBLE);
            startTimer();
        }else{
            lastCallLabel.setVisibility(View.GONE);
        }


    }

    /**
     * Sets a letter tile avatar built from the initials of the given name parts.
     * If the first part starts with a digit or '+', a numbered default avatar is shown instead.
     * Falls back to the default user image when there are no parts or drawing fails.
     */
    private void setAvatar(String[] labels, int number, ImageView mImage) {
        try {
            if (labels.length > 0) {
                if (labels[0].length() > 0) {
                    // Only the first character of the first part chooses the tile kind. A part
                    // starting with a digit or '+' gets the numbered default avatar; a name such
                    // as "John Smith" gets initials.
                    final char firstChar = labels[0].charAt(0);
                    if (('0' <= firstChar && firstChar <= '9') || firstChar == '+') {
                        try {
                            // The tile title is just the int argument as text, so a caller passing
                            // 1 gets a tile titled "1".
                            String title = number + "";
                            Bitmap myBitmap = avatarGenerator.createDefaultAvatar(title, tileSize, tileSize);
                            mImage.setImageBitmap(myBitmap);
                        } catch (Exception es) {
                            es.printStackTrace();
                            mImage.setImageResource(R.drawable.ic_user_default_white);


                        }
                    } else {
                        LetterTileProvider mLetterTileProvider = new LetterTileProvider(context);
                        String title = "##";
                        String numbers = number + "";


                        // Two non-empty parts give two initials, e.g. "John Smith" becomes "JS".
                        // The number text is passed along to createLetterTile as well.
                        if (labels.length >= 2 && labels[0].length() > 0 && labels[1].length() > 0) {
                            title = String.valueOf(labels[0].charAt(0)) + String.valueOf(labels[1].charAt(0));
                            Bitmap myBitmap = mLetterTileProvider.createLetterTile(title, numbers, tileSize, tileSize);
                            mImage.setImageBitmap(myBitmap);
                        } else if (labels[0] != null && labels[0].length() > 0) {

                            title = String.valueOf(labels[0].charAt(0));
                            Bitmap myBitmap = mLetterTileProvider.createLetterTile(title, numbers, tileSize, tileSize);
                            mImage.setImageBitmap(myBitmap);
                        } else if (labels[1] != null && labels[1].length() > 0) {

                            labels[1].replaceAll(" ", "");
                            title = String.valueOf(labels[1].charAt(0));
                            Bitmap myBitmap = mLetterTileProvider.createLetterTile(title, numbers, tileSize, tileSize);
                            mImage.setImageBitmap(myBitmap);
                        } else {
                            Bitmap myBitmap = mLetterTileProvider.createLetterTile(title, numbers, tileSize, tileSize);
                            mImage.setImageBitmap(myBitmap);
                        }

                    }
                }
            } else {
                // An empty array lands here. A first part that is an empty string reaches neither
                // branch and leaves the image unchanged.
                mImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } catch (Exception e) {
            // Any failure, including a null array tripping labels.length, falls back to the
            // default user image.
            e.printStackTrace();
            mImage.setImageResource(R.drawable.ic_user_default_white);


        }
    }
    /**
     * Starts a lookup of number with countryCode through a fresh CallerLookupClient; all card work
     * happens in the listener when a result arrives. Each response is parsed according to the
     * source that produced it, and other sources are ignored. A parse error, a missing field or a
     * status code other than "0" goes to onNotFound, which shows the formatted number instead of a
     * name.
     */
    protected void lookupNumber(final String number, final String countryCode) {

        System.out.println(">> callNumberFindApi::::" + number);

        numberLookup = new CallerLookupClient();
        numberLookup.setResultListener(new CallerLookupClient.ResultListener() {
            @Override
            public void onResult(int statusCode, Header[] headers, byte[] response, String prefix, String phoneNumber, int pos, final String lookUpSource) {
                String resp = new String(response);
                System.out.println(">> callNumberFindApi found data::::" + resp + ":::" + lookUpSource);
                // The response shape expected for this source is {status:{code}, data:[{title}]}.
                // Only the first data entry's title is used as the name.
                if (lookUpSource.equalsIgnoreCase(numberLookup.whosthatSource)) {
                    try {
                        String name;
                        JSONObject jsonObj = new JSONObject(resp);
                        JSONObject statusObj = jsonObj.getJSONObject("status");
                        String code = statusObj.getString("code");
                        if (code.equalsIgnoreCase("0")) {
                            JSONArray dataArray = jsonObj.getJSONArray("data");
                            JSONObject dataObj = dataArray.getJSONObject(0);
                            name = dataObj.getString("title");
                            // The card is inflated only when overlay drawing is allowed and none
                            // is up. A later result for the same card reuses the views already
                            // bound.
                            if(checkOverlayPermission()){
                                if(overlay != null && !overlay.isShowing() ){


                                    overlay.show(R.layout.incoming_dialog_layout);
                                    rootView = overlay.getView();
                                    isCancelled = false;
                                    // Order matters: bindViews and startRipple both read rootView,
                                    // which exists only after show and getView.
                                    bindViews(false);
                                    startRipple();
                                }
                            } else {
                                // Without the grant there is no card to write to.
                                return;
                            }

                            // phoneNumber is passed as onNameResolved's phone argument and so becomes
                            // the key used by saveSearchedContact. The empty imageUrl sends the
                            // avatar down the initials path.
                            onNameResolved(phoneNumber, name,"");
                            ripple.stopRipple();

                        } else {

                            onNotFound();
                            return;
                        }
                    } catch (Exception es) {
                        onNotFound();
                        return;

                    }
                } else if (lookUpSource.equalsIgnoreCase(numberLookup.truesearchSource)) {
                    try {
                        JSONObject jsonObj = new JSONObject(resp);
                        String name = jsonObj.getString("name");
                        String address = jsonObj.getString("address");
                        if(checkOverlayPermission()){
                            if(overlay != null && !overlay.isShowing() ){


                                overlay.show(R.layout.incoming_dialog_layout);
                                rootView = overlay.getView();
                                isCancelled = false;
                                bindViews(false);
                                startRipple();
                            }
                        } else {
                            return;
                        }

                        // The literal text "null" counts as no address, which is how org.json's
                        // getString returns a JSON null.
                        if(address != null && !address.equalsIgnoreCase("null")){
                            locationLabel.setText(address);
                        }
                        numberLabel.setText(nameResolver.formatPhoneNumber(phoneNumber, prefix));
                        // The name label first gets the formatted number only when phoneNumber is
                        // non-empty. onNameResolved then replaces it with the found name.
                        if(phoneNumber == null || phoneNumber.equalsIgnoreCase("")) {

                        }else {
                            nameLabel.setText(nameResolver.formatPhoneNumber(phoneNumber, prefix));
                        }

                        onNameResolved(phoneNumber, name,"");
                        ripple.stopRipple();

                    } catch (Exception es) {
                        onNotFound();
                        return;

                    }
                } else {
                    // Results from any other source are dropped without touching the card.
                    return;
                }

                try{
                    onFinished(0,prefix,phoneNumber);
                }catch(Exception ec){
                    onNotFound();
                }
            }


            @Override
            public void onError(String error, int position, String prefix, String phoneNumber) {


            }


            public void onFinished(int cc, String prefix, String phoneNumber) {
                System.out.println(">> callNumberFindApi finished::::");


            }

            // Fallback display: the caller's own number, formatted with the original country code,
            // written unless isCancelled is set.
            public void onNotFound() {

                if(!isCancelled) {

                    nameLabel.setText(nameResolver.formatPhoneNumber(number, countryCode));

                }

            }

            // Shows the name unless it is the text "null", in which case the formatted number is
            // shown. It then builds a JSON record with the name, plus the image URL when one is
            // given, and stores it under phone. With an image URL, the image request targets
            // profileImage, and the onLoadFailed callback falls back to the initials avatar. Without
            // one, the initials avatar is set directly. Any exception here is swallowed, so a
            // failure can skip the save.
            public void onNameResolved(String phone, final String name, String imageUrl) {

                if (!isCancelled && !name.equalsIgnoreCase("null")) {
                    nameLabel.setText(name);
                    ripple.stopRipple();
                } else if (!isCancelled) {
                    nameLabel.setText(nameResolver.formatPhoneNumber(number, countryCode));
                }

                JSONObject sav = new JSONObject();
                try {
                    sav.put("name",name);
                    if(!TextUtils.isEmpty(imageUrl)){

                        Glide.with(context).load(imageUrl).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    if(name != null){
                                        // The name is split on spaces for setAvatar. The fixed 1
                                        // means a name starting with a digit or '+' gets the tile
                                        // titled "1".
                                        String[] label = name.split(" ");
                                        setAvatar(label, 1, profileImage);
                                    }else{
                                        profileImage.setImageResource(R.drawable.ic_user_default_white);

                                    }

                                } catch (Exception es) {
                                    profileImage.setImageResource(R.drawable.ic_user_default_white);

                                }

                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).into(profileImage);
                        sav.put("image",imageUrl);
                    }else{
                        try {
                            if(name != null){
                                String[] label = name.split(" ");
                                setAvatar(label, 1, profileImage);
                            }else{
                                profileImage.setImageResource(R.drawable.ic_user_default_white);

                            }

                        } catch (Exception es) {
                            profileImage.setImageResource(R.drawable.ic_user_default_white);

                        }
                    }
                    // Stored even when name is the text "null".
                    PreferenceManager.saveSearchedContact(sav,phone);
                } catch (Exception es) {

                }



            }
        });
        numberLookup.startLookup(context,countryCode,number,0);
    }

    /**
     * Entry point for each call, ignored while a card is already showing. A blocked number has its
     * call ended and any card hidden, and onBlockedCall runs when blocked notifications are
     * enabled. The "Blocked" toast shows even if ending the call threw. For other numbers, a
     * non-null call-log cursor hides the card and stops handling. Otherwise the lookup runs when
     * unknown callers are enabled. If the call-log check throws, the same setting decides between
     * a lookup and hiding the card.
     */
    public void onIncomingCall(String callingNumber, String countryCode, Date dateTime)
    {
        if(overlay != null && overlay.isShowing())
        {
            return;
        }
        System.out.println(">>>> calling number is::::"+ callingNumber);
        if(CallUtils.isBlocked(callingNumber)){
            System.out.println(">>>> calling number is blocked::::");
            try
            {
                CallUtils.endCall(context);
                overlay.hide();
                if(PreferenceManager.isSendNotificationsOfBlocked()){
                    onBlockedCall(context,callingNumber);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            Toast.makeText(context, "Blocked", Toast.LENGTH_SHORT).show();

        }else{
        System.out.println(">>>> calling number is not blocked::::");
            try {
                Cursor cursor = CallLogChecker.findCallLogEntry(context,callingNumber);
                if(cursor != null)
                {
                    cursor.close();
                    overlay.hide();
                    return;

                }
                if(PreferenceManager.isShowUnknownCallers()){
                    // Kept for startTimer, although both lookup paths bind the card with
                    // showLastCallTime false.
                    this.lastCallDate = dateTime;
                    lookupNumber(callingNumber,countryCode);
                }
            } catch (Exception es) {
                if(PreferenceManager.isShowUnknownCallers()){
                    lookupNumber(callingNumber,countryCode);
                }else{
                    overlay.hide();
                }
            }

        }
    }

    /**
     * On API 23 and up, without the draw-over-apps grant, opens the system settings screen for
     * this package and returns false, so the caller skips showing the card. Below 23 it always
     * returns true; at 23 and up it also returns true when the grant is present or context is
     * null.
     */
    public boolean checkOverlayPermission() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context != null && !Settings.canDrawOverlays(context)) {
                Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not
                // an Activity.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(myIntent);
                return false;
            }
        }

        return true;
    }
    /**
     * Writes CallUtils.formatTimeAgo of lastCallDate into the last-call label, one second after
     * each call. Each run schedules the next one. The no-argument Handler binds to the calling
     * thread's Looper, so this must be called on a thread that has one.
     */
    protected void startTimer()
    {
        new Handler().postDelayed(new Runnable(){
            public void run() {

                String time = CallUtils.formatTimeAgo(lastCallDate.getTime());
                lastCallLabel.setText(time);
                startTimer();
            }
        }, 1000);

    }    protected void startRipple()
    {
        // Needs rootView from a shown card. It sets the ripple shape and random colouring from the
        // two swipe colours, then calls ripple.startRipple().
        ripple = (ShapeRipple) rootView.findViewById(R.id.ripple);
        ripple.setRippleShape(new CircleRippleShape());
        ripple.setEnableRandomColor(true);

        List<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(context, R.color.swipe_color1));
        colors.add(ContextCompat.getColor(context, R.color.swipe_color2));
        ripple.setRippleRandomColors(colors);
        ripple.startRipple();

    }

    /**
     * Also wired to the card's close button in bindViews.
     */
    public void dismiss() {
        overlay.hide();
    }

}
