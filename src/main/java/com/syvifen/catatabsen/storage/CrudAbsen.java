/*
 * Keeps the attendance data in step: tbl_absen rows hold one student's status in a session, and
 * mst_hadir rows hold that session's times, course and note. Each method opens a database through
 * DatabaseHelper, does one insert, update, delete or lookup, and closes it again, so calls need no
 * set order. Inserts stamp admin_idcode from AbsenPrefmanager, and emptyAbsen deletes by that same
 * stored value, so a bulk clear only reaches rows saved under the code held at call time. Every
 * method that matches rows by an id first strips that id's leading zeros.
 */
package com.syvifen.catatabsen.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CrudAbsen {
    /**
     * Each method opens its own connection from this helper and closes it before returning.
     */
    DatabaseHelper databaseHelper;
    //id di bawah semua trimming 0
    AbsenPrefmanager absenPrefmanager;

    public CrudAbsen(Context context)
    {
        databaseHelper = new DatabaseHelper(context);
        absenPrefmanager = new AbsenPrefmanager(context);
    }

    //saat tambah absen
    public void tambahAbsen(String absen_id, String hadir_id, String siswa_id, String siswa_fullname, String siswa_nickname, String absen_status, String absen_statusinfo, String absen_sudahpanggil, String absen_tanggal)
    {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // admin_idcode comes from the saved preference rather than a parameter, so it has to be
        // set before rows are added for emptyAbsen to find them later.
        values.put("admin_idcode", absenPrefmanager.getSPNilai(absenPrefmanager.KEY_ADMINIDCODE));
        values.put("absen_id", absen_id);
        values.put("hadir_id", hadir_id);
        values.put("siswa_id", siswa_id);
        values.put("siswa_fullname", siswa_fullname);
        values.put("siswa_nickname", siswa_nickname);
        values.put("absen_status", absen_status);
        values.put("absen_statusinfo", absen_statusinfo);
        values.put("absen_sudahpanggil", absen_sudahpanggil);
        values.put("absen_tanggal", absen_tanggal);

        // Inserting Row
        db.insert("tbl_absen", null, values);
        databaseHelper.close(); // Closing database connection
    }

    public void emptyAbsen()
    {
        String SQLdelete = "admin_idcode" + " = ?";
        // Only rows whose admin_idcode equals the currently stored value are deleted; rows saved
        // under another code stay.
        String adminIdcode = absenPrefmanager.getSPNilai(AbsenPrefmanager.KEY_ADMINIDCODE);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("tbl_absen", SQLdelete, new String[] {adminIdcode});
        databaseHelper.close();
    }

    public String detilHadir(String hadir_id, String column_nm) //nyari nilai kolom di hadir
    {
        // The regex removes leading zeros but keeps the last character, so "007" becomes "7" and
        // "000" becomes "0"; the query matches that stripped id.
        String hadir_id2 = hadir_id.replaceFirst("^0+(?!$)", "");    //trim
        SQLiteDatabase db   = databaseHelper.getReadableDatabase();
        Cursor cursor       = db.rawQuery("SELECT * FROM mst_hadir WHERE hadir_id=?;", new String[] { hadir_id2 });
        cursor.moveToFirst();
        // column_nm can be any column name of mst_hadir; getColumnIndexOrThrow throws
        // IllegalArgumentException for a name that is not one. Only the first matching row is
        // read.
        String nilai = cursor.getString(cursor.getColumnIndexOrThrow(column_nm));
        cursor.close();
        db.close();
        return nilai;
    }

    public void editHadirCourse(String hadir_id, String pelajaran_id, String pelajaran_nama)
    {
        String hadir_id2 = hadir_id.replaceFirst("^0+(?!$)", "");    //trim
        // The course id is saved with its leading zeros stripped as well, e.g. "03" is stored as
        // "3".
        String course_id2 = pelajaran_id.replaceFirst("^0+(?!$)", "");

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pelajaran_id", course_id2);
        values.put("pelajaran_nama", pelajaran_nama);

        // Course id and name are written in one update so the pair always changes together.
        db.update("mst_hadir", values, "hadir_id" + " = ?", new String[] { hadir_id2 });
        db.close();
    }

    public void editHadirJamMulai(String hadir_id, String jammulai)
    {
        String hadir_id2 = hadir_id.replaceFirst("^0+(?!$)", "");    //trim

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("hadir_jammulai", jammulai);
        db.update("mst_hadir", values, "hadir_id" + " = ?", new String[] { hadir_id2 });
        db.close();
    }

    public void editHadirJamSelesai(String hadir_id, String jamselesai)
    {
        String hadir_id2 = hadir_id.replaceFirst("^0+(?!$)", "");    //trim

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("hadir_jamselesai", jamselesai);
        db.update("mst_hadir", values, "hadir_id" + " = ?", new String[] { hadir_id2 });
        db.close();
    }

    public void editAbsenStatus(String absen_id, String absen_status)
    {
        String absen_id2 = absen_id.replaceFirst("^0+(?!$)", "");    //trim

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("absen_status", absen_status);
        // Changes a single student's row by absen_id; checkAll below sets the same column for
        // every row of one session.
        db.update("tbl_absen", values, "absen_id" + " = ?", new String[] { absen_id2 });
        db.close();
    }

    public void checkAll(String hadir_id, String absen_status)
    {
        String hadir_id2 = hadir_id.replaceFirst("^0+(?!$)", "");    //trim

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("absen_status", absen_status);
        // One update sets the given status on all tbl_absen rows whose hadir_id matches.
        db.update("tbl_absen", values, "hadir_id" + " = ?", new String[] { hadir_id2 });
        db.close();
    }

    public void editInfo(String hadir_id, String hadir_informasi)
    {
        String hadir_id2 = hadir_id.replaceFirst("^0+(?!$)", "");    //trim

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("hadir_informasi", hadir_informasi);
        db.update("mst_hadir", values, "hadir_id" + " = ?", new String[] { hadir_id2 });
        db.close();
    }

    public void hapusAbsen(String absen_id)
    {
        String absen_id2 = absen_id.replaceFirst("^0+(?!$)", "");    //trim
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Only the tbl_absen row goes; the mst_hadir session it belongs to is left untouched.
        db.delete("tbl_absen", "absen_id" + " = ?", new String[] { absen_id2 });
        db.close();
    }

}
