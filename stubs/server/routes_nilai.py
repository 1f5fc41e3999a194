"""Stand-in server, routes of grades: graded tasks per day (admin/mobile_nilai) and the score sheet of one
task (admin/mobile_nilaisiswa), incl. the calls of nilai/transaction/NilaisiswaTransacData."""
from common import needs_admin, parse_id, plain_id, ui_to_db, db_to_ui, natural_order


def no_course(name):
    """No course is "-": the day list hides the course line only for "-" (NilaiAdapter), the score
    sheet shows "" and "-" alike, and the app mirrors the name into mst_nilai."""
    return name or "-"


def task(ctx, nilai_id):
    return ctx.one("SELECT * FROM v_nilai WHERE nilai_id = ? AND admin_id = ?", (nilai_id, ctx.admin_id))


def totals(ctx, nilai_id):
    """Score rows of a task and those filled; '' and '0' are empty (CrudNilaiSiswa.totalNilaiTerisi)."""
    r = ctx.one("SELECT COUNT(*) AS n, COALESCE(SUM(niswa_nilai NOT IN ('', '0')), 0) AS filled "
                "FROM nilaisiswa WHERE nilai_id = ?", (nilai_id,))
    return {"totalSiswa": str(r["n"]), "totalNilaitidakkosong": str(r["filled"])}


def tasks_on(ctx, tanggal_db):
    return ctx.scalar("SELECT COUNT(*) FROM nilai WHERE admin_id = ? AND nilai_tanggal = ?",
                      (ctx.admin_id, tanggal_db))


def niswa_rows(ctx, where, args):
    rows = ctx.rows("SELECT * FROM v_nilaisiswa WHERE admin_id = ? AND " + where + " ORDER BY "
                    + natural_order("siswa_fullname"), (ctx.admin_id,) + args)
    return [{"niswaId": plain_id(r["niswa_id"]), "nilaiId": plain_id(r["nilai_id"]),
             "siswaId": plain_id(r["siswa_id"]), "siswaFullnama": r["siswa_fullname"],
             "siswaNicknama": r["siswa_nickname"], "niswaNilai": r["niswa_nilai"],
             "niswaTanggal": r["niswa_tanggal"]} for r in rows]


def not_found(ctx):
    return ctx.failed(ctx.t("Data not found", "Data tidak ditemukan"))


def too_long(ctx, maxlen):
    return ctx.failed(ctx.t("Text is too long (max %d)", "Teks terlalu panjang (maks %d)") % maxlen)


@needs_admin
def get_datanilai(ctx):
    """Tasks of one day (id order) and the days of that year that have tasks."""
    tanggal = ui_to_db(ctx.p("nilai_tanggal"))
    if tanggal is None:
        return ctx.failed(ctx.t("Invalid date", "Tanggal tidak valid"))
    rows = ctx.rows("SELECT * FROM v_nilai WHERE admin_id = ? AND nilai_tanggal = ? ORDER BY nilai_id",
                    (ctx.admin_id, tanggal))
    dates = ctx.rows("SELECT DISTINCT nilai_tanggal FROM nilai WHERE admin_id = ? AND nilai_tanggal LIKE ? "
                     "ORDER BY nilai_tanggal", (ctx.admin_id, tanggal[:4] + "-%"))
    return ctx.ok("", {
        "dataNilai": [{"nilaiId": plain_id(r["nilai_id"]), "nilaiTanggal": db_to_ui(r["nilai_tanggal"]),
                       "kelasNama": r["kelas_nama"], "pelajaranNama": no_course(r["pelajaran_nama"]),
                       "nilaiTugasinfo": r["nilai_tugasinfo"]} for r in rows],
        "dataNilaiEksis": [db_to_ui(r["nilai_tanggal"]) for r in dates],
        "maxLengthClassroom": ctx.admin["maxlen_kelasnama"], "maxLengthCourse": ctx.admin["maxlen_pelajarannama"]})


def same_task(ctx, tanggal, kelas_id, pelajaran_id, except_id):
    return ctx.scalar("SELECT COUNT(*) FROM nilai WHERE admin_id = ? AND nilai_tanggal = ? AND kelas_id = ? "
                      "AND pelajaran_id IS ? AND nilai_id IS NOT ?",
                      (ctx.admin_id, tanggal, kelas_id, pelajaran_id, except_id)) > 0


def check_new(ctx):
    """(date, class id, course id) of a new task, or a failed reply."""
    tanggal = ui_to_db(ctx.p("nilai_tanggal"))
    if tanggal is None:
        return ctx.failed(ctx.t("Invalid date", "Tanggal tidak valid"))
    kelas_id = ctx.id("nilai_kelasid")
    if kelas_id is None or ctx.scalar("SELECT COUNT(*) FROM kelas WHERE kelas_id = ? AND admin_id = ?",
                                      (kelas_id, ctx.admin_id)) == 0:
        return ctx.failed(ctx.t("Choose a class", "Pilih ruang kelas"))
    pelajaran_id = ctx.id("nilai_pelajaranid")
    if pelajaran_id is not None and ctx.scalar("SELECT COUNT(*) FROM course WHERE course_id = ? AND admin_id = ?",
                                               (pelajaran_id, ctx.admin_id)) == 0:
        return ctx.failed(ctx.t("Course not found", "Mata pelajaran tidak ditemukan"))
    return tanggal, kelas_id, pelajaran_id


@needs_admin
def cek_nilaieksis(ctx):
    """Whether a task with this date, class and course exists (the 2022-08-10 variant asks before saving)."""
    new = check_new(ctx)
    if isinstance(new, dict):
        return new
    return ctx.ok("", [{"statusEksis": "Y" if same_task(ctx, *new, ctx.id("nilai_id")) else "N"}])


@needs_admin
def save_new_nilai(ctx):
    """A new task, with one empty score row for every active student of its class."""
    new = check_new(ctx)
    if isinstance(new, dict):
        return new
    tanggal, kelas_id, pelajaran_id = new
    info = ctx.p("nilai_tugasinfo")
    if len(info) > ctx.admin["maxlen_nilaitask"]:
        return too_long(ctx, ctx.admin["maxlen_nilaitask"])
    nilai_id = ctx.db.execute("INSERT INTO nilai(admin_id, nilai_tanggal, kelas_id, pelajaran_id, nilai_tugasinfo) "
                              "VALUES (?, ?, ?, ?, ?)", (ctx.admin_id, tanggal, kelas_id, pelajaran_id, info)).lastrowid
    ctx.db.execute("INSERT INTO nilaisiswa(admin_id, nilai_id, siswa_id) SELECT admin_id, ?, siswa_id FROM siswa "
                   "WHERE admin_id = ? AND siswa_kelasid = ? AND siswa_aktif = 'Y'", (nilai_id, ctx.admin_id, kelas_id))
    r = task(ctx, nilai_id)
    return ctx.ok(ctx.t("Saved", "Tersimpan"), [{
        "nilaiId": plain_id(nilai_id), "nilaiTanggal": db_to_ui(tanggal), "nilaiTanggalDB": tanggal,
        "kelasId": plain_id(kelas_id), "kelasNama": r["kelas_nama"],
        "pelajaranId": plain_id(pelajaran_id), "pelajaranNama": no_course(r["pelajaran_nama"]),
        "nilaiTugasinfo": info, "dataNiswa": niswa_rows(ctx, "nilai_id = ?", (nilai_id,)),
        "totalDataNilai": str(tasks_on(ctx, tanggal))}])


@needs_admin
def save_delete_nilai(ctx):
    """Deletes a task with its scores; totalDataNilai = tasks left on its stored date."""
    r = task(ctx, ctx.id("nilai_id"))
    if r is None:
        return not_found(ctx)
    ctx.db.execute("DELETE FROM nilai WHERE nilai_id = ?", (r["nilai_id"],))
    return ctx.ok(ctx.t("Deleted", "Terhapus"), [{"nilaiId": plain_id(r["nilai_id"]),
                                                  "totalDataNilai": str(tasks_on(ctx, r["nilai_tanggal"]))}])


@needs_admin
def get_datanilaisiswa(ctx):
    """The score sheet of one task: header, counts, the admin's number-only rule, limits, rows."""
    r = task(ctx, ctx.id("nilai_id"))
    if r is None:
        return not_found(ctx)
    a = ctx.admin
    data = {"dataNiswa": niswa_rows(ctx, "nilai_id = ?", (r["nilai_id"],)),
            "kelasId": plain_id(r["kelas_id"]), "kelasNama": r["kelas_nama"],
            "pelajaranId": plain_id(r["pelajaran_id"]), "pelajaranNama": no_course(r["pelajaran_nama"]),
            "tugasInfo": r["nilai_tugasinfo"], "scoreNumberonly": a["admin_scorenumber"],
            "maxLengthClassroom": a["maxlen_kelasnama"], "maxLengthCourse": a["maxlen_pelajarannama"],
            "maxLengthTask": a["maxlen_nilaitask"], "maxLengthScore": a["maxlen_score"]}
    data.update(totals(ctx, r["nilai_id"]))
    return ctx.ok("", data)


@needs_admin
def get_datasiswabelumada(ctx):
    """Students of the class (active ones unless siswa_shownonaktif=Y) without a score row in the task."""
    r = task(ctx, ctx.id("nilai_id"))
    if r is None:
        return not_found(ctx)
    kelas_id = ctx.id("kelas_id") or r["kelas_id"]
    rows = ctx.rows("SELECT siswa_id, siswa_fullnama FROM siswa WHERE admin_id = ? AND siswa_kelasid = ? "
                    "AND (siswa_aktif = 'Y' OR ? = 'Y') "
                    "AND siswa_id NOT IN (SELECT siswa_id FROM nilaisiswa WHERE nilai_id = ?) ORDER BY "
                    + natural_order("siswa_fullnama"),
                    (ctx.admin_id, kelas_id, ctx.p("siswa_shownonaktif").strip().upper(), r["nilai_id"]))
    return ctx.ok("", {"totalSiswa": str(len(rows)),
                       "dataSiswa": [{"siswaId": plain_id(s["siswa_id"]), "siswaFullnm": s["siswa_fullnama"]}
                                     for s in rows]})


# --- calls of nilai/transaction/NilaisiswaTransacData (admin/mobile_nilaisiswa/action) ---

def niswa(ctx):
    return ctx.one("SELECT * FROM nilaisiswa WHERE niswa_id = ? AND admin_id = ?", (ctx.id("niswa_id"), ctx.admin_id))


@needs_admin
def save_edit_nilaisiswa(ctx):
    """One student's score ('' clears it). Number-only is the app's keyboard rule, not checked here."""
    row = niswa(ctx)
    if row is None:
        return not_found(ctx)
    score = ctx.p("niswa_nilai").strip()
    if len(score) > ctx.admin["maxlen_score"]:
        return too_long(ctx, ctx.admin["maxlen_score"])
    ctx.db.execute("UPDATE nilaisiswa SET niswa_nilai = ? WHERE niswa_id = ?", (score, row["niswa_id"]))
    data = {"niswaId": plain_id(row["niswa_id"]), "niswaNilai": score}
    data.update(totals(ctx, row["nilai_id"]))
    return ctx.ok(ctx.t("Saved", "Tersimpan"), [data])


@needs_admin
def save_edit_pelajaran(ctx):
    """The task's course; "00000000000" (or '', '0') = no course. The name is the stored one."""
    r = task(ctx, ctx.id("nilai_id"))
    if r is None:
        return not_found(ctx)
    pelajaran_id = ctx.id("nilai_pelajaranid")
    if pelajaran_id is not None and ctx.scalar("SELECT COUNT(*) FROM course WHERE course_id = ? AND admin_id = ?",
                                               (pelajaran_id, ctx.admin_id)) == 0:
        return ctx.failed(ctx.t("Course not found", "Mata pelajaran tidak ditemukan"))
    ctx.db.execute("UPDATE nilai SET pelajaran_id = ? WHERE nilai_id = ?", (pelajaran_id, r["nilai_id"]))
    r = task(ctx, r["nilai_id"])
    return ctx.ok(ctx.t("Saved", "Tersimpan"), [{"nilaiId": plain_id(r["nilai_id"]),
                                                "pelajaranId": plain_id(pelajaran_id),
                                                "pelajaranNama": no_course(r["pelajaran_nama"])}])


@needs_admin
def save_edit_tugas(ctx):
    """The task text ('' allowed), stored as sent: the app mirrors what it sent."""
    r = task(ctx, ctx.id("nilai_id"))
    if r is None:
        return not_found(ctx)
    info = ctx.p("nilai_tugasinfo")
    if len(info) > ctx.admin["maxlen_nilaitask"]:
        return too_long(ctx, ctx.admin["maxlen_nilaitask"])
    ctx.db.execute("UPDATE nilai SET nilai_tugasinfo = ? WHERE nilai_id = ?", (info, r["nilai_id"]))
    return ctx.ok(ctx.t("Saved", "Tersimpan"), [{"nilaiId": plain_id(r["nilai_id"]), "nilaiTugasinfo": info}])


@needs_admin
def save_add_nilaisiswa(ctx):
    """Empty score rows for the "##"-joined student ids not yet on the task."""
    r = task(ctx, ctx.id("nilai_id"))
    if r is None:
        return not_found(ctx)
    ids = [i for i in (parse_id(s) for s in ctx.p("niswa_allsiswaid").split("##")) if i is not None]
    if not ids:
        return ctx.failed(ctx.t("No student selected", "Tidak ada siswa yang dipilih"))
    added = []
    for sid in ids:
        cur = ctx.db.execute("INSERT OR IGNORE INTO nilaisiswa(admin_id, nilai_id, siswa_id) SELECT admin_id, ?, "
                             "siswa_id FROM siswa WHERE siswa_id = ? AND admin_id = ?", (r["nilai_id"], sid, ctx.admin_id))
        if cur.rowcount:
            added.append(cur.lastrowid)
    if not added:
        return ctx.failed(ctx.t("Nothing changed", "Tidak ada perubahan"))
    data = {"dataNiswa": niswa_rows(ctx, "niswa_id IN (%s)" % ",".join("?" * len(added)), tuple(added))}
    data.update(totals(ctx, r["nilai_id"]))
    return ctx.ok(ctx.t("Saved", "Tersimpan"), data)


@needs_admin
def save_delete_nilaisiswa(ctx):
    """Takes one student off the task."""
    row = niswa(ctx)
    if row is None:
        return not_found(ctx)
    ctx.db.execute("DELETE FROM nilaisiswa WHERE niswa_id = ?", (row["niswa_id"],))
    data = {"niswaId": plain_id(row["niswa_id"])}
    data.update(totals(ctx, row["nilai_id"]))
    return ctx.ok(ctx.t("Deleted", "Terhapus"), [data])


ROUTES = {
    "admin/mobile_nilai/get_datanilai": get_datanilai,
    "admin/mobile_nilai/cek_nilaieksis": cek_nilaieksis,
    "admin/mobile_nilai/action": {"saveNewNilai": save_new_nilai, "saveDeleteNilai": save_delete_nilai},
    "admin/mobile_nilaisiswa/get_datanilaisiswa": get_datanilaisiswa,
    "admin/mobile_nilaisiswa/get_datasiswabelumada": get_datasiswabelumada,
    "admin/mobile_nilaisiswa/action": {"saveEditNilaiSiswa": save_edit_nilaisiswa,
                                       "saveEditPelajaran": save_edit_pelajaran,
                                       "saveEditTugas": save_edit_tugas,
                                       "saveAddNilaiSiswa": save_add_nilaisiswa,
                                       "saveDeleteNilaiSiswa": save_delete_nilaisiswa},
}
