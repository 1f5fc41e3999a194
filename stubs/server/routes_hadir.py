"""Stand-in server, routes of attendance: the calendar's sessions of a day (with H/A/I/S counts and the
marked days of the year), creating and deleting a session (one row per active student of its class),
and the attendance sheet of a session: its rows, status edits, check-all, course/times/info/class
edits, removing a student and adding the class's students not yet in it."""
import re

from common import needs_admin, parse_id, pad_id, ui_to_db, db_to_ui, natural_order

STATUSES = ("H", "A", "I", "S")


def time_ok(value):
    """'' or 'HH:mm' (the only shapes the sheet's time picker can read back)."""
    return value == "" or re.fullmatch(r"([01][0-9]|2[0-3]):[0-5][0-9]", value) is not None


def own_hadir(ctx, hadir_id):
    return ctx.one("SELECT * FROM v_hadir WHERE hadir_id = ? AND admin_id = ?", (hadir_id, ctx.admin_id))


def no_hadir(ctx):
    return ctx.failed(ctx.t("Attendance not found", "Data kehadiran tidak ditemukan"))


def counts(ctx, hadir_id):
    c = dict(ctx.db.execute("SELECT UPPER(absen_status), COUNT(*) FROM absen WHERE hadir_id = ? "
                            "GROUP BY UPPER(absen_status)", (hadir_id,)).fetchall())
    return {"totalHadir": str(c.get("H", 0)), "totalAlfa": str(c.get("A", 0)),
            "totalIzin": str(c.get("I", 0)), "totalSakit": str(c.get("S", 0))}


def sessions_on(ctx, date_db):
    return ctx.scalar("SELECT COUNT(*) FROM hadir WHERE admin_id = ? AND hadir_tanggal = ?", (ctx.admin_id, date_db))


def absen_item(r):
    return {"absenId": pad_id(r["absen_id"]), "hadirId": pad_id(r["hadir_id"]), "siswaId": pad_id(r["siswa_id"]),
            "siswaFullnama": r["siswa_fullname"], "siswaNicknama": r["siswa_nickname"],
            "absenStatus": r["absen_status"], "absenStatusinfo": r["absen_statusinfo"],
            "absenSudahpanggil": r["absen_sudahpanggil"], "absenTanggal": r["absen_tanggal"]}


@needs_admin
def get_datahadir(ctx):
    date_db = ui_to_db(ctx.p("hadir_tanggal"))
    if date_db is None:
        return ctx.failed(ctx.t("Invalid date", "Tanggal tidak valid"))
    data_hadir = []
    for r in ctx.rows("SELECT * FROM v_hadir WHERE admin_id = ? AND hadir_tanggal = ? ORDER BY hadir_id",
                      (ctx.admin_id, date_db)):
        item = {"hadirId": pad_id(r["hadir_id"]), "hadirTanggal": db_to_ui(r["hadir_tanggal"]),
                "hadirJammulai": r["hadir_jammulai"], "hadirJamselesai": r["hadir_jamselesai"],
                "kelasNama": r["kelas_nama"], "pelajaranNama": r["pelajaran_nama"],
                "hadirInformasi": r["hadir_informasi"]}
        item.update(counts(ctx, r["hadir_id"]))
        data_hadir.append(item)
    # The calendar is not reloaded when the user swipes to another month, and the app's own
    # (synced) path marks every day of the selected year: so do the same.
    eksis = [db_to_ui(r["hadir_tanggal"]) for r in ctx.rows(
        "SELECT DISTINCT hadir_tanggal FROM hadir WHERE admin_id = ? AND hadir_tanggal LIKE ? ORDER BY hadir_tanggal",
        (ctx.admin_id, date_db[:4] + "-%"))]
    return ctx.ok("", {"dataHadir": data_hadir, "dataHadirEksis": eksis,
                       "maxLengthClassroom": ctx.admin["maxlen_kelasnama"],
                       "maxLengthCourse": ctx.admin["maxlen_pelajarannama"]})


@needs_admin
def save_new_hadir(ctx):
    date_db = ui_to_db(ctx.p("hadir_tanggal"))
    kelas_id, pelajaran_id = ctx.id("hadir_kelasid"), ctx.id("hadir_pelajaranid")
    jam_mulai, jam_selesai = ctx.p("hadir_jammulai").strip(), ctx.p("hadir_jamselesai").strip()
    info = ctx.p("hadir_informasi")
    if date_db is None:
        return ctx.failed(ctx.t("Invalid date", "Tanggal tidak valid"))
    if kelas_id is None or ctx.one("SELECT 1 FROM kelas WHERE kelas_id = ? AND admin_id = ?",
                                   (kelas_id, ctx.admin_id)) is None:
        return ctx.failed(ctx.t("Choose a class", "Pilih kelas"))
    if pelajaran_id is not None and ctx.one("SELECT 1 FROM course WHERE course_id = ? AND admin_id = ?",
                                            (pelajaran_id, ctx.admin_id)) is None:
        return ctx.failed(ctx.t("Course not found", "Mata pelajaran tidak ditemukan"))
    if not (time_ok(jam_mulai) and time_ok(jam_selesai)):
        return ctx.failed(ctx.t("Invalid time", "Jam tidak valid"))
    if len(info) > ctx.admin["maxlen_hadirinfo"]:
        return ctx.failed(ctx.t("Information is too long (max %d)", "Informasi terlalu panjang (maks %d)")
                          % ctx.admin["maxlen_hadirinfo"])
    # The app's own rule (CrudHadir.cekHadirEksis): one session per date, times, class and course.
    if ctx.one("SELECT 1 FROM hadir WHERE admin_id = ? AND hadir_tanggal = ? AND hadir_jammulai = ? "
               "AND hadir_jamselesai = ? AND kelas_id = ? AND pelajaran_id IS ?",
               (ctx.admin_id, date_db, jam_mulai, jam_selesai, kelas_id, pelajaran_id)) is not None:
        return ctx.failed(ctx.t("This attendance already exists", "Data kehadiran ini sudah ada"))
    hadir_id = ctx.db.execute(
        "INSERT INTO hadir(admin_id, hadir_tanggal, hadir_jammulai, hadir_jamselesai, kelas_id, pelajaran_id, "
        "hadir_informasi) VALUES (?, ?, ?, ?, ?, ?, ?)",
        (ctx.admin_id, date_db, jam_mulai, jam_selesai, kelas_id, pelajaran_id, info)).lastrowid
    ctx.db.execute("INSERT INTO absen(admin_id, hadir_id, siswa_id) SELECT admin_id, ?, siswa_id FROM siswa "
                   "WHERE admin_id = ? AND siswa_kelasid = ? AND siswa_aktif = 'Y'",
                   (hadir_id, ctx.admin_id, kelas_id))
    h = own_hadir(ctx, hadir_id)
    item = {"hadirId": pad_id(hadir_id), "hadirTanggal": db_to_ui(date_db), "hadirTanggalDB": date_db,
            "jamMulai": jam_mulai, "jamSelesai": jam_selesai, "kelasId": pad_id(kelas_id),
            "kelasNama": h["kelas_nama"], "pelajaranId": pad_id(pelajaran_id), "pelajaranNama": h["pelajaran_nama"],
            "hadirInformasi": info}
    item.update(counts(ctx, hadir_id))
    item["dataAbsen"] = [absen_item(r) for r in ctx.rows(
        "SELECT * FROM v_absen WHERE hadir_id = ? ORDER BY " + natural_order("siswa_fullname"), (hadir_id,))]
    item["totalDataHadir"] = str(sessions_on(ctx, date_db))
    return ctx.ok(ctx.t("Attendance saved", "Kehadiran tersimpan"), [item])


@needs_admin
def save_delete_hadir(ctx):
    h = own_hadir(ctx, ctx.id("hadir_id"))
    if h is None:
        return no_hadir(ctx)
    ctx.db.execute("DELETE FROM hadir WHERE hadir_id = ?", (h["hadir_id"],))  # its absen rows follow (FK)
    return ctx.ok(ctx.t("Attendance deleted", "Kehadiran dihapus"),
                  [{"hadirId": pad_id(h["hadir_id"]), "totalDataHadir": str(sessions_on(ctx, h["hadir_tanggal"]))}])


@needs_admin
def get_dataabsen(ctx):
    h = own_hadir(ctx, ctx.id("hadir_id"))
    if h is None:
        return no_hadir(ctx)
    a = ctx.admin
    rows = ctx.rows("SELECT * FROM v_absen WHERE hadir_id = ? ORDER BY " + natural_order("siswa_fullname"),
                    (h["hadir_id"],))
    return ctx.ok("", {"kelasId": pad_id(h["kelas_id"]), "kelasNama": h["kelas_nama"],
                       "pelajaranId": pad_id(h["pelajaran_id"]), "pelajaranNama": h["pelajaran_nama"],
                       "jamMulai": h["hadir_jammulai"], "jamSelesai": h["hadir_jamselesai"],
                       "hadirInfo": h["hadir_informasi"], "callFullnama": a["admin_callfullname"],
                       "maxLengthClassroom": a["maxlen_kelasnama"], "maxLengthCourse": a["maxlen_pelajarannama"],
                       "maxLengthInfo": a["maxlen_hadirinfo"], "dataAbsen": [absen_item(r) for r in rows]})


@needs_admin
def get_datasiswabelumada(ctx):
    h = own_hadir(ctx, ctx.id("hadir_id"))
    if h is None:
        return no_hadir(ctx)
    only_active = ctx.p("siswa_shownonaktif", "N").strip().upper() != "Y"
    rows = ctx.rows("SELECT siswa_id, siswa_fullnama FROM siswa WHERE admin_id = ? AND siswa_kelasid = ? "
                    "AND (? = 0 OR siswa_aktif = 'Y') "
                    "AND siswa_id NOT IN (SELECT siswa_id FROM absen WHERE hadir_id = ?) ORDER BY "
                    + natural_order("siswa_fullnama"),
                    (ctx.admin_id, ctx.id("kelas_id"), 1 if only_active else 0, h["hadir_id"]))
    return ctx.ok("", {"totalSiswa": str(len(rows)),
                       "dataSiswa": [{"siswaId": pad_id(r["siswa_id"]), "siswaFullnm": r["siswa_fullnama"]}
                                     for r in rows]})


@needs_admin
def save_edit_status(ctx):
    status = ctx.p("absen_status").strip().upper()
    r = ctx.one("SELECT * FROM v_absen WHERE absen_id = ? AND admin_id = ?", (ctx.id("absen_id"), ctx.admin_id))
    if r is None:
        return ctx.failed(ctx.t("Student not found in this attendance", "Siswa tidak ada di kehadiran ini"))
    if status not in STATUSES:
        return ctx.failed(ctx.t("Invalid status", "Status tidak valid"))
    ctx.db.execute("UPDATE absen SET absen_status = ? WHERE absen_id = ?", (status, r["absen_id"]))
    return ctx.ok(ctx.t("Attendance of %s saved", "Kehadiran %s tersimpan") % r["siswa_fullname"],
                  [{"absenId": pad_id(r["absen_id"]), "absenStatus": status}])


@needs_admin
def save_check_all(ctx):
    status = ctx.p("absen_status").strip().upper()
    h = own_hadir(ctx, ctx.id("hadir_id"))
    if h is None:
        return no_hadir(ctx)
    if status not in STATUSES:
        return ctx.failed(ctx.t("Invalid status", "Status tidak valid"))
    n = ctx.db.execute("UPDATE absen SET absen_status = ? WHERE hadir_id = ?", (status, h["hadir_id"])).rowcount
    return ctx.ok(ctx.t("%d students updated", "%d siswa diperbarui") % n,
                  [{"hadirId": pad_id(h["hadir_id"]), "absenStatus": status, "totalUpdate": str(n)}])


def edit_hadir(fn):
    """Handler for an edit of the session named by absen_hadirid: fn(ctx, hadir) -> reply."""
    @needs_admin
    def handler(ctx):
        h = own_hadir(ctx, ctx.id("absen_hadirid"))
        return no_hadir(ctx) if h is None else fn(ctx, h)
    return handler


@edit_hadir
def save_edit_pelajaran(ctx, h):
    pelajaran_id = ctx.id("absen_pelajaranid")
    c = ctx.one("SELECT * FROM course WHERE course_id = ? AND admin_id = ?", (pelajaran_id, ctx.admin_id))
    if pelajaran_id is not None and c is None:
        return ctx.failed(ctx.t("Course not found", "Mata pelajaran tidak ditemukan"))
    ctx.db.execute("UPDATE hadir SET pelajaran_id = ? WHERE hadir_id = ?", (pelajaran_id, h["hadir_id"]))
    return ctx.ok(ctx.t("Course saved", "Mata pelajaran tersimpan"),
                  [{"hadirId": pad_id(h["hadir_id"]), "pelajaranId": pad_id(pelajaran_id),
                    "pelajaranNama": c["course_name"] if c else ""}])


@edit_hadir
def save_edit_kelas(ctx, h):
    kelas_id = ctx.id("absen_kelasid")
    k = ctx.one("SELECT * FROM kelas WHERE kelas_id = ? AND admin_id = ?", (kelas_id, ctx.admin_id))
    if k is None:
        return ctx.failed(ctx.t("Choose a class", "Pilih kelas"))
    ctx.db.execute("UPDATE hadir SET kelas_id = ? WHERE hadir_id = ?", (kelas_id, h["hadir_id"]))
    return ctx.ok(ctx.t("Class saved", "Kelas tersimpan"),
                  [{"hadirId": pad_id(h["hadir_id"]), "kelasId": pad_id(kelas_id), "kelasNama": k["kelas_nama"]}])


def save_edit_time(param, column, key):
    @edit_hadir
    def handler(ctx, h):
        value = ctx.p(param).strip()
        if not time_ok(value):
            return ctx.failed(ctx.t("Invalid time", "Jam tidak valid"))
        ctx.db.execute("UPDATE hadir SET %s = ? WHERE hadir_id = ?" % column, (value, h["hadir_id"]))
        return ctx.ok(ctx.t("Time saved", "Jam tersimpan"), [{"hadirId": pad_id(h["hadir_id"]), key: value}])
    return handler


@edit_hadir
def save_edit_info(ctx, h):
    info = ctx.p("absen_info")
    if len(info) > ctx.admin["maxlen_hadirinfo"]:
        return ctx.failed(ctx.t("Information is too long (max %d)", "Informasi terlalu panjang (maks %d)")
                          % ctx.admin["maxlen_hadirinfo"])
    ctx.db.execute("UPDATE hadir SET hadir_informasi = ? WHERE hadir_id = ?", (info, h["hadir_id"]))
    return ctx.ok(ctx.t("Information saved", "Informasi tersimpan"),
                  [{"hadirId": pad_id(h["hadir_id"]), "hadirInfo": info}])


@needs_admin
def save_delete_absen(ctx):
    r = ctx.one("SELECT * FROM v_absen WHERE absen_id = ? AND admin_id = ?", (ctx.id("absen_id"), ctx.admin_id))
    if r is None:
        return ctx.failed(ctx.t("Student not found in this attendance", "Siswa tidak ada di kehadiran ini"))
    ctx.db.execute("DELETE FROM absen WHERE absen_id = ?", (r["absen_id"],))
    return ctx.ok(ctx.t("%s removed from this attendance", "%s dihapus dari kehadiran ini") % r["siswa_fullname"],
                  [{"absenId": pad_id(r["absen_id"])}])


@edit_hadir
def save_add_absen_siswa(ctx, h):
    ids = [i for i in (parse_id(part) for part in ctx.p("absen_allsiswaid").split("##")) if i is not None]
    if not ids:
        return ctx.failed(ctx.t("No student chosen", "Belum ada siswa yang dipilih"))
    added = []
    for siswa_id in dict.fromkeys(ids):
        if ctx.one("SELECT 1 FROM siswa WHERE siswa_id = ? AND admin_id = ?", (siswa_id, ctx.admin_id)) is None:
            continue
        cur = ctx.db.execute("INSERT OR IGNORE INTO absen(admin_id, hadir_id, siswa_id) VALUES (?, ?, ?)",
                             (ctx.admin_id, h["hadir_id"], siswa_id))
        if cur.rowcount:
            added.append(cur.lastrowid)
    rows = [ctx.one("SELECT * FROM v_absen WHERE absen_id = ?", (absen_id,)) for absen_id in added]
    return ctx.ok(ctx.t("%d students added", "%d siswa ditambahkan") % len(rows),
                  {"dataAbsen": [absen_item(r) for r in rows]})


ROUTES = {
    "admin/mobile_hadir/get_datahadir": get_datahadir,
    "admin/mobile_hadir/action": {"saveNewHadir": save_new_hadir, "saveDeleteHadir": save_delete_hadir},
    "admin/mobile_absen/get_dataabsen": get_dataabsen,
    "admin/mobile_absen/get_datasiswabelumada": get_datasiswabelumada,
    "admin/mobile_absen/action": {
        "saveEditStatusAbsen": save_edit_status, "saveAbsenCheckAll": save_check_all,
        "saveEditPelajaran": save_edit_pelajaran,
        "saveEditJamMulai": save_edit_time("absen_jammulai", "hadir_jammulai", "jamMulai"),
        "saveEditJamSelesai": save_edit_time("absen_jamselesai", "hadir_jamselesai", "jamSelesai"),
        "saveEditInfo": save_edit_info, "saveDelete": save_delete_absen,
        "saveAddAbsenSiswa": save_add_absen_siswa, "saveEditKelas": save_edit_kelas},
}
