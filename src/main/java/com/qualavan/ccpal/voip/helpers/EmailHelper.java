/*
 * Finds an email address among the device's accounts, using the platform's email pattern to check
 * each name.
 */
package com.qualavan.ccpal.voip.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

public class EmailHelper {
    private static EmailHelper instance = null;

    private EmailHelper() {
    }

    /**
     * The single instance is created on the first call and reused after that.
     */
    public static EmailHelper Instance() {
        if (instance == null)
            instance = new EmailHelper();
        return instance;
    }

    /**
     * The first device account whose name is an email address, or "" when there is none.
     */
    public String getDefaultEmail(Context context) {
        Account[] accounts = AccountManager.get(context).getAccounts();
        // Accounts of every type are checked in the order AccountManager returns them, and the
        // first valid name wins.
        for (Account account : accounts) {
            if (emailIsValid(account.name)) {
                return account.name;
            }
        }
        return "";
    }

    /**
     * Null counts as invalid, and matches requires the whole string to fit the pattern.
     */
    public boolean emailIsValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
