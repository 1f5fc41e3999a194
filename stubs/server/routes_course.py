"""Stand-in server, routes of courses (subjects): the course list and course menu, the name check, and
the course actions (create, rename / active flag, delete)."""
from common import needs_admin, natural_order, pad_id, yn
from routes_kelas import name_used


def total_course(ctx):
    """Every course of the admin, inactive ones too: the count the course limit applies to."""
    return ctx.scalar("SELECT COUNT(*) FROM course WHERE admin_id = ?", (ctx.admin_id,))


def check_coursename(ctx, name):
    """A failed reply for a blank or too long course name, else None."""
    if not name.strip():
        return ctx.failed(ctx.t("Subject name cannot be empty", "Nama pelajaran tidak boleh kosong"))
    maxlen = ctx.admin["maxlen_pelajarannama"]
    if len(name) > maxlen:
        return ctx.failed(ctx.t("Subject name is too long (max %d characters)",
                                "Nama pelajaran terlalu panjang (maks %d karakter)") % maxlen)
    return None


def find_course(ctx):
    return ctx.one("SELECT * FROM course WHERE course_id = ? AND admin_id = ?", (ctx.id("pelajaran_id"), ctx.admin_id))


def course_not_found(ctx):
    return ctx.failed(ctx.t("Subject not found", "Pelajaran tidak ditemukan"))


@needs_admin
def get_datacourse(ctx):
    """The course list (kelas_shownonaktif Y: inactive courses too; N: active only) with the total
    and limits the list screen checks before adding."""
    show_all = ctx.p("kelas_shownonaktif").strip().upper() == "Y"
    rows = ctx.rows("SELECT * FROM course WHERE admin_id = ?" + ("" if show_all else " AND course_aktif = 'Y'")
                    + " ORDER BY " + natural_order("course_name"), (ctx.admin_id,))
    data = [{"pelajaranId": pad_id(r["course_id"]), "pelajaranNama": r["course_name"],
             "pelajaranAktif": r["course_aktif"]} for r in rows]
    # The list screen sets its total only from a list, so it gets [] when there is none.
    return ctx.ok("", {"dataPelajaran": data or ([] if show_all else None),
                       "totalPelajaran": str(total_course(ctx)),
                       "maxLengthPelajarannm": ctx.admin["maxlen_pelajarannama"],
                       "limitPelajaran": ctx.admin["limit_pelajaran"]})


@needs_admin
def get_menucourse(ctx):
    """Active courses for the course pickers; null when there is none."""
    rows = ctx.rows("SELECT course_id, course_name FROM course WHERE admin_id = ? AND course_aktif = 'Y' ORDER BY "
                    + natural_order("course_name"), (ctx.admin_id,))
    return ctx.ok("", {"dataPelajaran": [{"pelajaranId": pad_id(r["course_id"]), "pelajaranNama": r["course_name"]}
                                         for r in rows] or None})


@needs_admin
def cek_courseeksis(ctx):
    name = ctx.p("pelajaran_name")
    if not name.strip():
        return ctx.failed(ctx.t("Subject name cannot be empty", "Nama pelajaran tidak boleh kosong"))
    return ctx.ok("", [{"statusEksis": name_used(ctx, "course", "course_id", "course_name", name,
                                                  ctx.id("pelajaran_id"))}])


@needs_admin
def save_new_course(ctx):
    name = ctx.p("pelajaran_name")
    bad = check_coursename(ctx, name)
    if bad:
        return bad
    limit = ctx.admin["limit_pelajaran"]
    if total_course(ctx) >= limit:
        return ctx.failed(ctx.t("You can create at most %d subjects",
                                "Anda hanya dapat membuat maksimal %d pelajaran") % limit)
    course_id = ctx.db.execute("INSERT INTO course(admin_id, course_name, course_aktif) VALUES (?, ?, 'Y')",
                               (ctx.admin_id, name)).lastrowid
    return ctx.ok(ctx.t("Subject saved", "Pelajaran tersimpan"),
                  [{"pelajaranId": pad_id(course_id), "pelajaranNama": name, "pelajaranAktif": "Y",
                    "totalPelajaran": str(total_course(ctx))}])


@needs_admin
def save_edit_course(ctx):
    course = find_course(ctx)
    if course is None:
        return course_not_found(ctx)
    name = ctx.p("pelajaran_name")
    bad = check_coursename(ctx, name)
    if bad:
        return bad
    aktif = yn(ctx.p("pelajaran_aktif"))
    if aktif is None:
        return ctx.failed(ctx.t("Choose Yes or No", "Pilih Ya atau Tidak"))
    if name == course["course_name"] and aktif == course["course_aktif"]:
        return ctx.failed(ctx.t("Nothing changed", "Tidak ada perubahan"))
    ctx.db.execute("UPDATE course SET course_name = ?, course_aktif = ? WHERE course_id = ?",
                   (name, aktif, course["course_id"]))
    return ctx.ok(ctx.t("Subject saved", "Pelajaran tersimpan"),
                  [{"pelajaranId": pad_id(course["course_id"]), "pelajaranNama": name, "pelajaranAktif": aktif}])


@needs_admin
def save_delete_course(ctx):
    """Deletes a course no attendance session or graded task uses. The app deletes only its own
    course row and keeps those records with their course, so a used course is refused."""
    course = find_course(ctx)
    if course is None:
        return course_not_found(ctx)
    args = (course["course_id"], ctx.admin_id)
    used = (ctx.scalar("SELECT COUNT(*) FROM hadir WHERE pelajaran_id = ? AND admin_id = ?", args)
            + ctx.scalar("SELECT COUNT(*) FROM nilai WHERE pelajaran_id = ? AND admin_id = ?", args))
    if used:
        return ctx.failed(ctx.t("This subject is used by attendance or grade records and cannot be deleted; "
                                "set it inactive instead",
                                "Pelajaran ini dipakai di data kehadiran atau nilai dan tidak dapat dihapus; "
                                "nonaktifkan saja"))
    ctx.db.execute("DELETE FROM course WHERE course_id = ?", (course["course_id"],))
    return ctx.ok(ctx.t("Subject deleted", "Pelajaran dihapus"), [{"totalPelajaran": str(total_course(ctx))}])


ROUTES = {
    "admin/mobile_course/get_datacourse": get_datacourse,
    "admin/mobile_course/get_menucourse": get_menucourse,
    "admin/mobile_course/cek_courseeksis": cek_courseeksis,
    "admin/mobile_course/action": {"saveNewCourse": save_new_course, "saveEditCourse": save_edit_course,
                                   "saveDeleteCourse": save_delete_course},
}
