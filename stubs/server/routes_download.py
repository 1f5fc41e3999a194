"""Stand-in server, routes of download: the pickers of the daily / monthly / yearly report screens and the
Excel recaps (.xlsx, written with openpyxl) of attendance (hadir/absen) or grades (nilai/nilaisiswa),
saved under files/<random>/ and fetched by a plain GET of the urlFile answered."""
import calendar
import os
import re
import secrets
from urllib.parse import quote

from common import needs_admin, pad_id, ui_to_db, db_to_ui, month_name, natural_order

GRADE_WORDS = {"grades", "grade", "score", "scores", "nilai", "value", "values"}  # else attendance


def is_grades(ctx):
    return ctx.p("download_tipedata").strip().lower() in GRADE_WORDS


def source(grades):
    """(view, date column, id column) of grading tasks or attendance sessions."""
    return ("v_nilai", "nilai_tanggal", "nilai_id") if grades else ("v_hadir", "hadir_tanggal", "hadir_id")


def periods(year, months):
    """'2024', [3, 5] -> ['2024-03', '2024-05'] (the months of a valid year only)."""
    year = year.strip()
    return ["%s-%02d" % (year, m) for m in months if 1 <= m <= 12] if re.fullmatch(r"[0-9]{4}", year) else []


def month_list(text):
    """'1##3##6##' -> [1, 3, 6]."""
    return [int(m) for m in text.split("##") if m.strip().isdigit()]


def menu(ctx, grades, months, kind):
    """Distinct classes (or courses) of the sessions/tasks in the given year-months, in the app's name order."""
    view, date_col, _ = source(grades)
    id_col, name_col, id_key, name_key = (("kelas_id", "kelas_nama", "kelasId", "kelasNama") if kind == "kelas"
                                          else ("pelajaran_id", "pelajaran_nama", "courseId", "courseNama"))
    rows = ctx.rows("SELECT DISTINCT %s AS id, %s AS name FROM %s WHERE admin_id = ? AND substr(%s, 1, 7) IN (%s) "
                    "ORDER BY %s" % (id_col, name_col, view, date_col, ",".join("?" * len(months)),
                                     natural_order("name")), (ctx.admin_id, *months))
    return ctx.ok("", [{id_key: pad_id(r["id"]), name_key: r["name"]} for r in rows] or None)


def month_menu(kind):
    @needs_admin
    def handler(ctx):
        m = ctx.p("download_month").strip()
        return menu(ctx, is_grades(ctx), periods(ctx.p("download_year"), [int(m)] if m.isdigit() else []), kind)
    return handler


def year_menu(kind):
    @needs_admin
    def handler(ctx):  # the yearly screen is attendance only (its type row is inert, its own SQL reads mst_hadir)
        return menu(ctx, False, periods(ctx.p("download_year"), month_list(ctx.p("download_allmonth"))), kind)
    return handler


@needs_admin
def get_menupilihdata(ctx):
    day = ui_to_db(ctx.p("download_waktu"))
    if is_grades(ctx):
        data = [{"nilaiId": pad_id(r["nilai_id"]), "kelasNama": r["kelas_nama"], "pelajaranNama": r["pelajaran_nama"],
                 "nilaiTugas": r["nilai_tugasinfo"]}
                for r in ctx.rows("SELECT * FROM v_nilai WHERE admin_id = ? AND nilai_tanggal = ? ORDER BY nilai_id",
                                  (ctx.admin_id, day))]
    else:
        data = [{"hadirId": pad_id(r["hadir_id"]), "kelasNama": r["kelas_nama"], "pelajaranNama": r["pelajaran_nama"],
                 "hadirJammulai": r["hadir_jammulai"], "hadirJamselesai": r["hadir_jamselesai"]}
                for r in ctx.rows("SELECT * FROM v_hadir WHERE admin_id = ? AND hadir_tanggal = ? ORDER BY hadir_id",
                                  (ctx.admin_id, day))]
    return ctx.ok("", data or None)


# ----------------------------------------------------------------------------------- the workbooks
def words(ctx):
    return {"H": ctx.t("Present", "Hadir"), "A": ctx.t("Absent", "Alpa"), "I": ctx.t("Permit", "Izin"),
            "S": ctx.t("Sick", "Sakit")}


def kind_word(ctx, grades):
    return ctx.t("Grades", "Nilai") if grades else ctx.t("Attendance", "Kehadiran")


def number(v):
    """A score as a number when it is one (so Excel can sum it), else the text."""
    try:
        return int(v) if re.fullmatch(r"-?[0-9]+", v.strip()) else float(v.replace(",", "."))
    except ValueError:
        return v


def average(values):
    nums = [n for n in map(number, values) if not isinstance(n, str)]
    return round(sum(nums) / len(nums), 2) if nums else ""


def counts(statuses):
    return [sum(1 for s in statuses if s == k) for k in "HAIS"]


def title(ctx, grades, kelas, course, period):
    return "%s - %s: %s - %s: %s - %s" % (kind_word(ctx, grades), ctx.t("Class", "Kelas"), kelas or "-",
                                         ctx.t("Course", "Pelajaran"), course, period)


def save_workbook(ctx, name_parts, top, header, body):
    """Writes title row, header row and body to files/<random>/<name>.xlsx; answers its name and URL."""
    from openpyxl import Workbook
    from openpyxl.styles import Font
    wb = Workbook()
    ws = wb.active
    ws.title = name_parts[0][:31]
    for row in [[top], header] + body:
        ws.append(row)
    for cell in ws[1] + ws[2]:
        cell.font = Font(bold=True)
    ws.column_dimensions["B"].width = 30
    name = re.sub(r"[^\w.-]+", "_", "_".join(p for p in name_parts if p)).strip("_") + ".xlsx"
    folder = secrets.token_hex(8)
    os.makedirs(os.path.join(ctx.files_dir, folder))
    wb.save(os.path.join(ctx.files_dir, folder, name))
    return ctx.ok(ctx.t("File is ready", "Berkas siap"),
                  [{"namaFile": name, "urlFile": "%sfiles/%s/%s" % (ctx.base_url, folder, quote(name))}])


def marks(ctx, grades, ids):
    """{(session or task id, siswa_id): status letter or score} of the given sessions/tasks (empty scores left out)."""
    table, value, id_col = ("nilaisiswa", "niswa_nilai", "nilai_id") if grades else ("absen", "absen_status", "hadir_id")
    return {(r["rid"], r["siswa_id"]): r["v"] if grades else r["v"].upper()
            for r in ctx.rows("SELECT %s AS rid, siswa_id, %s AS v FROM %s WHERE %s IN (%s) AND %s <> ''"
                              % (id_col, value, table, id_col, ",".join("?" * len(ids)), value), ids)}


def show_blank(ctx):
    """'Y' (the switch's start) lists days without a session and students without data."""
    return ctx.p("download_showblank", "Y").strip().upper() != "N"


def students(ctx, kelas_id, ids, blank):
    """The students with data, and with the show-blank flag every active student of the class, by name."""
    ids = sorted(ids)
    return ctx.rows("SELECT siswa_id, siswa_fullnama FROM siswa WHERE admin_id = ? AND (siswa_id IN (%s)%s) "
                    "ORDER BY siswa_fullnama COLLATE NOCASE, siswa_id"
                    % (",".join("?" * len(ids)), " OR (siswa_kelasid = ? AND siswa_aktif = 'Y')" if blank else ""),
                    (ctx.admin_id, *ids, *([kelas_id] if blank else [])))


@needs_admin
def daily_excel(ctx):
    grades = is_grades(ctx)
    view, date_col, id_col = source(grades)
    rec = ctx.one("SELECT * FROM %s WHERE admin_id = ? AND %s = ?" % (view, id_col),
                  (ctx.admin_id, ctx.id("download_nilaiid" if grades else "download_hadirid")))
    if rec is None:
        return ctx.failed(ctx.t("No data for this selection", "Tidak ada data untuk pilihan ini"))
    name, nick = ctx.t("Name", "Nama"), ctx.t("Nick name", "Nama panggilan")
    if grades:
        rows = ctx.rows("SELECT * FROM v_nilaisiswa WHERE nilai_id = ? ORDER BY siswa_fullname COLLATE NOCASE",
                        (rec["nilai_id"],))
        header = ["No", name, nick, ctx.t("Score", "Nilai")]
        body = [[i + 1, r["siswa_fullname"], r["siswa_nickname"], number(r["niswa_nilai"])] for i, r in enumerate(rows)]
        body += [[], ["", ctx.t("Average", "Rata-rata"), "", average([r["niswa_nilai"] for r in rows])]]
        extra = "%s: %s" % (ctx.t("Task", "Tugas"), rec["nilai_tugasinfo"])
    else:
        rows = ctx.rows("SELECT * FROM v_absen WHERE hadir_id = ? ORDER BY siswa_fullname COLLATE NOCASE",
                        (rec["hadir_id"],))
        w = words(ctx)
        header = ["No", name, nick, "Status", ctx.t("Information", "Keterangan")]
        body = [[i + 1, r["siswa_fullname"], r["siswa_nickname"], w.get(r["absen_status"].upper(), r["absen_status"]),
                 r["absen_statusinfo"]] for i, r in enumerate(rows)]
        body += [[]] + [["", w[k], "", n] for k, n in zip("HAIS", counts([r["absen_status"].upper() for r in rows]))]
        extra = "%s: %s - %s" % (ctx.t("Time", "Waktu"), rec["hadir_jammulai"], rec["hadir_jamselesai"])
        extra += (" - " + rec["hadir_informasi"]) if rec["hadir_informasi"] else ""
    top = title(ctx, grades, rec["kelas_nama"], rec["pelajaran_nama"] or "-", db_to_ui(rec[date_col])) + " - " + extra
    return save_workbook(ctx, [kind_word(ctx, grades), rec["kelas_nama"], rec["pelajaran_nama"], rec[date_col]],
                         top, header, body)


def period_data(ctx, grades, months):
    """Class, course name, sessions/tasks (with rid, tanggal) of the chosen class and course in those
    months, their marks and the students to list; None when there is nothing to report."""
    view, date_col, id_col = source(grades)
    kelas = ctx.one("SELECT * FROM kelas WHERE admin_id = ? AND kelas_id = ?", (ctx.admin_id, ctx.id("download_kelasid")))
    course_id = ctx.id("download_courseid")  # "", "0", "00000000000": all courses
    course = ctx.one("SELECT * FROM course WHERE admin_id = ? AND course_id = ?", (ctx.admin_id, course_id))
    if kelas is None or not months or (course_id and course is None):
        return None
    recs = ctx.rows("SELECT *, %s AS rid, %s AS tanggal FROM %s WHERE admin_id = ? AND kelas_id = ? "
                    "AND substr(%s, 1, 7) IN (%s)%s ORDER BY %s, rid"
                    % (id_col, date_col, view, date_col, ",".join("?" * len(months)),
                       " AND pelajaran_id = ?" if course else "", date_col),
                    (ctx.admin_id, kelas["kelas_id"], *months, *([course_id] if course else [])))
    if not recs:
        return None
    got = marks(ctx, grades, [r["rid"] for r in recs])
    people = students(ctx, kelas["kelas_id"], {sid for _, sid in got}, show_blank(ctx))
    return kelas, course["course_name"] if course else ctx.t("All courses", "Semua pelajaran"), recs, got, people


@needs_admin
def monthly_excel(ctx):
    grades = is_grades(ctx)
    m = ctx.p("download_bulan").strip()
    months = periods(ctx.p("download_tahun"), [int(m)] if m.isdigit() else [])
    data = period_data(ctx, grades, months)
    if data is None:
        return ctx.ok(ctx.t("Data not available", "Data tidak tersedia"), None)
    kelas, course, recs, got, people = data
    year, month = int(months[0][:4]), int(months[0][5:])
    name = ctx.t("Name", "Nama")
    if grades:
        cols = [(r["rid"], "%s %s" % (db_to_ui(r["tanggal"])[:5], r["nilai_tugasinfo"])) for r in recs]
        header = ["No", name] + [c[1] for c in cols] + [ctx.t("Average", "Rata-rata")]
        body = [[i + 1, p["siswa_fullnama"]] + [number(v) for v in vals] + [average(vals)]
                for i, p in enumerate(people) for vals in [[got.get((rid, p["siswa_id"]), "") for rid, _ in cols]]]
    else:
        # one column per session (its day, with its start time when a day has more than one);
        # with show blank also one empty column for each day without a session
        days = range(1, calendar.monthrange(year, month)[1] + 1) if show_blank(ctx) else sorted({int(r["tanggal"][8:]) for r in recs})
        cols = []
        for d in days:
            on_day = [r for r in recs if int(r["tanggal"][8:]) == d]
            cols += [(r["rid"], "%d %s" % (d, r["hadir_jammulai"] or "#%d" % (i + 1)) if len(on_day) > 1 else str(d))
                     for i, r in enumerate(on_day)] or [(None, str(d))]
        header = ["No", name] + [c[1] for c in cols] + list("HAIS")
        body = [[i + 1, p["siswa_fullnama"]] + vals + counts(vals)
                for i, p in enumerate(people) for vals in [[got.get((rid, p["siswa_id"]), "") for rid, _ in cols]]]
    top = title(ctx, grades, kelas["kelas_nama"], course, "%s %d" % (month_name(month, ctx.lang), year))
    return save_workbook(ctx, [kind_word(ctx, grades), kelas["kelas_nama"], course if ctx.id("download_courseid") else "",
                               months[0]], top, header, body)


@needs_admin
def yearly_excel(ctx):
    months = periods(ctx.p("download_tahun"), sorted(set(month_list(ctx.p("download_bulan")))))
    data = period_data(ctx, False, months)  # attendance: the only type the yearly screen offers
    if data is None:
        return ctx.ok(ctx.t("Data not available", "Data tidak tersedia"), None)
    kelas, course, recs, got, people = data
    header = ["No", ctx.t("Name", "Nama")] + ["%s %s" % (month_name(int(m[5:]), ctx.lang)[:3], k)
                                               for m in months for k in "HAIS"] + ["Total " + k for k in "HAIS"]
    body = []
    for i, p in enumerate(people):
        per_month = [[got.get((r["rid"], p["siswa_id"]), "") for r in recs if r["tanggal"][:7] == m] for m in months]
        body.append([i + 1, p["siswa_fullnama"]] + [n for vals in per_month for n in counts(vals)]
                    + counts(sum(per_month, [])))
    top = title(ctx, False, kelas["kelas_nama"], course, "%s (%s)" % (
        months[0][:4], ", ".join(month_name(int(m[5:]), ctx.lang) for m in months)))
    return save_workbook(ctx, [kind_word(ctx, False), kelas["kelas_nama"], course if ctx.id("download_courseid") else "",
                               months[0][:4]], top, header, body)


ROUTES = {
    "admin/mobile_download/get_menupilihdata": get_menupilihdata,
    "admin/mobile_download/get_monthmenukelas": month_menu("kelas"),
    "admin/mobile_download/get_monthmenucourse": month_menu("course"),
    "admin/mobile_download/get_yearmenukelas": year_menu("kelas"),
    "admin/mobile_download/get_yearmenucourse": year_menu("course"),
    "admin/mobile_download/action": {"dailyDownloadExcel": daily_excel, "monthlyDownloadExcel": monthly_excel,
                                     "yearlyDownloadExcel": yearly_excel},
}
