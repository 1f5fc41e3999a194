/*
 * Stores and checks rows of mst_course: insert, update name and active flag, delete, clear, count
 * and a duplicate-name test. Each write opens a database through DatabaseHelper and closes it
 * afterwards. Inserts tag rows with the admin_idcode held in AbsenPrefmanager, and emptyCourse
 * limits its delete to that code. Id-based calls strip leading zeros before matching.
 */
package com.syvifen.catatabsen.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CrudCourse {
    DatabaseHelper databaseHelper;

    AbsenPrefmanager absenPrefmanager;
    //id di bawah semua trimming 0
    public CrudCourse(Context context)
    {
        databaseHelper = new DatabaseHelper(context);
        absenPrefmanager = new AbsenPrefmanager(context);
    }

    //saat tambah course
    public void tambahCourse(String course_id, String course_name, String course_aktif)
    {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The admin code is read from preferences at insert time, so it must already be saved.
        values.put("admin_idcode", absenPrefmanager.getSPNilai(absenPrefmanager.KEY_ADMINIDCODE));
        values.put("course_id", course_id);
        values.put("course_name", course_name);
        values.put("course_aktif", course_aktif);

        db.insert("mst_course", null, values);
        databaseHelper.close();
    }

    public void editCourse(String course_id, String course_name, String course_aktif)
    {
        // Leading zeros are stripped, so "0012" becomes "12" before it is compared in the WHERE
        // clause.
        String course_id2 = course_id.replaceFirst("^0+(?!$)", "");    //trim
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // New values
        ContentValues values = new ContentValues();
        values.put("course_name", course_name);
        values.put("course_aktif", course_aktif);

        // which row to update, based on the ID
        db.update("mst_course", values, "course_id" + " = ?", new String[] { course_id2 });
        db.close();
    }

    public void hapusCourse(String course_id)
    {
        String course_id2 = course_id.replaceFirst("^0+(?!$)", "");    //trim
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("mst_course", "course_id" + " = ?", new String[] { course_id2 });
        db.close();
    }

    public void emptyCourse()
    {
        String SQLdelete = "admin_idcode" + " = ?";
        // Deletes only rows carrying the admin code stored now; other codes' courses remain.
        String adminIdcode = absenPrefmanager.getSPNilai(AbsenPrefmanager.KEY_ADMINIDCODE);

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("mst_course", SQLdelete, new String[] {adminIdcode});
        databaseHelper.close();
    }

    /**
     * Counts every row of mst_course regardless of admin_idcode and returns the number as text,
     * e.g. "3".
     */
    public String totalCourse()
    {
        String courseTtl;
        SQLiteDatabase db       = databaseHelper.getReadableDatabase();
        String selectQuery      = "SELECT * FROM " + "mst_course" + ";";
        Cursor cursor           = db.rawQuery(selectQuery,null);
        courseTtl               = String.valueOf(cursor.getCount());
        return courseTtl;
    }

    //untuk mengecek dupe
    public String cekCourseEksis(String course_id, String course_name)
    {
        String hasil    = "N";
        String course_id2 = course_id.replaceFirst("^0+(?!$)", "");    //trim
        SQLiteDatabase db   = databaseHelper.getReadableDatabase();
        Cursor cekeksis;
        // An empty id means there is no existing course to exclude, so any row with this name
        // counts; otherwise the course's own row is left out, letting it be saved again under its
        // current name.
        if( course_id.equalsIgnoreCase("") )
        {
            cekeksis = db.rawQuery("SELECT * FROM " + "mst_course" + " WHERE " + "course_name" + " = ?; ", new String[]{course_name});
        }
        else
        {
            cekeksis = db.rawQuery("SELECT * FROM " + "mst_course" + " WHERE " + "course_id" + " != ? AND " + "course_name" + " = ?; ", new String[]{course_id2, course_name});
        }

        int jumlahEksis = cekeksis.getCount();
        if(jumlahEksis>0)
        {
            hasil = "Y";
        }

        // "Y" when at least one matching row exists, else "N".
        return hasil;
    }
}
