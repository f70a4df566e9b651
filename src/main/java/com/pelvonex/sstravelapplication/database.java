/*
 * Keeps a local SQLite file, tms.db at schema version 5, with three tables: a login table holding
 * status, e-mail, department, user name and password as text, plus two single-column tables for a
 * mode value and a highlight value. Each insert method reports success unless SQLite returns -1.
 * Each delete method empties one table without dropping it. Any version change drops and recreates
 * every table, so all stored rows are lost.
 */
package com.pelvonex.sstravelapplication;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class database extends SQLiteOpenHelper {

    /**
     * Column names used by both onCreate and the login methods, so renaming one here renames it
     * everywhere. The file name passed to super is a separate literal, not this field.
     */
    String database = "tms.db";
    String login_table = "LOGIN_TABEL";
    String status = "STATUS";
    String email = "EMAIL";
    String dept = "DEPARTMENT";
    String urname = "USER_NAME";
    String urpwd = "PASSWORD";

    /**
     * onCreate writes the column name "mode_val" as a literal, so changing COL_1 alone would make
     * insertData target a column that does not exist.
     */
    public static final String TABLE_NAME = "app_mode";
    public static final String COL_1 = "mode_val";

    /**
     * As with COL_1, onCreate writes "highlight_value" as a literal that must stay equal to
     * hilit_sts.
     */
    public static final String highlight_tbl = "HIGHLIGHT_TABLE";
    public static final String hilit_sts = "highlight_value";


    /**
     * Raising the version number from 5 makes SQLiteOpenHelper call onUpgrade on existing
     * installs.
     */
    public database(Context context) {
        super(context,"tms.db", null,5);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + login_table + "("+ status + " TEXT," + email + " TEXT," + dept + " TEXT," + urname + " TEXT," + urpwd + " TEXT)");
        db.execSQL("create table " + TABLE_NAME + " (mode_val TEXT)");
        db.execSQL("create table " + highlight_tbl + " (highlight_value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion is ignored, so every upgrade drops all three tables and rebuilds them empty.
        db.execSQL("DROP TABLE IF EXISTS " + login_table);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + highlight_tbl);
        onCreate(db);
    }

    /**
     * Appends a new row on every call; nothing here replaces an earlier row, so only delete()
     * clears old ones.
     */
    public boolean login_insert(String stati,String emailid,
                                String department,String username,String password) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(status, stati);
        contentValues.put(email, emailid);
        contentValues.put(dept, department);
        contentValues.put(urname, username);
        contentValues.put(urpwd, password);

        long result = db.insert(login_table, null, contentValues);

        boolean res;
        if (result == -1) {
            res = false;
        } else {
            res = true;
        }
        return res;
    }

    /**
     * Returns an open cursor over every login row; the caller owns it and must close it.
     */
    public Cursor showlogin() {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor res = db.rawQuery("SELECT * FROM " + login_table, null);

        return res;
    }

    /**
     * Removes all login rows but keeps the table.
     */
    public void delete(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+ login_table);
    }

    public boolean insertData(String mode) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COL_1,mode);

        long result = db.insert(TABLE_NAME,null ,contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }

    public boolean highlight_insert(String highlight_val) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(hilit_sts,highlight_val);

        long result = db.insert(highlight_tbl,null ,contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }

    /**
     * Walks every row and overwrites res each time, so rows "a" then "b" return "b". An empty
     * table returns "".
     */
    public String highlight_show() {
        String res="";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + highlight_tbl, null);
        if (cursor != null && cursor.moveToFirst()) {
            do{
                res = cursor.getString(cursor.getColumnIndex(hilit_sts));
            } while(cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Empties the highlight table, so highlight_show returns "" afterwards.
     */
    public void highlight_delete(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from "+ highlight_tbl);
    }
}
