/*
 * Defines the SQLite schema of the attendance and grade data and opens the file "absensiswa.db"
 * through SQLiteOpenHelper. Seven tables are declared as CREATE statements built from public
 * column-name constants, which the CRUD classes also use in their queries. onCreate runs these
 * statements when the file is first created. onUpgrade drops every table and recreates it when
 * DATABASE_VERSION rises. Each table has an admin_idcode text column, and some constants in
 * different tables share one column name, such as kelas_id.
 */
package com.syvifen.catatabsen.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "absensiswa.db";
    /**
     * Raising this number makes onUpgrade run on existing databases, and that method drops every
     * table along with its data.
     */
    private static final int DATABASE_VERSION = 1;

    // List Table
    public static final String TABLE_KELAS = "mst_kelas";
    /**
     * DatabaseHelper.KELAS_NAMA and the other names are declared below. A qualified forward
     * reference is legal, and because they are compile-time constants their values are inlined, so
     * the built statement contains the real column names.
     */
    private static final String CREATE_TABLE_KELAS = "CREATE TABLE IF NOT EXISTS "
            + TABLE_KELAS + "(kelas_id INTEGER NOT NULL PRIMARY KEY, "
            + DatabaseHelper.KELAS_NAMA + " TEXT, " + DatabaseHelper.KELAS_AKTIF + " TEXT, "
            + DatabaseHelper.KELAS_TOTALSISWA + " TEXT, " + DatabaseHelper.ADMIN_IDCODE + " TEXT );";
    /**
     * The CREATE statement spells kelas_id literally as its key column instead of using this
     * constant, so the two must be changed together.
     */
    public static final String KELAS_ID = "kelas_id";
    public static final String KELAS_NAMA = "kelas_nama";
    public static final String KELAS_AKTIF = "kelas_aktif";
    public static final String KELAS_TOTALSISWA = "total_siswa";
    /**
     * Included in every table's CREATE statement; the CRUD classes store the pref value here and
     * bulk-delete by it.
     */
    public static final String ADMIN_IDCODE = "admin_idcode";

    public static final String TABLE_COURSE = "mst_course";
    private static final String CREATE_TABLE_COURSE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_COURSE + "(course_id INTEGER NOT NULL PRIMARY KEY,"
            + DatabaseHelper.COURSE_NAME + " TEXT, " + DatabaseHelper.COURSE_AKTIF + " TEXT, "
            + ADMIN_IDCODE + " TEXT );";
    /**
     * Must stay equal to the literal course_id key written in CREATE_TABLE_COURSE.
     */
    public static final String COURSE_ID = "course_id";
    public static final String COURSE_NAME = "course_name";
    public static final String COURSE_AKTIF = "course_aktif";

    public static final String TABLE_SISWA = "mst_siswa";
    private static final String CREATE_TABLE_SISWA = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SISWA + "(siswa_id INTEGER NOT NULL PRIMARY KEY,"
            + DatabaseHelper.SISWA_FULLNAMA + " TEXT, " + DatabaseHelper.SISWA_NICKNAMA + " TEXT, "
            + DatabaseHelper.SISWA_KELASID + " INTEGER, " + DatabaseHelper.SISWA_KELASNAMA + " TEXT, "
            + DatabaseHelper.SISWA_AKTIF + " TEXT, " + ADMIN_IDCODE + " TEXT );";
    /**
     * Queries use this constant, while CREATE_TABLE_SISWA spells siswa_id literally; both must
     * change together.
     */
    public static final String SISWA_ID = "siswa_id";
    public static final String SISWA_FULLNAMA = "siswa_fullnama";
    public static final String SISWA_NICKNAMA = "siswa_nicknama";
    /**
     * Declared INTEGER, so SQLite's integer affinity stores text that looks like a whole number as
     * an integer, for example "007" as 7.
     */
    public static final String SISWA_KELASID = "siswa_kelasid";
    public static final String SISWA_KELASNAMA = "siswa_kelasnama";
    public static final String SISWA_AKTIF = "siswa_aktif";


    public static final String TABLE_HADIR = "mst_hadir";
    /**
     * DATE is not an SQLite storage class. Such columns get NUMERIC affinity, so date strings that
     * are not plain numbers are kept as text.
     */
    private static final String CREATE_TABLE_HADIR = "CREATE TABLE IF NOT EXISTS "
            + TABLE_HADIR + "(hadir_id INTEGER NOT NULL PRIMARY KEY,"
            + DatabaseHelper.HADIR_TGL + " DATE, " + DatabaseHelper.HADIR_JAMMULAI + " TEXT, " + DatabaseHelper.HADIR_JAMSELESAI + " TEXT, "
            + DatabaseHelper.HADIR_KELASID + " INTEGER, " + DatabaseHelper.HADIR_KELASNAMA + " TEXT, "
            + DatabaseHelper.HADIR_COURSEID + " INTEGER, " + DatabaseHelper.HADIR_COURSENAMA + " TEXT, "
            + DatabaseHelper.HADIR_INFO + " TEXT, " + ADMIN_IDCODE + " TEXT );";
    public static final String HADIR_ID = "hadir_id";
    public static final String HADIR_TGL = "hadir_tanggal";
    public static final String HADIR_JAMMULAI = "hadir_jammulai";
    public static final String HADIR_JAMSELESAI = "hadir_jamselesai";
    /**
     * Uses the same column name as KELAS_ID and NILAI_KELASID, so all three tables name the class
     * id kelas_id.
     */
    public static final String HADIR_KELASID = "kelas_id";
    public static final String HADIR_KELASNAMA = "kelas_nama";
    public static final String HADIR_COURSEID = "pelajaran_id";
    public static final String HADIR_COURSENAMA = "pelajaran_nama";
    public static final String HADIR_INFO = "hadir_informasi";


    public static final String TABLE_ABSEN = "tbl_absen";
    private static final String CREATE_TABLE_ABSEN = "CREATE TABLE IF NOT EXISTS "
            + TABLE_ABSEN + "(absen_id INTEGER NOT NULL PRIMARY KEY,"
            + DatabaseHelper.ABSEN_HADIRID + " INTEGER, " + DatabaseHelper.ABSEN_SISWAID + " INTEGER, " + DatabaseHelper.ABSEN_SISWAFULLNAMA + " TEXT, "
            + DatabaseHelper.ABSEN_SISWANICKNAMA + " TEXT, " + DatabaseHelper.ABSEN_STATUS + " TEXT, " + DatabaseHelper.ABSEN_STATUSINFO + " TEXT, "
            + DatabaseHelper.ABSEN_SUDAHPANGGIL + " TEXT, " + DatabaseHelper.ABSEN_TANGGAL + " DATE, "
            + ADMIN_IDCODE + " TEXT );";
    public static final String ABSEN_ID = "absen_id";
    /**
     * Has the same column name as HADIR_ID, the key of mst_hadir.
     */
    public static final String ABSEN_HADIRID = "hadir_id";
    public static final String ABSEN_SISWAID = "siswa_id";
    /**
     * Spelled siswa_fullname here, while SISWA_FULLNAMA in mst_siswa is siswa_fullnama; queries on
     * each table must use the matching constant.
     */
    public static final String ABSEN_SISWAFULLNAMA = "siswa_fullname";
    public static final String ABSEN_SISWANICKNAMA = "siswa_nickname";
    public static final String ABSEN_STATUS = "absen_status";
    public static final String ABSEN_STATUSINFO = "absen_statusinfo";
    public static final String ABSEN_SUDAHPANGGIL = "absen_sudahpanggil";
    public static final String ABSEN_TANGGAL = "absen_tanggal";


    public static final String TABLE_NILAI = "mst_nilai";
    private static final String CREATE_TABLE_NILAI = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NILAI + "(nilai_id INTEGER NOT NULL PRIMARY KEY,"
            + DatabaseHelper.NILAI_TGL + " DATE, " + DatabaseHelper.NILAI_KELASID + " INTEGER, "
            + DatabaseHelper.NILAI_KELASNAMA + " TEXT, " + DatabaseHelper.NILAI_COURSEID + " INTEGER, "
            + DatabaseHelper.NILAI_COURSENAMA + " TEXT, " + DatabaseHelper.NILAI_INFO + " TEXT, "
            + ADMIN_IDCODE + " TEXT );";
    public static final String NILAI_ID = "nilai_id";
    public static final String NILAI_TGL = "nilai_tanggal";
    public static final String NILAI_KELASID = "kelas_id";
    public static final String NILAI_KELASNAMA = "kelas_nama";
    public static final String NILAI_COURSEID = "pelajaran_id";
    public static final String NILAI_COURSENAMA = "pelajaran_nama";
    public static final String NILAI_INFO = "nilai_tugasinfo";


    public static final String TABLE_NILAISISWA = "tbl_nilaisiswa";
    private static final String CREATE_TABLE_NILAISISWA = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NILAISISWA + "(niswa_id INTEGER NOT NULL PRIMARY KEY,"
            + DatabaseHelper.NISWA_NILAIID + " INTEGER, " + DatabaseHelper.NISWA_SISWAID + " INTEGER, " + DatabaseHelper.NISWA_SISWAFULLNAMA + " TEXT, "
            + DatabaseHelper.NISWA_SISWANICKNAMA + " TEXT, " + DatabaseHelper.NISWA_NILAI + " TEXT, "
            + DatabaseHelper.NISWA_TANGGAL + " DATE, " + ADMIN_IDCODE + " TEXT );";
    public static final String NISWA_ID = "niswa_id";
    /**
     * Has the same column name as NILAI_ID, and CrudNilaiSiswa filters on it to count the grade
     * rows of one header.
     */
    public static final String NISWA_NILAIID = "nilai_id";
    public static final String NISWA_SISWAID = "siswa_id";
    public static final String NISWA_SISWAFULLNAMA = "siswa_fullname";
    public static final String NISWA_SISWANICKNAMA = "siswa_nickname";
    /**
     * Stored as TEXT; CrudNilaiSiswa treats '0' and '' as not yet filled.
     */
    public static final String NISWA_NILAI = "niswa_nilai";
    public static final String NISWA_TANGGAL = "niswa_tanggal";



    /**
     * The constructor only records the file name and version. The file is opened, and onCreate or
     * onUpgrade run, on the first call to getWritableDatabase or getReadableDatabase.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs once, when the database file does not yet exist; IF NOT EXISTS also lets onUpgrade
        // call this after its drops without any conflict.
        db.execSQL(CREATE_TABLE_KELAS);
        db.execSQL(CREATE_TABLE_COURSE);
        db.execSQL(CREATE_TABLE_SISWA);
        db.execSQL(CREATE_TABLE_HADIR);
        db.execSQL(CREATE_TABLE_ABSEN);
        db.execSQL(CREATE_TABLE_NILAI);
        db.execSQL(CREATE_TABLE_NILAISISWA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_KELAS + "'");
        // Drop order does not matter, because the schema declares no foreign keys between the
        // tables.
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_COURSE + "'");
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_SISWA + "'");
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_HADIR + "'");
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_ABSEN + "'");
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_NILAI + "'");
        db.execSQL("DROP TABLE IF EXISTS '" + TABLE_NILAISISWA + "'");

        // Create tables again
        onCreate(db);
    }
}
