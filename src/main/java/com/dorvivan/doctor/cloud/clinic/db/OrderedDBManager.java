/*
 * Caches ScheduleModel.OrderedData records in a local SQLite table through the shared handle in
 * Utils. Rows are matched by the order's id column, not by the autoincrement _id. Each data method
 * takes the class lock, opens the database, registers its name with Utils.addDBName, works, then
 * unregisters and closes, and add calls update reentrantly under that same lock. add rewrites
 * create_date before storing it, and getOrderInfosWithTime matches that stored string exactly, so
 * date lookups must use the rewritten form.
 */
package com.dorvivan.doctor.cloud.clinic.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorvivan.doctor.cloud.clinic.model.ScheduleModel;
import com.dorvivan.doctor.cloud.clinic.utils.LogUtil;
import com.dorvivan.doctor.cloud.clinic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OrderedDBManager {

    private static volatile OrderedDBManager instance = null;

    private final String TABLE_NAME = "ordered_manager";

    private OrderedDBManager() {
    }

    private LogUtil myLog = new LogUtil("OrderedDBManager");

    /**
     * Returns the shared manager, building it on the first call; it keeps only the table name and
     * a logger, not a database handle.
     */
    public static OrderedDBManager getInstance() {
        if (instance == null) {
            synchronized (OrderedDBManager.class) {
                instance = new OrderedDBManager();
            }
        }

        return instance;
    }

    /**
     * Creates the table with the autoincrement _id plus eleven text columns, then calls addColumn
     * for each so that a table made earlier with fewer columns matches the twelve-value insert in
     * add. It neither locks nor registers a name with Utils.
     */
    public void create() {
        Utils.openDB();

        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id VARCHAR, " +
                "create_date VARCHAR, " +
                "time_id VARCHAR, " +
                "num VARCHAR, " +
                "total_price VARCHAR, " +
                "status VARCHAR, " +
                "create_time VARCHAR, " +
                "uid VARCHAR, " +
                "username VARCHAR, " +
                "phone VARCHAR, " +
                "img VARCHAR" +
                ")";
        Utils.dataBase.execSQL(sql);

        // Add any columns missing from an older table
        String tmpSQL = "SELECT * FROM " + TABLE_NAME + " LIMIT 0";
        // LIMIT 0 returns no rows, but the cursor still lists the table's column names, which
        // addColumn checks.
        Cursor tmpCursor = Utils.dataBase.rawQuery(tmpSQL, null);
        if (tmpCursor != null) {
            myLog.i("Add new column ==>> " + addColumn(tmpCursor, "id",
                    "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(tmpCursor, "create_date",
                    "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(tmpCursor, "time_id",
                    "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(tmpCursor, "num",
                    "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(tmpCursor, "total_price",
                    "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(tmpCursor, "status",
                    "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(tmpCursor, "create_time",
                    "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(tmpCursor, "uid",
                    "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(tmpCursor, "username",
                    "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(tmpCursor, "phone",
                    "VARCHAR"));
            myLog.i("Add new column ==>> " + addColumn(tmpCursor, "img",
                    "VARCHAR"));
            tmpCursor.close();
        }
        Utils.closeDB();

    }

    /**
     * Returns true when colName is missing from the cursor's columns and an ALTER TABLE was tried;
     * a failing ALTER is only logged and still returns true. On a table that is already up to
     * date, every call returns false.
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
     * Inserts each order whose id has no row and rewrites the rows whose id is already stored, in
     * one transaction. It rewrites create_date on the caller's own objects first, so they keep the
     * changed value after the call.
     */
    public void add(List<ScheduleModel.OrderedData> list) {
        synchronized (OrderedDBManager.class) {
            Utils.openDB();
            Utils.addDBName("OrderedDBManager.add");
            Utils.dataBase.beginTransaction();
            String searchStr = "SELECT * FROM " + TABLE_NAME + " WHERE id=?";
            String insertStr = "INSERT INTO " + TABLE_NAME
                    + " VALUES(NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            Cursor cresor = null;
            try {
                for (ScheduleModel.OrderedData orderData : list) {
                    // Drop leading zeros after each "-" in the date
                    orderData.create_date = orderData.create_date.replace("-0", "-");

                    // The replace above throws on a null create_date and removes one zero per "-0"
                    // match, so "-05" becomes "-5" while "-10" stays unchanged.
                    String[] searchArgs = new String[]{orderData.id};
                    if (cresor != null) {
                        cresor.close();
                    }
                    // The previous pass's cursor is closed before this reassignment; the last one
                    // is closed in finally.
                    cresor = Utils.dataBase.rawQuery(searchStr, searchArgs);
                    if (cresor.getCount() > 0) {
                        // already stored
                        if (cresor.moveToFirst()) {

                            // The stored id is read with getShort, and update is skipped only when
                            // that read gives -1; either way the loop moves on without inserting.
                            int flag = cresor.getShort(cresor.getColumnIndex("id"));
                            if (flag != -1) {

                                update(orderData);
                            }

                        }
                        continue;
                    }
                    String[] args = new String[]{
                            orderData.id,
                            orderData.create_date,
                            orderData.time_id,
                            orderData.num,
                            orderData.total_price,
                            orderData.status,
                            orderData.create_time,
                            orderData.uid,
                            orderData.username,
                            orderData.phone,
                            orderData.img
                    };
                    Utils.dataBase.execSQL(insertStr, args);
                }
                // Reached only when every order was handled; if anything throws, endTransaction in
                // finally rolls back this call's inserts.
                Utils.dataBase.setTransactionSuccessful();
            } finally {
                Utils.dataBase.endTransaction();
                if (cresor != null) {
                    cresor.close();
                }
                Utils.removeDBName("OrderedDBManager.add");
                Utils.closeDB();
            }
        }
    }


    /**
     * Reads every row into OrderedData objects; an empty table gives an empty list, and a null
     * cursor from Utils gives null. An exception is logged, and the method returns the rows read
     * before it.
     */
    public List<ScheduleModel.OrderedData> query() {
        synchronized (OrderedDBManager.class) {
            List<ScheduleModel.OrderedData> list = new ArrayList<>();
            Utils.openDB();
            Utils.addDBName("OrderedDBManager.query");
            try {
                Cursor c = Utils.queryTheCursor(TABLE_NAME);
                if (c == null) {
                    // The finally block still runs on this return, unregistering the name and
                    // closing the database.
                    return null;
                }
                while (c.moveToNext()) {
                    // OrderedData is an inner class of ScheduleModel, so each row builds a new
                    // ScheduleModel just to create it.
                    ScheduleModel.OrderedData orderData = new ScheduleModel().new OrderedData();
                    orderData.id = c.getString(c.getColumnIndex("id"));
                    orderData.create_date = c.getString(c.getColumnIndex("create_date"));
                    orderData.time_id = c.getString(c.getColumnIndex("time_id"));
                    orderData.num = c.getString(c.getColumnIndex("num"));
                    orderData.total_price = c.getString(c.getColumnIndex("total_price"));
                    orderData.status = c.getString(c.getColumnIndex("status"));
                    orderData.create_time = c.getString(c.getColumnIndex("create_time"));
                    orderData.uid = c.getString(c.getColumnIndex("uid"));
                    orderData.username = c.getString(c.getColumnIndex("username"));
                    orderData.phone = c.getString(c.getColumnIndex("phone"));
                    orderData.img = c.getString(c.getColumnIndex("img"));
                    list.add(orderData);
                }
                c.close();
            } catch (Exception e) {
                myLog.e(e);
            } finally {
                Utils.removeDBName("OrderedDBManager.query");
                Utils.closeDB();
            }
            return list;
        }
    }

    /**
     * Overwrites all eleven columns of every row with the same id, storing create_date exactly as
     * passed in, without the rewrite add applies; no match means no write and no insert.
     */
    public void update(ScheduleModel.OrderedData orderData) {
        synchronized (OrderedDBManager.class) {
            Utils.openDB();
            Utils.addDBName("OrderedDBManager.update");
            ContentValues cv = new ContentValues();
            cv.put("id", orderData.id);
            cv.put("create_date", orderData.create_date);
            cv.put("time_id", orderData.time_id);
            cv.put("num", orderData.num);
            cv.put("total_price", orderData.total_price);
            cv.put("status", orderData.status);
            cv.put("create_time", orderData.create_time);
            cv.put("uid", orderData.uid);
            cv.put("username", orderData.username);
            cv.put("phone", orderData.phone);
            cv.put("img", orderData.img);
            String where = "id = ?";
            String[] whereValue = {orderData.id};
            Utils.dataBase.update(TABLE_NAME, cv, where, whereValue);
            Utils.removeDBName("OrderedDBManager.update");
            Utils.closeDB();
        }
    }

    /**
     * Applies update's column overwrite to each order that already has a row, inside one
     * transaction; orders with no stored id are left out.
     */
    public void batchUpdate(List<ScheduleModel.OrderedData> list) {
        synchronized (OrderedDBManager.class) {
            List<ScheduleModel.OrderedData> delInfo = new ArrayList<>();
            Utils.openDB();
            Utils.addDBName("OrderedDBManager.batchUpdate");
            Utils.dataBase.beginTransaction();
            String checkSQL = "SELECT * FROM " + TABLE_NAME + " WHERE id=?";
            for (ScheduleModel.OrderedData orderData : list) {
                String[] args = new String[]{orderData.id};
                // The count check lets only stored ids reach the update; each cursor is closed
                // before the next pass.
                Cursor c = Utils.dataBase.rawQuery(checkSQL, args);
                if (c.getCount() > 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("id", orderData.id);
                    cv.put("create_date", orderData.create_date);
                    cv.put("time_id", orderData.time_id);
                    cv.put("num", orderData.num);
                    cv.put("total_price", orderData.total_price);
                    cv.put("status", orderData.status);
                    cv.put("create_time", orderData.create_time);
                    cv.put("uid", orderData.uid);
                    cv.put("username", orderData.username);
                    cv.put("phone", orderData.phone);
                    cv.put("img", orderData.img);
                    String where = "id = ?";
                    String[] whereValue = {orderData.id};
                    Utils.dataBase.update(TABLE_NAME, cv, where, whereValue);
                }
                c.close();
            }
            Utils.dataBase.setTransactionSuccessful();
            Utils.dataBase.endTransaction();
            Utils.removeDBName("OrderedDBManager.batchUpdate");
            Utils.closeDB();
            if (delInfo.size() != 0) {
                deleteOrders(delInfo);
            }
        }
    }

    /**
     * Deletes the stored orders that match the given orders' ids
     *
     * @param list
     */

    public void deleteOrders(List<ScheduleModel.OrderedData> list) {
        // Each lookup and delete runs on its own, outside a transaction, so a failure partway
        // keeps the earlier deletions; every row sharing a matched id is removed.
        synchronized (OrderedDBManager.class) {
            Utils.openDB();
            Utils.addDBName("OrderedDBManager.deleteOrders");
            for (ScheduleModel.OrderedData orderData : list) {
                String findsql = "SELECT * FROM " + TABLE_NAME
                        + " WHERE id=?";
                String[] findargs = new String[]{orderData.id};
                Cursor c = Utils.dataBase.rawQuery(findsql, findargs);
                if (c.getCount() > 0) {
                    String where = "id = ?";
                    String[] whereValue = {orderData.id};
                    Utils.dataBase.delete(TABLE_NAME, where, whereValue);
                }
                c.close();
            }
            Utils.removeDBName("OrderedDBManager.deleteOrders");
            Utils.closeDB();
        }
    }

    /**
     * Get the stored orders with the given create date
     *
     * @param create_date
     * @return
     */
    public List<ScheduleModel.OrderedData> getOrderInfosWithTime(String[] create_date) {
        // Expects a one-element array whose value must equal the stored create_date exactly; for
        // rows written by add, that is the form with the zeros after "-" removed. Returns every
        // match, or an empty list.
        synchronized (OrderedDBManager.class) {
            Utils.openDB();
            Utils.addDBName("OrderedDBManager.getOrderInfosWithTime");
            List<ScheduleModel.OrderedData> list = new ArrayList<>();

            String searchStr = "SELECT * FROM " + TABLE_NAME + " WHERE create_date=?";
            Cursor c = Utils.dataBase.rawQuery(searchStr, create_date);
            while (c.moveToNext()) {
                ScheduleModel.OrderedData orderData = new ScheduleModel().new OrderedData();
                orderData.id = c.getString(c.getColumnIndex("id"));
                orderData.create_date = c.getString(c.getColumnIndex("create_date"));
                orderData.time_id = c.getString(c.getColumnIndex("time_id"));
                orderData.num = c.getString(c.getColumnIndex("num"));
                orderData.total_price = c.getString(c.getColumnIndex("total_price"));
                orderData.status = c.getString(c.getColumnIndex("status"));
                orderData.create_time = c.getString(c.getColumnIndex("create_time"));
                orderData.uid = c.getString(c.getColumnIndex("uid"));
                orderData.username = c.getString(c.getColumnIndex("username"));
                orderData.phone = c.getString(c.getColumnIndex("phone"));
                orderData.img = c.getString(c.getColumnIndex("img"));
                list.add(orderData);
            }
            c.close();
            Utils.removeDBName("OrderedDBManager.getOrderInfosWithTime");
            Utils.closeDB();
            return list;
        }
    }

}
