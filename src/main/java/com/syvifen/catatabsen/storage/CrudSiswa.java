/*
 * Manages student records in TABLE_SISWA: insert, full edit, class change, single and bulk delete,
 * counts, and a duplicate-name check. Each call opens the database through the instance's
 * DatabaseHelper, and the write methods close it afterwards. Student and class IDs are stripped of
 * leading zeros before they are bound, so "007" and "7" address the same row. New rows and the
 * bulk delete both use the value the pref manager returns for "keyCheckboxarray" as their
 * ADMIN_IDCODE.
 */
package com.syvifen.catatabsen.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CrudSiswa {

    DatabaseHelper databaseHelper;
    AbsenPrefmanager absenPrefmanager;

    public CrudSiswa(Context context) {
        databaseHelper = new DatabaseHelper(context);
        absenPrefmanager = new AbsenPrefmanager(context);
    }

    // fungsi tambah siswa
    public void tambahSiswa(String siswaID, String siswaNama, String siswaNick,
                            String siswaKelas, String siswaKelasNama, String siswaAktif){

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Tags the row with the current pref value, and emptySiswa later deletes by that same
        // value.
        values.put(DatabaseHelper.ADMIN_IDCODE, absenPrefmanager.getSPNilai("keyCheckboxarray"));

        values.put(DatabaseHelper.SISWA_ID, siswaID);
        values.put(DatabaseHelper.SISWA_FULLNAMA, siswaNama);
        values.put(DatabaseHelper.SISWA_NICKNAMA, siswaNick);
        values.put(DatabaseHelper.SISWA_KELASID, siswaKelas);
        values.put(DatabaseHelper.SISWA_KELASNAMA, siswaKelasNama);
        values.put(DatabaseHelper.SISWA_AKTIF, siswaAktif);
        // A duplicate siswa_id makes insert return -1 instead of throwing, and nothing is written.
        db.insert(DatabaseHelper.TABLE_SISWA, null, values);
        databaseHelper.close();
    }

    // fungsi edit kelas siswa
    public void editKelas(String siswaID, String siswaKlsID, String namaKelas){

        // Both ids go through the same leading-zero regex, so "012" becomes "12" while an all-zero
        // id stays "0".
        String remZeronID = siswaID.replaceFirst("^0+(?!$)", "");
        String remZeroKelasID = siswaKlsID.replaceFirst("^0+(?!$)", "");

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.SISWA_KELASID, remZeroKelasID);
        values.put(DatabaseHelper.SISWA_KELASNAMA, namaKelas);
        String whereClausec = DatabaseHelper.SISWA_ID + " = ?";
        String whereArgsc[] = {
                remZeronID
        };
        // The class name is stored in the student row itself, so callers pass it in together with
        // the new class id.
        db.update(DatabaseHelper.TABLE_SISWA, values, whereClausec, whereArgsc);
        db.close();
    }

    // fungsi edit siswa
    public void editSiswa(String siswaID, String fullname, String nickname, String kelasID,
                          String kelasNama, String aktif){

        String remZeronID = siswaID.replaceFirst("^0+(?!$)", "");
        String remZeroKelasID = kelasID.replaceFirst("^0+(?!$)", "");

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // siswa_id is written back with the same normalised value used in the WHERE clause, so the
        // matched row keeps its key.
        values.put(DatabaseHelper.SISWA_ID, remZeronID);
        values.put(DatabaseHelper.SISWA_FULLNAMA, fullname);
        values.put(DatabaseHelper.SISWA_NICKNAMA, nickname);
        values.put(DatabaseHelper.SISWA_KELASID, remZeroKelasID);
        values.put(DatabaseHelper.SISWA_KELASNAMA, kelasNama);
        values.put(DatabaseHelper.SISWA_AKTIF, aktif);
        String whereClausec = DatabaseHelper.SISWA_ID + " = ?";
        String whereArgsc[] = {
                remZeronID
        };
        db.update(DatabaseHelper.TABLE_SISWA, values, whereClausec, whereArgsc);
        db.close();
    }

    // fungsi hapus siswa
    public void hapusSiswa(String niswaID){

        String remZeronID = niswaID.replaceFirst("^0+(?!$)", "");

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String whereClausec = DatabaseHelper.SISWA_ID + " = ?";
        String whereArgsc[] = {
                remZeronID
        };
        // Deletes only the mst_siswa row; grade and attendance rows that refer to this student are
        // not touched here.
        db.delete(DatabaseHelper.TABLE_SISWA, whereClausec, whereArgsc);
        db.close();
    }

    // fungsi hapus semua siswa
    public void emptySiswa(){

        String whereClauseniswa = DatabaseHelper.ADMIN_IDCODE + " = ?";
        // Deletes only the students whose ADMIN_IDCODE equals the current pref value.
        String idcheck = absenPrefmanager.getSPNilai("keyCheckboxarray");
        String whereArgsniswa[] = {
                idcheck
        };

        SQLiteDatabase dbniswa = databaseHelper.getWritableDatabase();
        dbniswa.delete(DatabaseHelper.TABLE_SISWA, whereClauseniswa, whereArgsniswa);
        databaseHelper.close();
    }

    // fungsi menghitung total siswa
    public String totalSiswa(){

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Counts every row in the table, whatever its ADMIN_IDCODE or active flag.
        String query = "SELECT * FROM " + DatabaseHelper.TABLE_SISWA + ";";
        Cursor cursor = db.rawQuery(query,null );
        int totaldata = cursor.getCount();

        return String.valueOf(totaldata);
    }

    // fungsi menghitung total siswa per kelas
    public String totalSiswaByKelas(String kelasid){

        String remZeroKelasID = kelasid.replaceFirst("^0+(?!$)", "");

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Matches on the class id column; a class with no students gives "0".
        Cursor cursor = db.rawQuery("SELECT * FROM "+ DatabaseHelper.TABLE_SISWA
                +" WHERE "+ DatabaseHelper.SISWA_KELASID +" = ?;", new String[]{remZeroKelasID});
        int totalsiswa = cursor.getCount();

        return String.valueOf(totalsiswa);
    }

    // fungsi mengecek siswa eksis
    public String cekSiswaEksis(String idsiswa, String fullname, String nickname){

        String remZeronID = idsiswa.replaceFirst("^0+(?!$)", "");

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        Cursor cursor;

        // An empty id marks a new student, so any existing row with the same full name and
        // nickname counts as a duplicate.
        if (idsiswa.equalsIgnoreCase("")){
            String selectQuery  = "SELECT * FROM " + DatabaseHelper.TABLE_SISWA + " WHERE " +
                    DatabaseHelper.SISWA_FULLNAMA + " = ? AND " +
                    DatabaseHelper.SISWA_NICKNAMA + " = ?; ";
            cursor = db.rawQuery(selectQuery, new String[]{fullname, nickname});
        } else {
            // With an id, that student's own row is excluded, so saving an unchanged name during
            // an edit is not reported as a duplicate. Both names must match exactly.
            String selectQuery  = "SELECT * FROM " + DatabaseHelper.TABLE_SISWA + " WHERE " +
                    DatabaseHelper.SISWA_ID + " != ? AND " +
                    DatabaseHelper.SISWA_FULLNAMA + " = ? AND " +
                    DatabaseHelper.SISWA_NICKNAMA + " = ?; ";
            cursor = db.rawQuery(selectQuery, new String[]{remZeronID, fullname, nickname});
        }

        // Returns "Y" when at least one other row matches, otherwise "N".
        if (cursor.getCount()>0){
            return "Y";
        } else {
            return "N";
        }
    }
}
