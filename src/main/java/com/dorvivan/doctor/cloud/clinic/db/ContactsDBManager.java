/*
 * Keeps a local SQLite table of contacts through the shared database handle held in Utils, and
 * uses the phone number, not the id column, as the key for every write and lookup. Each data
 * method takes the class lock, opens the database, registers its own name with Utils.addDBName,
 * does its work, then unregisters the name and closes the database. Because add calls update while
 * still holding that lock, the lock has to stay reentrant, which Java monitors are. The table only
 * exists once create has run, so create comes before the other methods.
 */
package com.dorvivan.doctor.cloud.clinic.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorvivan.doctor.cloud.clinic.utils.LogUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;
import com.dorvivan.doctor.cloud.clinic.utils.contacts.Contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactsDBManager {

    private static volatile ContactsDBManager instance = null;

    private final String TABLE_NAME = "contacts_manager";

    private ContactsDBManager() {
    }

    private LogUtil myLog = new LogUtil("ContactsDBManager");

    /**
     * Returns the shared manager, building it on the first call; the manager holds no database
     * handle itself, only the table name and a logger.
     */
    public static ContactsDBManager getInstance() {
        if (instance == null) {
            synchronized (ContactsDBManager.class) {
                instance = new ContactsDBManager();
            }
        }
        return instance;
    }

    /**
     * Creates the table if it is absent, then widens a table made earlier with fewer columns so
     * that add's five-value insert and query's column lookups match it. Unlike the other methods,
     * it neither locks nor registers a name with Utils.
     */
    public void create() {
        Utils.openDB();
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id VARCHAR, " +
                "name VARCHAR, " +
                "phoneNumber VARCHAR, " +
                "sortKey VARCHAR" +
                ")";
        Utils.dataBase.execSQL(sql);
        // LIMIT 0 yields no rows, but the cursor still reports the table's column names, which is
        // all addColumn needs.
        String tmpSQL = "SELECT * FROM " + TABLE_NAME + " LIMIT 0";
        Cursor tmpCursor = Utils.dataBase.rawQuery(tmpSQL, null);
        if (tmpCursor != null) {
            myLog.i("Add new column ==>> " + addColumn(tmpCursor, "id",
                    "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(tmpCursor, "name",
                    "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(tmpCursor, "phoneNumber",
                    "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(tmpCursor, "sortKey",
                    "VARCHAR"));
            tmpCursor.close();
        }
        Utils.closeDB();
    }

    /**
     * Returns true when colName is absent from the cursor's columns and an ALTER TABLE was tried;
     * a failing ALTER is only logged and still returns true. For example, on a table that already
     * holds id, name, phoneNumber and sortKey, each of the four calls in create returns false and
     * runs nothing.
     */
    private boolean addColumn(Cursor cursor, String colName, String colType) {
        boolean result = false;
        int index = cursor.getColumnIndex(colName);
        if (index == -1) {
            try {
                String sql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + colName + " " + colType;
                Utils.dataBase.execSQL(sql);
            } catch (Exception e) {
                myLog.e(e);
            }
            result = true;
        }
        return result;
    }

    /**
     * Stores each contact whose phone number has no row yet and rewrites the rows whose number is
     * already stored, all in one transaction. When the list holds the same number twice, the first
     * entry is inserted and the later entry takes the update path.
     */
    public void add(List<Contacts> list) {
        synchronized (ContactsDBManager.class) {
            Utils.openDB();
            Utils.addDBName("ContactsDBManager.add");
            Utils.dataBase.beginTransaction();
            String searchStr = "SELECT * FROM " + TABLE_NAME + " WHERE phoneNumber=?";
            String insertStr = "INSERT INTO " + TABLE_NAME
                    + " VALUES(NULL, ?, ?, ?, ?)";
            Cursor cresor = null;
            try {
                for (Contacts contacts : list) {
                    String[] searchArgs = new String[]{contacts.getPhoneNumber()};
                    if (cresor != null) {
                        cresor.close();
                    }
                    cresor = Utils.dataBase.rawQuery(searchStr, searchArgs);
                    if (cresor.getCount() > 0) {
                        if (cresor.moveToFirst()) {

                            // The stored phone number is read with getShort, and update is skipped
                            // only when that read gives -1.
                            int flag = cresor.getShort(cresor.getColumnIndex("phoneNumber"));
                            if (flag != -1) {

                                update(contacts);
                            }

                        }
                        // Skips the insert for a number already stored, so add does not create a
                        // second row for it.
                        continue;
                    }
                    String[] args = new String[]{
                            contacts.getId(),
                            contacts.getName(),
                            contacts.getPhoneNumber(),
                            contacts.getSortKey()
                    };
                    Utils.dataBase.execSQL(insertStr, args);
                }
                // Reached only if every insert and update succeeded; if anything throws,
                // endTransaction in finally rolls back this call's inserts.
                Utils.dataBase.setTransactionSuccessful();
            } finally {
                Utils.dataBase.endTransaction();
                if (cresor != null) {
                    cresor.close();
                }
                Utils.removeDBName("ContactsDBManager.add");
                Utils.closeDB();
            }
        }
    }


    /**
     * Reads every row into Contacts objects; an empty table gives an empty list, and a null cursor
     * from Utils gives null. An exception is logged, and the method returns the rows read before
     * it.
     */
    public List<Contacts> query() {
        synchronized (ContactsDBManager.class) {
            List<Contacts> list = new ArrayList<>();
            Utils.openDB();
            Utils.addDBName("ContactsDBManager.query");
            try {
                Cursor c = Utils.queryTheCursor(TABLE_NAME);
                // This early return still runs the finally block, so the name is removed and the
                // database closed.
                if (c == null) {
                    return null;
                }
                while (c.moveToNext()) {
                    Contacts contacts = new Contacts(
                            c.getString(c.getColumnIndex("id")),
                            c.getString(c.getColumnIndex("name")),
                            c.getString(c.getColumnIndex("phoneNumber")),
                            c.getString(c.getColumnIndex("sortKey")));
                    list.add(contacts);
                }
                c.close();
            } catch (Exception e) {
                myLog.e(e);
            } finally {
                Utils.removeDBName("ContactsDBManager.query");
                Utils.closeDB();
            }
            return list;
        }
    }

    /**
     * Overwrites all four columns of every row whose phoneNumber equals the contact's; when no row
     * matches, nothing is written and no row is inserted.
     */
    public void update(Contacts contacts) {
        synchronized (ContactsDBManager.class) {
            Utils.openDB();
            Utils.addDBName("ContactsDBManager.update");
            ContentValues cv = new ContentValues();
            cv.put("id", contacts.getId());
            cv.put("name", contacts.getName());
            cv.put("phoneNumber", contacts.getPhoneNumber());
            cv.put("sortKey", contacts.getSortKey());
            String where = "phoneNumber = ?";
            String[] whereValue = {contacts.getPhoneNumber()};
            Utils.dataBase.update(TABLE_NAME, cv, where, whereValue);
            Utils.removeDBName("ContactsDBManager.update");
            Utils.closeDB();
        }
    }

    /**
     * Applies the same column overwrite as update to each contact that already has a row, inside
     * one transaction, and leaves numbers without a row untouched.
     */
    public void batchUpdate(List<Contacts> list) {
        synchronized (ContactsDBManager.class) {
            List<Contacts> delInfo = new ArrayList<>();
            Utils.openDB();
            Utils.addDBName("ContactsDBManager.batchUpdate");
            Utils.dataBase.beginTransaction();
            String checkSQL = "SELECT * FROM " + TABLE_NAME + " WHERE phoneNumber=?";
            for (Contacts contacts : list) {
                String[] args = new String[]{contacts.getPhoneNumber()};
                Cursor c = Utils.dataBase.rawQuery(checkSQL, args);
                if (c.getCount() > 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("id", contacts.getId());
                    cv.put("name", contacts.getName());
                    cv.put("phoneNumber", contacts.getPhoneNumber());
                    cv.put("sortKey", contacts.getSortKey());
                    String where = "phoneNumber = ?";
                    String[] whereValue = {contacts.getPhoneNumber()};
                    Utils.dataBase.update(TABLE_NAME, cv, where, whereValue);
                }
                c.close();
            }
            Utils.dataBase.setTransactionSuccessful();
            Utils.dataBase.endTransaction();
            Utils.removeDBName("ContactsDBManager.batchUpdate");
            Utils.closeDB();
            if (delInfo.size() != 0) {
                deleteContacts(delInfo);
            }
        }
    }

    /**
     * Deletes the stored contacts that match the given contacts' phone numbers
     *
     * @param list
     */

    public void deleteContacts(List<Contacts> list) {
        // Each lookup and delete runs on its own, outside any transaction, so a failure partway
        // keeps the earlier deletions; every row sharing a matched number is removed.
        synchronized (ContactsDBManager.class) {
            Utils.openDB();
            Utils.addDBName("ContactsDBManager.deleteContacts");
            for (Contacts contacts : list) {
                String findsql = "SELECT * FROM " + TABLE_NAME
                        + " WHERE phoneNumber=?";
                String[] findargs = new String[]{contacts.getPhoneNumber()};
                Cursor c = Utils.dataBase.rawQuery(findsql, findargs);
                if (c.getCount() > 0) {
                    String where = "phoneNumber = ?";
                    String[] whereValue = {contacts.getPhoneNumber()};
                    Utils.dataBase.delete(TABLE_NAME, where, whereValue);
                }
                c.close();
            }
            Utils.removeDBName("ContactsDBManager.deleteContacts");
            Utils.closeDB();
        }
    }

    /**
     * Get the stored contact with the given phone number
     *
     * @param phoneNumber
     * @return the first matching contact, or null
     */
    public Contacts getContactsWithPhoneNumber(String[] phoneNumber) {
        // Expects a one-element array whose value binds to the single placeholder; returns the
        // first matching row as Contacts, or null when none matches.
        synchronized (ContactsDBManager.class) {
            Contacts contacts = null;
            Utils.openDB();
            Utils.addDBName("ContactsDBManager.getContactsWithPhoneNumber");
            String searchStr = "SELECT * FROM " + TABLE_NAME + " WHERE phoneNumber=?";
            Cursor c = Utils.dataBase.rawQuery(searchStr, phoneNumber);
            if (c.moveToNext()) {
                contacts = new Contacts(
                        c.getString(c.getColumnIndex("id")),
                        c.getString(c.getColumnIndex("name")),
                        c.getString(c.getColumnIndex("phoneNumber")),
                        c.getString(c.getColumnIndex("sortKey")));
            }
            c.close();
            Utils.removeDBName("ContactsDBManager.getContactsWithPhoneNumber");
            Utils.closeDB();
            return contacts;
        }
    }
}
