package com.altarel.call.blacklist.callblockerfree.callerid.countrypicker;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.altarel.call.blacklist.callblockerfree.callerid.utils.PreferenceManager;

/**
 * Maps phone country codes to region codes, e.g. 91 to "IN"; an unknown code gives "ZZ".
 */
public class CountryCodePicker {
    private final Context context;
    private String selectedCountryNameCode;

    public CountryCodePicker(Context context) {
        this.context = context;
    }

    public void setCountryForPhoneCode(int phoneCode) {
        selectedCountryNameCode = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(phoneCode);
    }

    public String getSelectedCountryNameCode() {
        return selectedCountryNameCode;
    }

    /**
     * The region of the stored country code.
     */
    public String getDefaultCountryNameCode() {
        return PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(Integer.parseInt(PreferenceManager.getCountryCode()));
    }
}
