/*
 * Manages attendance sessions in mst_hadir and reads per-status tallies for them from tbl_absen. A
 * session is inserted with its date, times, class and course, tagged with the stored admin_idcode;
 * the four total methods then count that session's tbl_absen rows by status letter. cekHadirEksis
 * reports whether a session with the same date, times, class and course already exists, and
 * hapusKelas removes a session together with its student rows. Ids are stripped of leading zeros
 * before any match.
 */
package com.syvifen.catatabsen.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrudHadir {
    DatabaseHelper databaseHelper;

    AbsenPrefmanager absenPrefmanager;
    //id di bawah semua trimming 0
    //ringkasan jumlah hadir, alfa, izin, sakit per hadir_id
    public CrudHadir(Context context)
    {
        databaseHelper = new DatabaseHelper(context);
        absenPrefmanager = new AbsenPrefmanager(context);
    }

    //saat tambah hadir
    public void tambahHadir(String hadir_id, String hadir_tanggal, String hadir_jammulai, String hadir_jamselesai, String kelas_id, String kelas_nama, String pelajaran_id, String pelajaran_nama, String hadir_informasi)
    {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // admin_idcode is taken from preferences, so emptyHadir can later clear by the same code.
        values.put("admin_idcode", absenPrefmanager.getSPNilai(absenPrefmanager.KEY_ADMINIDCODE));

        values.put("hadir_id", hadir_id);
        values.put("hadir_tanggal", hadir_tanggal);
        values.put("hadir_jammulai", hadir_jammulai);
        values.put("hadir_jamselesai", hadir_jamselesai);

        values.put("kelas_id", kelas_id);
        values.put("kelas_nama", kelas_nama);
        values.put("pelajaran_id", pelajaran_id);
        values.put("pelajaran_nama", pelajaran_nama);
        values.put("hadir_informasi", hadir_informasi);

        // Inserting Row
        db.insert("mst_hadir", null, values);
        databaseHelper.close(); // Closing database connection
    }

    /**
     * Counts the session's rows with status 'H' and returns the count as a string; with no rows
     * the initial "0" is returned.
     */
    public String totalHadir(String hadir_id)
    {
        String hadir_id2    = hadir_id.replaceFirst("^0+(?!$)", "");    //trim
        String absenTtl     = "0";

        SQLiteDatabase db   = databaseHelper.getReadableDatabase();
        Cursor cursor       = db.rawQuery("SELECT * FROM tbl_absen WHERE hadir_id=? AND absen_status='H'; ", new String[] { hadir_id2 });
        if( cursor.getCount() > 0 )
        {
            absenTtl        = String.valueOf(cursor.getCount());
        }
        return  absenTtl;
    }

    /**
     * Same count as totalHadir, for status 'A'.
     */
    public String totalAlfa(String hadir_id)
    {
        String hadir_id2    = hadir_id.replaceFirst("^0+(?!$)", "");    //trim
        String absenTtl     = "0";

        SQLiteDatabase db   = databaseHelper.getReadableDatabase();
        Cursor cursor       = db.rawQuery("SELECT * FROM tbl_absen WHERE hadir_id=? AND absen_status='A'; ", new String[] { hadir_id2 });
        if( cursor.getCount() > 0 )
        {
            absenTtl        = String.valueOf(cursor.getCount());
        }
        return  absenTtl;
    }

    /**
     * Same count as totalHadir, for status 'I'.
     */
    public String totalIzin(String hadir_id)
    {
        String hadir_id2    = hadir_id.replaceFirst("^0+(?!$)", "");    //trim
        String absenTtl     = "0";

        SQLiteDatabase db   = databaseHelper.getReadableDatabase();
        Cursor cursor       = db.rawQuery("SELECT * FROM tbl_absen WHERE hadir_id=? AND absen_status='I'; ", new String[] { hadir_id2 });
        if( cursor.getCount() > 0 )
        {
            absenTtl        = String.valueOf(cursor.getCount());
        }
        return  absenTtl;
    }

    /**
     * Same count as totalHadir, for status 'S'.
     */
    public String totalSakit(String hadir_id)
    {
        String hadir_id2    = hadir_id.replaceFirst("^0+(?!$)", "");    //trim
        String absenTtl     = "0";

        SQLiteDatabase db   = databaseHelper.getReadableDatabase();
        Cursor cursor       = db.rawQuery("SELECT * FROM tbl_absen WHERE hadir_id=? AND absen_status='S'; ", new String[] { hadir_id2 });
        if( cursor.getCount() > 0 )
        {
            absenTtl        = String.valueOf(cursor.getCount());
        }
        return  absenTtl;
    }

    public void emptyHadir()
    {
        String SQLdelete = "admin_idcode" + " = ?";
        // Rows saved under any other admin code are not deleted.
        String adminIdcode = absenPrefmanager.getSPNilai(AbsenPrefmanager.KEY_ADMINIDCODE);

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("mst_hadir", SQLdelete, new String[] {adminIdcode});
        databaseHelper.close();
    }

    public String cekHadirEksis(String hadir_tanggal, String kelas_id, String pelajaran_id, String jammulai, String jamselesai)
    {
        String hasil    = "N";

        // The incoming day/month/year date is rewritten as year-month-day, because that is the
        // order compared against hadir_tanggal in the query.
        SimpleDateFormat formatlama = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat formatbaru = new SimpleDateFormat("yyyy-MM-dd");

        Date tanggal = null;
        try {
            tanggal = formatlama.parse(hadir_tanggal);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String date = formatbaru.format(tanggal);

        //jam kosong disimpan sebagai teks "null"
        if(jammulai.equalsIgnoreCase("") )
        {
            jammulai    = "null";
        }

        if(jamselesai.equalsIgnoreCase("") )
        {
            jamselesai  = "null";
        }

        // Class and course ids are trimmed like hadir ids, so "05" matches a stored "5".
        String kelas_id2 = kelas_id.replaceFirst("^0+(?!$)", "");    //trim
        String pelajaran_id2 = pelajaran_id.replaceFirst("^0+(?!$)", "");    //trim

        SQLiteDatabase db   = databaseHelper.getReadableDatabase();
        // All five fields must match for a row to count as the same session; one or more matches
        // give "Y".
        Cursor cekeksis = db.rawQuery("SELECT * FROM mst_hadir WHERE hadir_tanggal=? AND hadir_jammulai=? AND hadir_jamselesai=? AND kelas_id=? AND pelajaran_id=?; ", new String[] { date, jammulai, jamselesai, kelas_id2, pelajaran_id2 });
        int jumlahEksis = cekeksis.getCount();
        if(jumlahEksis>0)
        {
            hasil = "Y";
        }
        return hasil;
    }

    public void hapusKelas(String hadir_id)
    {
        String hadir_id2 = hadir_id.replaceFirst("^0+(?!$)", "");    //trim
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // The session's tbl_absen rows are deleted first, then the session itself, so no student
        // status keeps this removed hadir_id.
        db.delete("tbl_absen", "hadir_id" + " = ?", new String[] { hadir_id2 });
        db.delete("mst_hadir", "hadir_id" + " = ?", new String[] { hadir_id2 });
        db.close();
    }

}
