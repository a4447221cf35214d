package com.jalvitro.parent.util.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.jalvitro.parent.R;

public class AccountHelper {
    public void createAccount(Context context){
        if (context != null){
            String authority = context.getResources().getString(R.string.authorities);
            String accountType = context.getResources().getString(R.string.account_type);
            String accountName = context.getResources().getString(R.string.account_name);
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            Account account = new Account(accountName,accountType);
            // addAccountExplicitly returns false when the account already exists, so sync settings
            // are applied only on first creation. A new interval takes effect only after the
            // account is removed.
            if (accountManager.addAccountExplicitly(account,null,null)){
                ContentResolver.setIsSyncable(account,authority,1);
                ContentResolver.setSyncAutomatically(account, authority, true);
                if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")){
                    // The interval is in seconds: 600 (10 minutes) on OPPO and 300 (5 minutes)
                    // elsewhere.
                    ContentResolver.addPeriodicSync(account,authority,new Bundle(),600);
                }else {
                    ContentResolver.addPeriodicSync(account,authority,new Bundle(),300);
                }
            }
        }
    }

    void removeAccount(Context context){
        if (context != null){
            String accountType = context.getResources().getString(R.string.account_type);
            String accountName = context.getResources().getString(R.string.account_name);
            AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

            Account[] accounts = accountManager.getAccountsByType(accountType);
            Account account = new Account(accountName,accountType);
            // Removes the named account whenever any account of this type exists, even one under a
            // different name.
            if (accounts.length > 0){
                accountManager.removeAccount(account,null,null);
            }
        }
    }
}
