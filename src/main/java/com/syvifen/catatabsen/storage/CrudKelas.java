/*
 * Handles the class table mst_kelas: insert, rename, toggle active, delete, clear, count,
 * duplicate-name check and a stored student total. Writes open and close their own database
 * through DatabaseHelper. New rows take admin_idcode from AbsenPrefmanager, and emptyKelas deletes
 * only rows carrying the code stored at call time. Id-based updates, deletes and lookups strip
 * leading zeros first.
 */
package com.syvifen.catatabsen.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CrudKelas {
    DatabaseHelper databaseHelper;

    AbsenPrefmanager absenPrefmanager;
    //id di bawah semua trimming 0
    public CrudKelas(Context context)
    {
        databaseHelper = new DatabaseHelper(context);
        absenPrefmanager = new AbsenPrefmanager(context);
    }

    //saat tambah kelas
    public void tambahKelas(String kelas_id, String kelas_nama, String kelas_aktif, String total_siswa)
    {
        // Read once from preferences and written into the new row's admin_idcode.
        String admin_idcode = absenPrefmanager.getSPNilai(absenPrefmanager.KEY_ADMINIDCODE);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("admin_idcode", admin_idcode);
        values.put("kelas_id", kelas_id);
        values.put("kelas_nama", kelas_nama);
        values.put("kelas_aktif", kelas_aktif);
        values.put("total_siswa", total_siswa);

        // Inserting Row
        db.insert("mst_kelas", null, values);
        databaseHelper.close(); // Closing database connection
    }

    public void editKelasNama(String kelas_id, String kelas_nama)
    {
        String kelas_id2 = kelas_id.replaceFirst("^0+(?!$)", "");    //trim
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // New value of one field
        ContentValues values = new ContentValues();
        values.put("kelas_nama", kelas_nama);

        // which row to update, based on the ID
        db.update("mst_kelas", values, "kelas_id" + " = ?", new String[] { kelas_id2 });
        db.close();
    }

    public void editKelasaktif(String kelas_id, String kelas_aktif)
    {
        // Only kelas_aktif changes; name and total_siswa keep their values.
        String kelas_id2 = kelas_id.replaceFirst("^0+(?!$)", "");    //trim
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // New value of one field
        ContentValues values = new ContentValues();
        values.put("kelas_aktif", kelas_aktif);

        // which row to update, based on the ID
        db.update("mst_kelas", values, "kelas_id" + " = ?", new String[] { kelas_id2 });
        db.close();
    }

    public void hapusKelas(String kelas_id)
    {
        // Leading zeros are stripped, e.g. "010" matches "10".
        String kelas_id2 = kelas_id.replaceFirst("^0+(?!$)", "");    //trim
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        //absen berdasarkan kelas tidak dihapus
        db.delete("mst_kelas", "kelas_id" + " = ?", new String[] { kelas_id2 });
        db.close();
    }

    public void emptyKelas()
    {
        String SQLdelete = "admin_idcode" + " = ?";
        // Other admin codes' classes survive this delete.
        String adminIdcode = absenPrefmanager.getSPNilai(AbsenPrefmanager.KEY_ADMINIDCODE);

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete("mst_kelas", SQLdelete, new String[] {adminIdcode});
        databaseHelper.close();
    }

    /**
     * Counts all rows of mst_kelas, across every admin_idcode, as a string.
     */
    public String totalKelas()      //total kelas
    {
        String kelasTtl;
        SQLiteDatabase db       = databaseHelper.getReadableDatabase();
        String selectQuery      = "SELECT * FROM " + "mst_kelas" + ";";

        Cursor cursor           = db.rawQuery(selectQuery,null);
        kelasTtl                = String.valueOf(cursor.getCount());
        return kelasTtl;
    }

    public String totalSiswaByKelas(String kelas_id)   //total siswa aktif di kelas
    {
        String siswaTtl;
        String kelas_id2 = kelas_id.replaceFirst("^0+(?!$)", "");    //trim
        SQLiteDatabase db   = databaseHelper.getReadableDatabase();
        // Counts mst_siswa rows of the class whose siswa_aktif is "Y", so inactive students are
        // left out; the number comes from mst_siswa, not from the total_siswa column.
        String selectQuery  = "SELECT * FROM " + "mst_siswa" + " WHERE " + "siswa_aktif" + "= ? AND " +  "siswa_kelasid" + " = ?;";

        Cursor cursor       = db.rawQuery(selectQuery,new String[] {"Y", kelas_id2});
        siswaTtl            = String.valueOf(cursor.getCount());
        return siswaTtl;
    }

    //untuk mengecek dupe
    public String cekKelasEksis(String kelas_id, String kelas_nama)
    {
        String hasil    = "N";
        String kelas_id2 = kelas_id.replaceFirst("^0+(?!$)", "");    //trim

        SQLiteDatabase db   = databaseHelper.getReadableDatabase();
        Cursor cekeksis;

        // An empty id means there is nothing to exclude, so any class with this name is a
        // duplicate; with an id, the class's own row is skipped so it may keep its name.
        if( kelas_id.equalsIgnoreCase("") )
        {
            cekeksis = db.rawQuery("SELECT * FROM " + "mst_kelas" + " WHERE " + "kelas_nama" + " = ?; ", new String[]{kelas_nama});
        }
        else    //kelas lain selain kelas_id ini
        {
            cekeksis = db.rawQuery("SELECT * FROM " + "mst_kelas" + " WHERE " + "kelas_id" + " != ? AND " + "kelas_nama" + " = ?; ", new String[]{kelas_id2, kelas_nama});
        }

        int jumlahEksis = cekeksis.getCount();
        if(jumlahEksis>0)
        {
            hasil = "Y";
        }
        return hasil;
    }

    /**
     * Writes total_siswa exactly as given; nothing here recomputes it from mst_siswa.
     */
    public void editTotalSiswa(String kelas_id, String total_siswa)
    {
        String kelas_id2 = kelas_id.replaceFirst("^0+(?!$)", "");    //trim
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // New value of one field
        ContentValues values = new ContentValues();
        values.put("total_siswa", total_siswa);

        // which row to update, based on the ID
        db.update("mst_kelas", values, "kelas_id" + " = ?", new String[] { kelas_id2 });
        db.close();
    }
}
