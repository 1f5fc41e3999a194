-- Schema of the stand-in for the app's own server (stubs/server), for every routes file. Run at each start:
-- tables are created when missing, views are rebuilt. Every row belongs to one admin (admin_id).
-- Ids are INTEGER AUTOINCREMENT (never reused, because the app keeps them as SQLite primary keys).
-- "No class/course" is NULL (the app sends "", "0" or "00000000000"; common.parse_id gives None).
-- Dates are stored 'yyyy-MM-dd', times 'HH:mm' or ''. Names of classes, courses and students live
-- only in kelas/course/siswa; the views below join them in under the column names of the app's
-- own tables (storage/DatabaseHelper.java), so renames show everywhere.

CREATE TABLE IF NOT EXISTS settings (
    key   TEXT PRIMARY KEY,            -- versionName, urlDownload, appMaintenance
    value TEXT NOT NULL
);

CREATE TABLE IF NOT EXISTS admin (
    admin_id             INTEGER PRIMARY KEY AUTOINCREMENT,
    admin_idcode         TEXT NOT NULL UNIQUE,     -- stable code, the app's keyCheckboxarray
    admin_googleid       TEXT NOT NULL UNIQUE,
    admin_googleemail    TEXT NOT NULL DEFAULT '',
    admin_googledispname TEXT NOT NULL DEFAULT '',
    admin_appversion     TEXT NOT NULL DEFAULT '',
    admin_language       TEXT NOT NULL DEFAULT 'en',
    admin_country        TEXT NOT NULL DEFAULT 'US',
    admin_yourname       TEXT NOT NULL DEFAULT '', -- displayName / yourName ('' -> google name)
    admin_schoolname     TEXT NOT NULL DEFAULT '',
    admin_callfullname   TEXT NOT NULL DEFAULT 'N',
    admin_scorenumber    TEXT NOT NULL DEFAULT 'Y',
    admin_syncdata       TEXT NOT NULL DEFAULT 'N', -- 'Y' after syncData, back to 'N' at login
    admin_eversync       TEXT NOT NULL DEFAULT 'N',
    admin_lastsync       TEXT NOT NULL DEFAULT '',  -- 'yyyy-MM-dd HH:mm'
    show_ads             TEXT NOT NULL DEFAULT 'Y',
    show_ads_inter       TEXT NOT NULL DEFAULT 'Y',
    ads_inter_home       TEXT NOT NULL DEFAULT 'Y',
    ads_inter_sync       TEXT NOT NULL DEFAULT 'Y',
    ads_inter_report     TEXT NOT NULL DEFAULT 'Y',
    ads_inter_import     TEXT NOT NULL DEFAULT 'Y',
    limit_kelas          INTEGER NOT NULL DEFAULT 20,
    limit_pelajaran      INTEGER NOT NULL DEFAULT 20,
    limit_siswa          INTEGER NOT NULL DEFAULT 200,
    maxlen_kelasnama     INTEGER NOT NULL DEFAULT 30,
    maxlen_pelajarannama INTEGER NOT NULL DEFAULT 50,
    maxlen_siswafullnama INTEGER NOT NULL DEFAULT 50,
    maxlen_siswanicknama INTEGER NOT NULL DEFAULT 20,
    maxlen_hadirinfo     INTEGER NOT NULL DEFAULT 250,
    maxlen_nilaitask     INTEGER NOT NULL DEFAULT 250,
    maxlen_score         INTEGER NOT NULL DEFAULT 5,
    maxlen_yourname      INTEGER NOT NULL DEFAULT 50,
    maxlen_schoolname    INTEGER NOT NULL DEFAULT 100,
    admin_created        TEXT NOT NULL DEFAULT '',
    admin_lastlogin      TEXT NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS tokens (
    token         TEXT PRIMARY KEY,
    admin_id      INTEGER NOT NULL REFERENCES admin(admin_id) ON DELETE CASCADE,
    token_active  TEXT NOT NULL DEFAULT 'Y',        -- 'N' after logoutAccount
    token_created TEXT NOT NULL DEFAULT '',
    token_ended   TEXT NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS kelas (
    kelas_id    INTEGER PRIMARY KEY AUTOINCREMENT,
    admin_id    INTEGER NOT NULL REFERENCES admin(admin_id) ON DELETE CASCADE,
    kelas_nama  TEXT NOT NULL,
    kelas_aktif TEXT NOT NULL DEFAULT 'Y'
);

CREATE TABLE IF NOT EXISTS course (
    course_id    INTEGER PRIMARY KEY AUTOINCREMENT,
    admin_id     INTEGER NOT NULL REFERENCES admin(admin_id) ON DELETE CASCADE,
    course_name  TEXT NOT NULL,
    course_aktif TEXT NOT NULL DEFAULT 'Y'
);

CREATE TABLE IF NOT EXISTS siswa (
    siswa_id       INTEGER PRIMARY KEY AUTOINCREMENT,
    admin_id       INTEGER NOT NULL REFERENCES admin(admin_id) ON DELETE CASCADE,
    siswa_fullnama TEXT NOT NULL,
    siswa_nicknama TEXT NOT NULL DEFAULT '',
    siswa_kelasid  INTEGER REFERENCES kelas(kelas_id) ON DELETE SET NULL,   -- NULL: no class
    siswa_aktif    TEXT NOT NULL DEFAULT 'Y'
);

CREATE TABLE IF NOT EXISTS hadir (                    -- attendance sessions
    hadir_id         INTEGER PRIMARY KEY AUTOINCREMENT,
    admin_id         INTEGER NOT NULL REFERENCES admin(admin_id) ON DELETE CASCADE,
    hadir_tanggal    TEXT NOT NULL,                   -- yyyy-MM-dd
    hadir_jammulai   TEXT NOT NULL DEFAULT '',        -- HH:mm or ''
    hadir_jamselesai TEXT NOT NULL DEFAULT '',
    kelas_id         INTEGER NOT NULL REFERENCES kelas(kelas_id) ON DELETE CASCADE,
    pelajaran_id     INTEGER REFERENCES course(course_id) ON DELETE SET NULL, -- NULL: no course
    hadir_informasi  TEXT NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS absen (                    -- one row per student per session
    absen_id           INTEGER PRIMARY KEY AUTOINCREMENT,
    admin_id           INTEGER NOT NULL REFERENCES admin(admin_id) ON DELETE CASCADE,
    hadir_id           INTEGER NOT NULL REFERENCES hadir(hadir_id) ON DELETE CASCADE,
    siswa_id           INTEGER NOT NULL REFERENCES siswa(siswa_id) ON DELETE CASCADE,
    absen_status       TEXT NOT NULL DEFAULT 'H',     -- H present, A absent, I permit, S sick
    absen_statusinfo   TEXT NOT NULL DEFAULT '',
    absen_sudahpanggil TEXT NOT NULL DEFAULT 'N',
    UNIQUE (hadir_id, siswa_id)
);

CREATE TABLE IF NOT EXISTS nilai (                    -- graded tasks
    nilai_id        INTEGER PRIMARY KEY AUTOINCREMENT,
    admin_id        INTEGER NOT NULL REFERENCES admin(admin_id) ON DELETE CASCADE,
    nilai_tanggal   TEXT NOT NULL,                    -- yyyy-MM-dd
    kelas_id        INTEGER NOT NULL REFERENCES kelas(kelas_id) ON DELETE CASCADE,
    pelajaran_id    INTEGER REFERENCES course(course_id) ON DELETE SET NULL,
    nilai_tugasinfo TEXT NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS nilaisiswa (               -- one score per student per task
    niswa_id    INTEGER PRIMARY KEY AUTOINCREMENT,
    admin_id    INTEGER NOT NULL REFERENCES admin(admin_id) ON DELETE CASCADE,
    nilai_id    INTEGER NOT NULL REFERENCES nilai(nilai_id) ON DELETE CASCADE,
    siswa_id    INTEGER NOT NULL REFERENCES siswa(siswa_id) ON DELETE CASCADE,
    niswa_nilai TEXT NOT NULL DEFAULT '',             -- text, '' = not filled
    UNIQUE (nilai_id, siswa_id)
);

-- Views: the rows with the names joined in, under the app's SQLite column names.
DROP VIEW IF EXISTS v_kelas;
CREATE VIEW v_kelas AS
    SELECT k.*, (SELECT COUNT(*) FROM siswa s WHERE s.siswa_kelasid = k.kelas_id
                 AND s.siswa_aktif = 'Y') AS total_siswa
    FROM kelas k;
DROP VIEW IF EXISTS v_siswa;
CREATE VIEW v_siswa AS
    SELECT s.*, COALESCE(k.kelas_nama, '') AS siswa_kelasnama
    FROM siswa s LEFT JOIN kelas k ON k.kelas_id = s.siswa_kelasid;
DROP VIEW IF EXISTS v_hadir;
CREATE VIEW v_hadir AS
    SELECT h.*, COALESCE(k.kelas_nama, '') AS kelas_nama, COALESCE(c.course_name, '') AS pelajaran_nama
    FROM hadir h LEFT JOIN kelas k ON k.kelas_id = h.kelas_id
                 LEFT JOIN course c ON c.course_id = h.pelajaran_id;
DROP VIEW IF EXISTS v_absen;
CREATE VIEW v_absen AS
    SELECT a.*, s.siswa_fullnama AS siswa_fullname, s.siswa_nicknama AS siswa_nickname,
           s.siswa_kelasid, s.siswa_aktif, h.hadir_tanggal AS absen_tanggal
    FROM absen a JOIN siswa s ON s.siswa_id = a.siswa_id JOIN hadir h ON h.hadir_id = a.hadir_id;
DROP VIEW IF EXISTS v_nilai;
CREATE VIEW v_nilai AS
    SELECT n.*, COALESCE(k.kelas_nama, '') AS kelas_nama, COALESCE(c.course_name, '') AS pelajaran_nama
    FROM nilai n LEFT JOIN kelas k ON k.kelas_id = n.kelas_id
                 LEFT JOIN course c ON c.course_id = n.pelajaran_id;
DROP VIEW IF EXISTS v_nilaisiswa;
CREATE VIEW v_nilaisiswa AS
    SELECT ns.*, s.siswa_fullnama AS siswa_fullname, s.siswa_nicknama AS siswa_nickname,
           s.siswa_kelasid, s.siswa_aktif, n.nilai_tanggal AS niswa_tanggal
    FROM nilaisiswa ns JOIN siswa s ON s.siswa_id = ns.siswa_id JOIN nilai n ON n.nilai_id = ns.nilai_id;
