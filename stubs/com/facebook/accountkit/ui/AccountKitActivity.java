// Stand-in for the Facebook Account Kit SDK login screen, which can't be had here (the service is
// gone): a plain screen, built in code, that takes a phone number and signs it in locally. "Log in"
// returns RESULT_OK with the login result in extra "account_kit_log_in_result"; back returns
// RESULT_CANCELED with no data.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;

public class AccountKitActivity extends Activity {

    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        final EditText phoneInput = new EditText(this);
        phoneInput.setHint("Phone number");
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        layout.addView(phoneInput, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button logInButton = new Button(this);
        logInButton.setText("Log in");
        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = phoneInput.getText().toString().trim();
                if (number.isEmpty()) {
                    phoneInput.setError("Enter your phone number");
                    return;
                }
                AccountKit.logIn(number);
                String accountId = AccountKit.accountId(number);
                Intent data = new Intent();
                data.putExtra("account_kit_log_in_result", new AccountKitLoginResult(new AccessToken(accountId), "code" + accountId, false));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(logInButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }
}
