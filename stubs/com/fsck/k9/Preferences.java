// Stand-in for the K-9 mail library (not served by Maven Central): the list of accounts and the default
// account, kept in the app's SharedPreferences ("k9_accounts").
package com.fsck.k9;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fsck.k9.mailstore.LocalStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Preferences {
    private static final String STORAGE_NAME = "k9_accounts";
    private static final String KEY_ACCOUNT_UUIDS = "accountUuids";
    private static final String KEY_DEFAULT_ACCOUNT = "defaultAccountUuid";

    private static Preferences instance;

    private final Context context;
    private final SharedPreferences storage;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();

    private Preferences(Context context) {
        this.context = context;
        this.storage = context.getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
        String uuids = storage.getString(KEY_ACCOUNT_UUIDS, "");
        for (String uuid : uuids.split(",")) {
            if (!uuid.isEmpty()) {
                accounts.put(uuid, new Account(this, storage, uuid));
            }
        }
    }

    public static synchronized Preferences getPreferences(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new Preferences(app);
        }
        return instance;
    }

    Context getContext() {
        return context;
    }

    SharedPreferences getStorage() {
        return storage;
    }

    /** The saved accounts, in the order they were first saved. */
    public synchronized List<Account> getAccounts() {
        return new ArrayList<Account>(accounts.values());
    }

    public synchronized Account getAccount(String uuid) {
        return uuid == null ? null : accounts.get(uuid);
    }

    /** A fresh account with a new uuid; it joins getAccounts() when it is saved. */
    public Account newAccount() {
        return new Account(this);
    }

    synchronized void accountSaved(Account account) {
        if (!accounts.containsKey(account.getUuid())) {
            accounts.put(account.getUuid(), account);
            storage.edit().putString(KEY_ACCOUNT_UUIDS, TextUtils.join(",", accounts.keySet())).commit();
        }
    }

    /** Removes the account, its stored settings and its local mail. */
    public synchronized void deleteAccount(Account account) {
        accounts.remove(account.getUuid());
        SharedPreferences.Editor ed = storage.edit();
        for (String key : storage.getAll().keySet()) {
            if (key.startsWith(account.getUuid() + ".")) {
                ed.remove(key);
            }
        }
        ed.putString(KEY_ACCOUNT_UUIDS, TextUtils.join(",", accounts.keySet()));
        if (account.getUuid().equals(storage.getString(KEY_DEFAULT_ACCOUNT, null))) {
            ed.remove(KEY_DEFAULT_ACCOUNT);
        }
        ed.commit();
        LocalStore.delete(account, context);
    }

    /** The account set as default, else the first saved one, else null. */
    public synchronized Account getDefaultAccount() {
        Account account = getAccount(storage.getString(KEY_DEFAULT_ACCOUNT, null));
        if (account == null && !accounts.isEmpty()) {
            account = accounts.values().iterator().next();
        }
        return account;
    }

    public void setDefaultAccount(Account account) {
        storage.edit().putString(KEY_DEFAULT_ACCOUNT, account.getUuid()).commit();
    }
}
