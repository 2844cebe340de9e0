/*
 * Stores a two-level list of KeshiModel.Data entries in two tables. keshi_ke holds each parent's
 * id and name, and keshi_shi holds each sub item with its parent's id in fId. Unlike the other
 * managers, it owns its own DatabaseHelper and writable SQLiteDatabase, kept in static fields that
 * the constructor sets. create must run before addAllKeshiData so that both tables exist.
 */
package com.dorvivan.doctor.cloud.clinic.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvivan.doctor.cloud.clinic.model.KeshiModel;

import java.util.List;

public class KeshiDBManager {
    public static DatabaseHelper dbHelper;
    public static SQLiteDatabase database;
    private static volatile KeshiDBManager instance = null;

    /**
     * Each call builds a new helper and replaces both static fields, so every instance shares the
     * last opened database.
     */
    public KeshiDBManager(Context mContext) {
        // 初始化创建DatabaseHelper实例
        dbHelper = new DatabaseHelper(mContext);
        // 该方法得到一个可支持读写的SQLiteDatabase对象
        database = dbHelper.getWritableDatabase();
    }

    public static KeshiDBManager getInstance(Context mContext) {
        if (instance == null) {
            synchronized (mContext) {
                instance = new KeshiDBManager(mContext);
            }
        }
        return instance;
    }

    public void create() {
        String sql = "CREATE TABLE IF NOT EXISTS keshi_ke"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "fId VARCHAR, " +
                "fName VARCHAR" +

                ")";
        database.execSQL(sql);
        String sql1 = "CREATE TABLE IF NOT EXISTS keshi_shi"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "fId VARCHAR, " +
                "cId VARCHAR, " +
                "cName VARCHAR" +
                ")";
        database.execSQL(sql1);
    }

    /**
     * Inserts each parent row and then its children, all in one transaction, so if any insert
     * throws, none are kept. Rows are not checked for existence, so a repeated call stores
     * duplicates. For example, two parents with 3 and 1 sub items add 2 rows to keshi_ke and 4 to
     * keshi_shi.
     */
    public void addAllKeshiData(List<KeshiModel.Data> fists) {


        database.beginTransaction();

        Cursor cresor = null;

        boolean close = false;
        try {

            for (int i = 0; i < fists.size(); i++) {
                String insertStr1 = "INSERT INTO keshi_ke VALUES(NULL,?, ?)";
                Object[] args = new Object[]{fists.get(i).id,
                        fists.get(i).name
                };
                database.execSQL(insertStr1, args);
                for (int ii = 0; ii < fists.get(i).sub.size(); ii++) {
                    String insertStr11 = "INSERT INTO keshi_shi VALUES(NULL,?, ?, ?)";
                    Object[] args1 = new Object[]{fists.get(i).id, fists.get(i).sub.get(ii).id,
                            fists.get(i).sub.get(ii).name
                    };
                    database.execSQL(insertStr11, args1);
                }


            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            if (close) {
                cresor.close();
            }
        }
    }

    public Cursor queryTheCursor() {
        Cursor c = null;
        try {
            c = database.rawQuery("SELECT * FROM industry", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Closes the shared static database; any exception is only printed.
     */
    public void closeDB() {

        try {
            database.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
