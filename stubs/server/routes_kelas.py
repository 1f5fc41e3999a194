"""Stand-in server, routes of classes: the class list and class menu, the name check, and the class
actions (create, rename, active flag, put classless students in, take one student out)."""
from common import needs_admin, natural_order, pad_id, yn


def name_key(name):
    """Names are compared trimmed and case-insensitively."""
    return (name or "").strip().casefold()


def name_used(ctx, table, id_col, name_col, name, except_id=None):
    """'Y' when another row of this admin's table (not except_id) has this name."""
    rows = ctx.rows("SELECT %s, %s FROM %s WHERE admin_id = ?" % (id_col, name_col, table), (ctx.admin_id,))
    return "Y" if any(r[id_col] != except_id and name_key(r[name_col]) == name_key(name) for r in rows) else "N"


def find_kelas(ctx, kelas_id):
    return ctx.one("SELECT * FROM v_kelas WHERE kelas_id = ? AND admin_id = ?", (kelas_id, ctx.admin_id))


def total_kelas(ctx):
    """Every class of the admin, inactive ones too: the count the class limit applies to."""
    return ctx.scalar("SELECT COUNT(*) FROM kelas WHERE admin_id = ?", (ctx.admin_id,))


def total_kelassiswa(ctx, kelas_id):
    """The students of a class, inactive ones too, as the class screen lists them."""
    return ctx.scalar("SELECT COUNT(*) FROM siswa WHERE admin_id = ? AND siswa_kelasid = ?", (ctx.admin_id, kelas_id))


def check_kelasnama(ctx, name):
    """A failed reply for a blank or too long class name, else None."""
    if not name.strip():
        return ctx.failed(ctx.t("Class name cannot be empty", "Nama kelas tidak boleh kosong"))
    maxlen = ctx.admin["maxlen_kelasnama"]
    if len(name) > maxlen:
        return ctx.failed(ctx.t("Class name is too long (max %d characters)",
                                "Nama kelas terlalu panjang (maks %d karakter)") % maxlen)
    return None


def kelas_not_found(ctx):
    return ctx.failed(ctx.t("Class not found", "Kelas tidak ditemukan"))


@needs_admin
def get_datakelas(ctx):
    """The class list (kelas_shownonaktif Y: inactive classes too, active ones first) with the
    total and limits the list screen checks before adding; N: active classes only."""
    show_all = ctx.p("kelas_shownonaktif").strip().upper() == "Y"
    rows = ctx.rows("SELECT * FROM v_kelas WHERE admin_id = ?" + ("" if show_all else " AND kelas_aktif = 'Y'")
                    + " ORDER BY " + ("kelas_aktif DESC, " if show_all else "") + natural_order("kelas_nama"),
                    (ctx.admin_id,))
    data = [{"kelasId": pad_id(r["kelas_id"]), "kelasNama": r["kelas_nama"], "kelasAktif": r["kelas_aktif"],
             "totalSiswa": str(r["total_siswa"])} for r in rows]
    # The list screen sets its total only from a list, so it gets [] when there is none.
    return ctx.ok("", {"dataKelas": data or ([] if show_all else None), "totalKelas": str(total_kelas(ctx)),
                       "maxLengthClassnm": ctx.admin["maxlen_kelasnama"], "limitKelas": ctx.admin["limit_kelas"]})


@needs_admin
def get_menukelas(ctx):
    """Active classes for the class pickers; null when there is none."""
    rows = ctx.rows("SELECT kelas_id, kelas_nama FROM kelas WHERE admin_id = ? AND kelas_aktif = 'Y' ORDER BY "
                    + natural_order("kelas_nama"), (ctx.admin_id,))
    return ctx.ok("", {"dataKelas": [{"kelasId": pad_id(r["kelas_id"]), "kelasNama": r["kelas_nama"]}
                                     for r in rows] or None})


@needs_admin
def cek_kelaseksis(ctx):
    name = ctx.p("kelas_classname")
    if not name.strip():
        return ctx.failed(ctx.t("Class name cannot be empty", "Nama kelas tidak boleh kosong"))
    return ctx.ok("", [{"statusEksis": name_used(ctx, "kelas", "kelas_id", "kelas_nama", name, ctx.id("kelas_id"))}])


@needs_admin
def save_new_kelas(ctx):
    name = ctx.p("kelas_classname")
    bad = check_kelasnama(ctx, name)
    if bad:
        return bad
    limit = ctx.admin["limit_kelas"]
    if total_kelas(ctx) >= limit:
        return ctx.failed(ctx.t("You can create at most %d classes", "Anda hanya dapat membuat maksimal %d kelas")
                          % limit)
    kelas_id = ctx.db.execute("INSERT INTO kelas(admin_id, kelas_nama, kelas_aktif) VALUES (?, ?, 'Y')",
                              (ctx.admin_id, name)).lastrowid
    return ctx.ok(ctx.t("Class saved", "Kelas tersimpan"),
                  [{"kelasId": pad_id(kelas_id), "kelasNama": name, "kelasAktif": "Y", "totalSiswa": "0",
                    "totalKelas": str(total_kelas(ctx))}])


@needs_admin
def save_edit_kelas(ctx):
    kelas = find_kelas(ctx, ctx.id("kelas_id"))
    if kelas is None:
        return kelas_not_found(ctx)
    name = ctx.p("kelas_classname")
    bad = check_kelasnama(ctx, name)
    if bad:
        return bad
    ctx.db.execute("UPDATE kelas SET kelas_nama = ? WHERE kelas_id = ?", (name, kelas["kelas_id"]))
    return ctx.ok(ctx.t("Class saved", "Kelas tersimpan"), [{"kelasId": pad_id(kelas["kelas_id"]), "kelasNama": name}])


@needs_admin
def change_aktif(ctx):
    kelas = find_kelas(ctx, ctx.id("kelas_id"))
    if kelas is None:
        return kelas_not_found(ctx)
    value = yn(ctx.p("value_yesno"))
    if value is None:
        return ctx.failed(ctx.t("Choose Yes or No", "Pilih Ya atau Tidak"))
    ctx.db.execute("UPDATE kelas SET kelas_aktif = ? WHERE kelas_id = ?", (value, kelas["kelas_id"]))
    return ctx.ok(ctx.t("Class is now active", "Kelas sekarang aktif") if value == "Y"
                  else ctx.t("Class is now inactive", "Kelas sekarang tidak aktif"),
                  [{"kelasId": pad_id(kelas["kelas_id"]), "kelasAktif": value}])


@needs_admin
def save_addsiswa(ctx):
    """Puts the students named in allsiswa_id ("12##15") into the class."""
    kelas = find_kelas(ctx, ctx.id("kelas_id"))
    if kelas is None:
        return kelas_not_found(ctx)
    ids = {int(s) for s in (x.strip() for x in ctx.p("allsiswa_id").split("##")) if s.isdigit() and int(s)}
    mine = [r["siswa_id"] for r in ctx.rows("SELECT siswa_id FROM siswa WHERE admin_id = ?", (ctx.admin_id,))
            if r["siswa_id"] in ids]
    if not mine:
        return ctx.failed(ctx.t("Choose the students to add", "Pilih siswa yang akan ditambahkan"))
    ctx.db.executemany("UPDATE siswa SET siswa_kelasid = ? WHERE siswa_id = ?", [(kelas["kelas_id"], s) for s in mine])
    return ctx.ok(ctx.t("%d student(s) added to class %s", "%d siswa ditambahkan ke kelas %s")
                  % (len(mine), kelas["kelas_nama"].strip()),
                  [{"kelasId": pad_id(kelas["kelas_id"]),
                    "totalKelassiswa": str(total_kelassiswa(ctx, kelas["kelas_id"]))}])


@needs_admin
def delete_kelassiswa(ctx):
    """Takes one student out of the class: the student then has no class."""
    kelas = find_kelas(ctx, ctx.id("kelas_id"))
    if kelas is None:
        return kelas_not_found(ctx)
    siswa = ctx.one("SELECT * FROM siswa WHERE siswa_id = ? AND admin_id = ?", (ctx.id("siswa_id"), ctx.admin_id))
    if siswa is None:
        return ctx.failed(ctx.t("Student not found", "Siswa tidak ditemukan"))
    ctx.db.execute("UPDATE siswa SET siswa_kelasid = NULL WHERE siswa_id = ? AND siswa_kelasid = ?",
                   (siswa["siswa_id"], kelas["kelas_id"]))
    return ctx.ok(ctx.t("%s removed from class %s", "%s dikeluarkan dari kelas %s")
                  % (siswa["siswa_fullnama"].strip(), kelas["kelas_nama"].strip()),
                  [{"kelasId": pad_id(kelas["kelas_id"]),
                    "totalKelassiswa": str(total_kelassiswa(ctx, kelas["kelas_id"]))}])


ROUTES = {
    "admin/mobile_classnew/get_datakelas": get_datakelas,
    "admin/mobile_class/get_datakelas": get_datakelas,
    "admin/mobile_class/get_menukelas": get_menukelas,
    "admin/mobile_class/cek_kelaseksis": cek_kelaseksis,
    "admin/mobile_class/action": {"saveNewKelas": save_new_kelas, "saveEditKelas": save_edit_kelas,
                                  "changeAktif": change_aktif, "saveAddsiswa": save_addsiswa,
                                  "deleteKelasSiswa": delete_kelassiswa},
}
