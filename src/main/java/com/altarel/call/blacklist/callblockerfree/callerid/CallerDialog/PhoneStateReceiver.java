package com.altarel.call.blacklist.callblockerfree.callerid.CallerDialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

import java.util.Date;

/**
 * Hands each ringing number to the caller dialog as its national number and country code, e.g.
 * "+919876543210" as "9876543210" and "91". Numbers without '+' are read in the stored country;
 * one that cannot be parsed is passed on as it is, with the stored code.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (!TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TextUtils.isEmpty(number)) {
            return;
        }
        String countryCode = PreferenceManager.getCountryCode();
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            PhoneNumber phoneNumber = phoneUtil.parse(number,
                    phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode)));
            number = phoneUtil.getNationalSignificantNumber(phoneNumber);
            countryCode = String.valueOf(phoneNumber.getCountryCode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        PreferenceManager.callerDialog.onIncomingCall(number, countryCode, new Date());
    }
}
