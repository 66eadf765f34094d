/*
 * Gives each account its own SQLite database holding one registered message table, which
 * DatabaseHelper creates and binds on open.
 */
package com.branoro.mall.community.db;

import android.content.Context;

import com.branoro.mall.database.DatabaseHelper;
import com.branoro.mall.message.MessageDao;

public class AccountDatabase extends DatabaseHelper {

    private long accountId;

    private MessageDao messageTable = new MessageDao();

    public AccountDatabase(Context context, int version, long accountId) {
        // Account 42 gets "42.db"; with dbPath unset, open uses this name.
        super(context, version, String.format("%s.db", accountId));
        this.accountId = accountId;
        registerTable(messageTable);
    }

    public long getAccountId() {
        return accountId;
    }

    public MessageDao getMessageTable() {
        return messageTable;
    }
}
