/*
 * Reads and writes grade data in two SQLite tables: grade headers in TABLE_NILAI and per-student
 * grade rows in TABLE_NILAISISWA. Each method opens the database through the instance's
 * DatabaseHelper and runs one insert, update, delete or query. Most methods close the database
 * before they return. Incoming IDs have their leading zeros stripped before they are bound as
 * query arguments. The insert and the bulk delete both use the value the pref manager returns for
 * "keyCheckboxarray", which is kept in the ADMIN_IDCODE column.
 */
package com.syvifen.catatabsen.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CrudNilaiSiswa {

    DatabaseHelper databaseHelper;
    AbsenPrefmanager absenPrefmanager;

    /**
     * Each instance builds its own helper and pref manager, so separate instances share only the
     * underlying database file.
     */
    public CrudNilaiSiswa(Context context) {
        databaseHelper = new DatabaseHelper(context);
        absenPrefmanager = new AbsenPrefmanager(context);
    }

    // fungsi tambah nilai siswa (dari siswa)
    public void tambahNiswa(String niswaID, String nilaiID, String siswaID, String siswaNama,
                            String siswaNick, String nilaiSiswa, String tglNilai){

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Tags the new row with the value stored under "keyCheckboxarray", so emptyNiswa can later
        // remove exactly the rows that carry the same value.
        values.put(DatabaseHelper.ADMIN_IDCODE, absenPrefmanager.getSPNilai("keyCheckboxarray"));

        values.put(DatabaseHelper.NISWA_ID, niswaID);
        values.put(DatabaseHelper.NISWA_NILAIID, nilaiID);
        values.put(DatabaseHelper.NISWA_SISWAID, siswaID);
        values.put(DatabaseHelper.NISWA_SISWAFULLNAMA, siswaNama);
        values.put(DatabaseHelper.NISWA_SISWANICKNAMA, siswaNick);
        values.put(DatabaseHelper.NISWA_NILAI, nilaiSiswa);
        values.put(DatabaseHelper.NISWA_TANGGAL, tglNilai);
        // insert signals failure, such as a duplicate niswa_id primary key, by returning -1 rather
        // than throwing.
        db.insert(DatabaseHelper.TABLE_NILAISISWA, null, values);
        databaseHelper.close();
    }

    // fungsi hapus semua nilai siswa
    public void emptyNiswa(){

        String whereClauseniswa = DatabaseHelper.ADMIN_IDCODE + " = ?";
        // Removes only the rows whose ADMIN_IDCODE equals the current pref value; rows tagged with
        // any other value stay.
        String idcheck = absenPrefmanager.getSPNilai("keyCheckboxarray");
        String whereArgsniswa[] = {
                idcheck
        };

        SQLiteDatabase dbniswa = databaseHelper.getWritableDatabase();
        dbniswa.delete(DatabaseHelper.TABLE_NILAISISWA, whereClauseniswa, whereArgsniswa);
        databaseHelper.close();
    }

    // fungsi edit nilai course mata pelajaran
    public void editNilaiCourse(String nilaiCID, String courseID, String courseNama){

        // The regex drops leading zeros but keeps a lone zero: "0042" becomes "42" and "000"
        // becomes "0", because the lookahead stops the match from consuming the last character.
        String remZeronID = nilaiCID.replaceFirst("^0+(?!$)", "");
        String remZeropID = courseID.replaceFirst("^0+(?!$)", "");

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.NILAI_COURSEID, remZeropID);
        values.put(DatabaseHelper.NILAI_COURSENAMA, courseNama);
        String whereClausec = DatabaseHelper.NILAI_ID + " = ?";
        String whereArgsc[] = {
                remZeronID
        };
        // Changes only the course id and course name; nilai_id is the primary key, so at most one
        // header row matches.
        db.update(DatabaseHelper.TABLE_NILAI, values, whereClausec, whereArgsc);
        db.close();
    }

    // fungsi edit informasi tugas
    public void editNilaiTugas(String nilaiCID, String informasi){

        String remZeronID = nilaiCID.replaceFirst("^0+(?!$)", "");

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Replaces only the task info text and leaves the other header columns as they are.
        values.put(DatabaseHelper.NILAI_INFO, informasi);
        String whereClausec = DatabaseHelper.NILAI_ID + " = ?";
        String whereArgsc[] = {
                remZeronID
        };
        db.update(DatabaseHelper.TABLE_NILAI, values, whereClausec, whereArgsc);
        db.close();
    }

    // fungsi hapus
    public void hapusNiswa(String niswaID){

        String remZeronID = niswaID.replaceFirst("^0+(?!$)", "");

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String whereClausec = DatabaseHelper.NISWA_ID + " = ?";
        String whereArgsc[] = {
                remZeronID
        };
        // A niswa_id that matches no row deletes nothing and raises no error.
        db.delete(DatabaseHelper.TABLE_NILAISISWA, whereClausec, whereArgsc);
        db.close();
    }

    // fungsi mendapatkan informasi nilai
    public String detilNilai(String nilaiID, String informasiDetil){

        String remZeronID = nilaiID.replaceFirst("^0+(?!$)", "");
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        // informasiDetil is used as a column name of TABLE_NILAI, so this one method can return
        // any field of a header.
        Cursor cursor = db.rawQuery("SELECT * FROM "+ DatabaseHelper.TABLE_NILAI +" WHERE "
                + DatabaseHelper.NILAI_ID +" = ?;", new String[]{remZeronID});

        // The id must match an existing row: on an empty cursor moveToFirst returns false, and the
        // getString that follows then throws.
        cursor.moveToFirst();
        // getColumnIndexOrThrow throws IllegalArgumentException when informasiDetil is not a
        // column of the table.
        String infonilai = cursor.getString(cursor.getColumnIndexOrThrow(informasiDetil));

        db.close();
        return infonilai;
    }

    // fungsi mendapatkan total siswa nilai
    public String totalSiswa(String nilaiID){

        String remZeronID = nilaiID.replaceFirst("^0+(?!$)", "");

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM "+ DatabaseHelper.TABLE_NILAISISWA
                +" WHERE "+ DatabaseHelper.NISWA_NILAIID +" = ?; ", new String[]{remZeronID});

        // Returns the row count as text: three grade rows for nilai 12 give "3", and no rows give
        // "0".
        if (cursor.getCount()>0){
            return String.valueOf(cursor.getCount());
        } else {
            return "0";
        }
    }

    // fungsi menghitung total nilai terisi
    public String totalNilaiTerisi(String nilaiID){

        String remZeronID = nilaiID.replaceFirst("^0+(?!$)", "");

        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Counts only scores that have been filled in. Rows whose value is '0' or empty are
        // excluded, and a NULL score drops out too, because NOT IN evaluates to NULL for it.
        Cursor cursor = db.rawQuery("SELECT * FROM "+ DatabaseHelper.TABLE_NILAISISWA
                +" WHERE "+ DatabaseHelper.NISWA_NILAIID +" = ? AND "
                + DatabaseHelper.NISWA_NILAI+" NOT IN ('0', ''); ", new String[]{remZeronID});

        if (cursor.getCount()>0){
            return String.valueOf(cursor.getCount());
        } else {
            return "0";
        }
    }

    // fungsi edit niswa score
    public void editNilaiSiswa(String niswaID, String nilaiSiswa){

        String remZeronID = niswaID.replaceFirst("^0+(?!$)", "");

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Overwrites just the score and leaves the student, header and date fields intact.
        values.put(DatabaseHelper.NISWA_NILAI, nilaiSiswa);
        String whereClausec = DatabaseHelper.NISWA_ID + " = ?";
        String whereArgsc[] = {
                remZeronID
        };
        db.update(DatabaseHelper.TABLE_NILAISISWA, values, whereClausec, whereArgsc);
        db.close();
    }
}
