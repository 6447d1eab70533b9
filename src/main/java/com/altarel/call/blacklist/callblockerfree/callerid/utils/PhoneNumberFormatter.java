/*
 * Formats a phone number in international style with libphonenumber, using a region looked up from
 * a numeric country calling code through CountryCodePicker, or the picker's default country when
 * no code is given. Any failure returns the input number unchanged.
 */
package com.altarel.call.blacklist.callblockerfree.callerid.utils;

import android.content.Context;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.altarel.call.blacklist.callblockerfree.callerid.countrypicker.CountryCodePicker;

public class PhoneNumberFormatter {
    private final Context context;
    private final PhoneNumberUtil phoneUtil;
    private final CountryCodePicker countryPicker;

    public PhoneNumberFormatter(Context c) {
        this.context = c;
        this.phoneUtil = PhoneNumberUtil.getInstance();
        countryPicker = new CountryCodePicker(c);
    }
    public String formatPhoneNumber(String number, String cCode){
        try {
            String countryIso = "";
            if (cCode != null && !cCode.equalsIgnoreCase("")) {
                // A non-numeric code makes parseInt throw, and the outer catch returns the number
                // as given.
                countryPicker.setCountryForPhoneCode(Integer.parseInt(cCode));
                countryIso = countryPicker.getSelectedCountryNameCode();

            } else {
                countryIso = countryPicker.getDefaultCountryNameCode();
            }

            PhoneNumber phoneNumberProto = null;
            try {
                // The region is used only when the number lacks a leading "+"; a number with "+"
                // carries its own country.
                phoneNumberProto = phoneUtil.parse(number, countryIso);

            } catch (NumberParseException e) {
                e.printStackTrace();
                return number;
            }
            return phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {
        }
        return number;
    }
}
