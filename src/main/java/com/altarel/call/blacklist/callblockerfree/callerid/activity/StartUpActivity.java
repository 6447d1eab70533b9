/*
 * Runs the startup screen: first-run permission prompts, phone-number sign-in through AccountKit,
 * and the hand-off to MainActivity. A signed-in user with the needed permissions goes straight to
 * the home screen after a short delay. Otherwise the Get Started button leads to a custom
 * permission dialog or to the AccountKit login. The login result comes back to onActivityResult
 * with code 99, which shows a progress dialog and calls loginWithAccountKit to store the number
 * and sign-in flag. The permission result with code 124 can start a contact upload service and
 * then continue to sign-in or the home screen.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.altarel.call.blacklist.callblockerfree.callerid.R;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.ContactUploadService;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class StartUpActivity extends AppCompatActivity {

    private CardView getStartedButton;
    private TextView registerInfoText;
    private ProgressDialog progressDialog;

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermissionIfNeeded(List<String> permissionsNeeded, String permission) {

        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addContactPermissionIfNeeded(List<String> permissionsNeeded, String permission) {

        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(permission);
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }


    private void setupViews() {
        getStartedButton = (CardView) findViewById(R.id.btnGetStarted);
        registerInfoText = (TextView) findViewById(R.id.txtRegisterInfo);

        String desc = "By continuing you accept our <a href=" + "\"" + "http://policy.example/privacy.html" + "\">" +
                " <b> Privacy Policy</b></a>. We will never share your contact details.";
        registerInfoText.setText(Html.fromHtml(desc));
        registerInfoText.setClickable(true);
        registerInfoText.setMovementMethod(LinkMovementMethod.getInstance());

        // From Android M up, the overlay setting does not change the result: missing permissions
        // open the dialog, and otherwise a signed-in user goes home and others go to phone login.
        // Below M, runtime permissions are not checked at all.
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(StartUpActivity.this)) {
                        if (!hasAllPermissions()) {
                            showPermissionDialog();
                        } else {
                            if (PreferenceManager.isLoggedIn())
                            {
                                openHomeScreen();
                            }
                            else
                            {
                                startPhoneLogin();

                            }
                        }
                    } else {
                        if (!hasAllPermissions()) {
                            showPermissionDialog();
                        } else {
                            if (PreferenceManager.isLoggedIn())
                            {
                                openHomeScreen();
                            }
                            else
                            {
                                startPhoneLogin();

                            }
                        }
                    }
                } else {
                    if (PreferenceManager.isLoggedIn())
                    {
                        openHomeScreen();
                    }
                    else
                    {
                        startPhoneLogin();

                    }
                }

            }
        });
    }

    /**
     * Waits 500 ms, then opens MainActivity and finishes this activity, so Back from home does not
     * return here.
     */
    private void openHomeScreen() {

      new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {

              System.out.println(">>>> openHomeScreen:::::");
              Intent homeIntent = new Intent(StartUpActivity.this, MainActivity.class);
              startActivity(homeIntent);
              finish();
          }

      },500);



    }





    /**
     * Kept as a field so the Yes and No handlers can cancel the dialog. It is assigned after the
     * handlers are attached, which works because they only run on a click.
     */
    AlertDialog permissionDialog;



    /**
     * Asks AccountKit for the signed-in account. On success it stores the formatted phone number
     * as the user number and the raw number as the account id, then marks the user as logged in
     * and heads home. progressDialog must already be showing, because both callbacks dismiss it.
     */
    private void loginWithAccountKit()
    {
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(Account account) {


                PhoneNumber phone = account.getPhoneNumber();
                if(phone != null)
                {

                    String phoneNumber = phone.toString();
                    System.out.println(">>> phone number :::"+ phoneNumber +"::" + phone.getPhoneNumber());

                    PreferenceManager.setUserNumber(phoneNumber);
                    PreferenceManager.setAccountId(phone.getPhoneNumber());
                    PreferenceManager.setLoggedIn(true);
                    // The controls are hidden so they cannot be tapped again during the 500 ms
                    // before the home screen opens.
                    getStartedButton.setVisibility(View.INVISIBLE);
                    registerInfoText.setVisibility(View.INVISIBLE);

                    openHomeScreen();
                    Toast.makeText(StartUpActivity.this,"Login successful.",Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(StartUpActivity.this,"Problem occured. Try again.",Toast.LENGTH_LONG).show();
                }

                try {
                    progressDialog.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(AccountKitError error) {

                System.out.println(">>> phone number error:::::" + error.toString());
                System.out.println(">>> phone number error:::::" + error.getErrorType());
                progressDialog.dismiss();
            }
        });
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void requestMissingPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();
        List<String> permissionsList = new ArrayList<>();
        if (!addContactPermissionIfNeeded(permissionsList, "android.permission.WRITE_CONTACTS"))
            permissionsNeeded.add("Contact");

        if (!addContactPermissionIfNeeded(permissionsList, "android.permission.READ_CONTACTS"))
            permissionsNeeded.add("Contact");

        if (!addContactPermissionIfNeeded(permissionsList, "android.permission.WRITE_CALL_LOG"))
            permissionsNeeded.add("Write Calllog");
        if (!addContactPermissionIfNeeded(permissionsList, "android.permission.CALL_PHONE"))
            permissionsNeeded.add("call phone");
        if (!addContactPermissionIfNeeded(permissionsList, "android.permission.READ_CALL_LOG"))
            permissionsNeeded.add("read Calllog");

        if (!addContactPermissionIfNeeded(permissionsList, "android.permission.ACCESS_FINE_LOCATION"))
            permissionsNeeded.add("Fine Location");
        if (!addContactPermissionIfNeeded(permissionsList, "android.permission.ACCESS_COARSE_LOCATION"))
            permissionsNeeded.add("Coarse Location");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                int i;
                for (i = 0; i < 1; i++) {
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);

                }
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 124);
        }
    }


    /**
     * Reports true only when write contacts, read contacts and write call log are all granted; it
     * does not check the call-phone and location permissions. In this class it is only called
     * behind an Android M check, because it relies on the M-level permission APIs.
     */
    public boolean hasAllPermissions() {
        List<String> permissionsNeeded = new ArrayList();
        List<String> permissionsList = new ArrayList();
        if (!addPermissionIfNeeded(permissionsList, "android.permission.WRITE_CONTACTS")) {
            permissionsNeeded.add("Write Contact");
        }
        if (!addPermissionIfNeeded(permissionsList, "android.permission.READ_CONTACTS")) {
            permissionsNeeded.add("Read Contact");
        }
        if (!addPermissionIfNeeded(permissionsList, "android.permission.WRITE_CALL_LOG")) {
            permissionsNeeded.add("Write Calllog");
        }
        return permissionsList.size() == 0;
    }


    /**
     * Launches AccountKit's login screen for phone login with a token response, using request code
     * 99, which onActivityResult checks.
     */
    public void startPhoneLogin() {

        Intent intent = new Intent(this, AccountKitActivity.class);
        AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder = new AccountKitConfiguration.AccountKitConfigurationBuilder(LoginType.PHONE,
                AccountKitActivity.ResponseType.TOKEN);
        intent.putExtra(
                AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                configurationBuilder.build());
        startActivityForResult(intent, 99);

    }


   public void showPermissionDialog() {

        LayoutInflater inflater = LayoutInflater.from(StartUpActivity.this);
        View dialogView = inflater.inflate(R.layout.lout_permission, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setView(dialogView);

        Button noBtn = (Button) dialogView.findViewById(R.id.btnCancel);
        Button yesBtn = (Button) dialogView.findViewById(R.id.btnYes);


        // Yes first opens the overlay setting if needed and closes the dialog. After 100 ms it
        // then shows the runtime permission request.
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestOverlayPermission();

                try
                {
                    permissionDialog.cancel();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestMissingPermissions();

                    }
                },100);
            }
        });

        // No only closes the dialog. The user stays on this screen and can tap Get Started again,
        // which shows the dialog again while permissions are missing.
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    permissionDialog.cancel();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        permissionDialog = dialogBuilder.create();
        permissionDialog.show();

        Button negativeButton = permissionDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(getResources().getColor(R.color.gray));

        Button positiveButton = permissionDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.dialogue_text));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the login screen (code 99) that carry data are handled here, so the
        // overlay settings result (code 1234) is ignored.
        if (data != null && requestCode == 99) {

            AccountKitLoginResult loginResult = data.getParcelableExtra(
                    "account_kit_log_in_result");

            String toastMessage;
            // An error is printed and a cancellation does nothing. In both cases the user stays on
            // this screen with the Get Started button.
            if (loginResult.getError() != null) {
                toastMessage = loginResult.getError().getErrorType().getMessage();

                System.out.println(">> login error::::" + toastMessage);
            } else if (loginResult.wasCancelled()) {
                // login was cancelled: nothing to do
            } else {
                if (loginResult.getAccessToken() != null) {
                    toastMessage = "Success:" + loginResult.getAccessToken().getAccountId();
                } else {
                    // This branch takes the first 10 characters of the authorization code, so a
                    // shorter code would throw StringIndexOutOfBoundsException.
                    toastMessage = String.format(
                            "Success:%s...",
                            loginResult.getAuthorizationCode().substring(0, 10));
                }

                // The progress dialog is shown before loginWithAccountKit, because its callbacks
                // dismiss it. It cannot be cancelled by the user, so the screen waits for
                // AccountKit to answer.
                progressDialog = ProgressDialog.show(StartUpActivity.this, "", "Please wait...", true, false);
                loginWithAccountKit();

                System.out.println(">>> login succeeded....");

            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AccountKit is initialized first, before any login or account call in this class.
        AccountKit.initialize(getApplicationContext());
        setContentView(R.layout.activity_start_up);

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Each signing certificate of the installed package is hashed with SHA and logged in
            // Base64 under the "KeyHash:" tag. Lookup failures are silently ignored.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", "Key hash ::::::" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The screen size in pixels is stored in static PreferenceManager fields.
        PreferenceManager.screenHeight = displayMetrics.heightPixels;
        PreferenceManager.screenWidth = displayMetrics.widthPixels;

        // setupViews must run before the sign-in check below, because that check hides
        // getStartedButton and registerInfoText.
        setupViews();

        System.out.println(">>>> openHomeScreen:::::"+ PreferenceManager.isLoggedIn());

        // A signed-in user skips the button: on M and above, missing permissions show the dialog
        // and otherwise the home screen opens. Below M the home screen opens at once. A user who
        // is not signed in waits for the Get Started tap.
        if (PreferenceManager.isLoggedIn()) {
            getStartedButton.setVisibility(View.INVISIBLE);
            registerInfoText.setVisibility(View.INVISIBLE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(StartUpActivity.this)) {
                    if (!hasAllPermissions()) {
                        showPermissionDialog();
                    } else {
                        openHomeScreen();
                    }
                } else {
                    if (!hasAllPermissions()) {
                        showPermissionDialog();
                    } else {
                        openHomeScreen();
                    }

                }
            } else {
                openHomeScreen();
            }

        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array is skipped entirely, so an interrupted request changes nothing.
        if (grantResults.length > 0) {
            Log.d("data", "onRequestPermissionsResult: " + grantResults.length);
            // Only the first grant result is checked, so the sync and sign-in (or home screen) go
            // ahead when the first requested permission is granted, even if others were denied.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case 124:
                        // Contacts are synced only when none are cached yet. The uploading flag is
                        // set before the service starts so other code can see the sync is pending.
                        if (PreferenceManager.getContactList().equals("")) {
                            ContactUploadService.uploading = true;
                            Intent intent = new Intent(Intent.ACTION_SYNC, null, this, ContactUploadService.class);
                            // The service gets a fixed "contactId" extra of "100" along with the
                            // sync action.
                            intent.putExtra("contactId", "100");
                            startService(intent);
                        }
                        if (PreferenceManager.isLoggedIn()) {
                            openHomeScreen();
                        } else {
                            startPhoneLogin();
                        }
                        break;
                    default:
                }

            }
        }
    }


    /**
     * Only on Android M and above, and only when overlays are not yet allowed, opens the system
     * overlay setting for this package with request code 1234.
     */
    public void requestOverlayPermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1234);
            }
        }
    }
}
