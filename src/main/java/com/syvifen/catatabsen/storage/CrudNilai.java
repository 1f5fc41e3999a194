/*
 * Writes grading tasks to mst_nilai: add one, clear all rows under the stored admin code, or
 * delete one task along with its students' scores. Each call opens and closes the database through
 * DatabaseHelper, and inserts take admin_idcode from AbsenPrefmanager.
 */
package com.syvifen.catatabsen.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CrudNilai {

    DatabaseHelper databaseHelper;

    AbsenPrefmanager absenPrefmanager;
    //id harus di trim

    public CrudNilai(Context context)
    {
        databaseHelper = new DatabaseHelper(context);
        absenPrefmanager = new AbsenPrefmanager(context);
    }

    //saat tambah nilai
    public void tambahNilai(String nilai_id, String nilai_tanggal, String kelas_id, String kelas_nama, String pelajaran_id, String pelajaran_nama, String nilai_tugasinfo)
    {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The admin code must already be saved in preferences; emptyNilai later deletes by it.
        values.put("admin_idcode", absenPrefmanager.getSPNilai(absenPrefmanager.KEY_ADMINIDCODE));

        values.put("nilai_id", nilai_id);
        values.put("nilai_tanggal", nilai_tanggal);
        values.put("kelas_id", kelas_id);
        values.put("kelas_nama", kelas_nama);
        values.put("pelajaran_id", pelajaran_id);
        values.put("pelajaran_nama", pelajaran_nama);
        values.put("nilai_tugasinfo", nilai_tugasinfo);

        // Inserting Row
        db.insert("mst_nilai", null, values);
        databaseHelper.close(); // Closing database connection
    }

    public void emptyNilai()
    {
        String SQLdelete = "admin_idcode" + " = ?";
        String adminIdcode = absenPrefmanager.getSPNilai(AbsenPrefmanager.KEY_ADMINIDCODE);

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("mst_nilai", SQLdelete, new String[] {adminIdcode});
        databaseHelper.close();
    }

    public void hapusNilai(String nilai_id )
    {
        // Strips leading zeros, so "004" becomes "4" for both deletes below.
        String nilai_id2 = nilai_id.replaceFirst("^0+(?!$)", "");    //trim
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("mst_nilai", "nilai_id" + " = ?", new String[] { nilai_id2 });
        // Student score rows in tbl_nilaisiswa share the task's nilai_id and are removed with it.
        db.delete("tbl_nilaisiswa", "nilai_id" + " = ?", new String[] { nilai_id2 });
        db.close();
    }


}
