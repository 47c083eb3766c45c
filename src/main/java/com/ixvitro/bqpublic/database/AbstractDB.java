/*
 * Implements the generic reads, deletes and batch helpers of IMessageTable over one SQLite table.
 * Each subclass names the table and supplies addItem, updateItem and cursorToItem. The batch
 * methods loop over these single-row calls, and the transaction methods simply pass through to the
 * database. Every match is by one column equal to a value bound as a query argument.
 */
package com.ixvitro.bqpublic.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 各消息表的公共部分。所有表共用DatabaseHelper打开的同一个数据库，
 * 因此一个表上开始的事务可以在另一个表上提交。
 */
public abstract class AbstractDB<T> implements IMessageTable<T> {

    protected SQLiteDatabase sdb;

    public AbstractDB() {
        // Fetched once per table object from the shared helper; all table objects hold that same
        // database.
        sdb = DatabaseHelper.getDatabaseHelper().getWritableDatabase();
    }

    protected abstract String getTableName();

    @Override
    public void addItems(List<T> results) {
        // One insert per item; without a transaction around it each insert commits on its own.
        for (T item : results) {
            addItem(item);
        }
    }

    @Override
    public List<T> getItemsByField(String field, String value) {
        // Only the value is bound as an argument; the column name is placed into the SQL text as
        // given.
        return query(field + "=?", new String[] { value });
    }

    @Override
    public List<T> getAllItem() {
        return query(null, null);
    }

    private List<T> query(String selection, String[] args) {
        List<T> list = new ArrayList<T>();
        // A null selection returns every row; columns null selects all of them for cursorToItem.
        Cursor cursor = sdb.query(getTableName(), null, selection, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(cursorToItem(cursor));
            }
        } finally {
            // Closed in finally so a failing cursorToItem does not leave the cursor open.
            cursor.close();
        }
        return list;
    }

    @Override
    public void removeItemsByField(String field, String value) {
        sdb.delete(getTableName(), field + "=?", new String[] { value });
    }

    @Override
    public void removeItemsByField(String column, List<String> values) {
        // One delete per value; an empty list deletes nothing.
        for (String value : values) {
            removeItemsByField(column, value);
        }
    }

    @Override
    public void updateMultipleItems(List<T> results) {
        for (T item : results) {
            updateItem(item);
        }
    }

    protected void updateItemByField(String keyField, String keyValue, ContentValues cv) {
        // Updates every row whose key column equals keyValue, not only the first.
        sdb.update(getTableName(), cv, keyField + "=?", new String[] { keyValue });
    }

    /**
     * Pair each begin with endTransaction; by SQLite's rules, changes are rolled back unless
     * setTransactionSuccessful was called in between.
     */
    public void beginTransaction() {
        sdb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        sdb.setTransactionSuccessful();
    }

    public void endTransaction() {
        sdb.endTransaction();
    }
}
