"""Stand-in server, routes of students: the student list (all, or one class's), the classless-student
picker, the name check, and the student actions (create, edit, delete)."""
from common import needs_admin, natural_order, pad_id, parse_id, yn


def total_siswa(ctx):
    """Every student of the admin, inactive ones too: the count the student limit applies to."""
    return ctx.scalar("SELECT COUNT(*) FROM siswa WHERE admin_id = ?", (ctx.admin_id,))


def siswa_item(r):
    """A student as the lists and actions answer it; no class is "" for both id and name."""
    return {"siswaId": pad_id(r["siswa_id"]), "siswaFullnm": r["siswa_fullnama"], "siswaNicknm": r["siswa_nicknama"],
            "siswaKelasid": pad_id(r["siswa_kelasid"]) if r["siswa_kelasid"] else "",
            "siswaKelasnm": r["siswa_kelasnama"], "siswaAktif": r["siswa_aktif"]}


def check_names(ctx, fullname, nickname):
    """A failed reply for a blank full name or a too long name, else None."""
    if not fullname.strip():
        return ctx.failed(ctx.t("Full name cannot be empty", "Nama lengkap tidak boleh kosong"))
    for value, column, en, ind in ((fullname, "maxlen_siswafullnama", "Full name", "Nama lengkap"),
                                   (nickname, "maxlen_siswanicknama", "Nickname", "Nama panggilan")):
        if len(value) > ctx.admin[column]:
            return ctx.failed(ctx.t("%s is too long (max %d characters)", "%s terlalu panjang (maks %d karakter)")
                              % (ctx.t(en, ind), ctx.admin[column]))
    return None


def chosen_kelas(ctx):
    """(kelas_id or None, failed reply or None) for siswa_kelasid: "", "0", "00000000000" mean no class."""
    raw = ctx.p("siswa_kelasid")
    kelas_id = parse_id(raw)
    if kelas_id is None:
        if raw.strip().strip("0"):
            return None, ctx.failed(ctx.t("Class not found", "Kelas tidak ditemukan"))
        return None, None
    if ctx.scalar("SELECT COUNT(*) FROM kelas WHERE kelas_id = ? AND admin_id = ?", (kelas_id, ctx.admin_id)) == 0:
        return None, ctx.failed(ctx.t("Class not found", "Kelas tidak ditemukan"))
    return kelas_id, None


def find_siswa(ctx):
    return ctx.one("SELECT * FROM v_siswa WHERE siswa_id = ? AND admin_id = ?", (ctx.id("siswa_id"), ctx.admin_id))


def siswa_not_found(ctx):
    return ctx.failed(ctx.t("Student not found", "Siswa tidak ditemukan"))


@needs_admin
def get_datasiswa(ctx):
    """Students, of one class when kelas_id names one (else all), inactive ones too when
    siswa_shownonaktif is Y; active first, then by full name."""
    show_all = ctx.p("siswa_shownonaktif").strip().upper() == "Y"
    kelas_id = ctx.id("kelas_id")
    sql, args = "SELECT * FROM v_siswa WHERE admin_id = ?", [ctx.admin_id]
    if kelas_id is not None:
        sql, args = sql + " AND siswa_kelasid = ?", args + [kelas_id]
    if not show_all:
        sql += " AND siswa_aktif = 'Y'"
    rows = ctx.rows(sql + " ORDER BY siswa_aktif DESC, " + natural_order("siswa_fullnama"), args)
    a = ctx.admin
    # The list screens set their total only from a list, so they get [] when there is none.
    return ctx.ok("", {"dataSiswa": [siswa_item(r) for r in rows] or ([] if show_all else None),
                       "totalSiswa": str(len(rows)),
                       "maxLengthFullnm": a["maxlen_siswafullnama"], "maxLengthNicknm": a["maxlen_siswanicknama"],
                       "limitSiswa": a["limit_siswa"], "maxLengthClassnm": a["maxlen_kelasnama"]})


@needs_admin
def get_menusiswa(ctx):
    """Active students of class kelas_id for the picker; "0" (what the class screen sends): the
    students without a class. dataSiswa is null when there is none."""
    kelas_id = ctx.id("kelas_id")
    rows = ctx.rows("SELECT siswa_id, siswa_fullnama FROM siswa WHERE admin_id = ? AND siswa_aktif = 'Y' AND "
                    + ("siswa_kelasid IS NULL" if kelas_id is None else "siswa_kelasid = ?")
                    + " ORDER BY " + natural_order("siswa_fullnama"),
                    (ctx.admin_id,) if kelas_id is None else (ctx.admin_id, kelas_id))
    return ctx.ok("", {"dataSiswa": [{"siswaId": pad_id(r["siswa_id"]), "siswaFullnm": r["siswa_fullnama"]}
                                     for r in rows] or None})


@needs_admin
def cek_siswaeksis(ctx):
    """'Y' when another student of the admin has the same full name and nickname."""
    fullname, nickname = ctx.p("siswa_fullname"), ctx.p("siswa_nickname")
    if not fullname.strip():
        return ctx.failed(ctx.t("Full name cannot be empty", "Nama lengkap tidak boleh kosong"))
    except_id = ctx.id("siswa_id")
    key = (fullname.strip().casefold(), nickname.strip().casefold())
    rows = ctx.rows("SELECT siswa_id, siswa_fullnama, siswa_nicknama FROM siswa WHERE admin_id = ?", (ctx.admin_id,))
    used = any(r["siswa_id"] != except_id and
               (r["siswa_fullnama"].strip().casefold(), r["siswa_nicknama"].strip().casefold()) == key for r in rows)
    return ctx.ok("", [{"statusEksis": "Y" if used else "N"}])


@needs_admin
def save_new_siswa(ctx):
    fullname, nickname = ctx.p("siswa_fullname"), ctx.p("siswa_nickname")
    bad = check_names(ctx, fullname, nickname)
    if bad:
        return bad
    limit = ctx.admin["limit_siswa"]
    if total_siswa(ctx) >= limit:
        return ctx.failed(ctx.t("You can add at most %d students", "Anda hanya dapat menambahkan maksimal %d siswa")
                          % limit)
    kelas_id, bad = chosen_kelas(ctx)
    if bad:
        return bad
    siswa_id = ctx.db.execute("INSERT INTO siswa(admin_id, siswa_fullnama, siswa_nicknama, siswa_kelasid, siswa_aktif) "
                              "VALUES (?, ?, ?, ?, 'Y')", (ctx.admin_id, fullname, nickname, kelas_id)).lastrowid
    item = siswa_item(ctx.one("SELECT * FROM v_siswa WHERE siswa_id = ?", (siswa_id,)))
    item["totalSiswa"] = str(total_siswa(ctx))
    return ctx.ok(ctx.t("Student saved", "Siswa tersimpan"), [item])


@needs_admin
def save_edit_siswa(ctx):
    siswa = find_siswa(ctx)
    if siswa is None:
        return siswa_not_found(ctx)
    fullname, nickname = ctx.p("siswa_fullname"), ctx.p("siswa_nickname")
    bad = check_names(ctx, fullname, nickname)
    if bad:
        return bad
    kelas_id, bad = chosen_kelas(ctx)
    if bad:
        return bad
    aktif = yn(ctx.p("siswa_aktif"))
    if aktif is None:
        return ctx.failed(ctx.t("Choose Yes or No", "Pilih Ya atau Tidak"))
    if (fullname, nickname, kelas_id, aktif) == (siswa["siswa_fullnama"], siswa["siswa_nicknama"],
                                                 siswa["siswa_kelasid"], siswa["siswa_aktif"]):
        return ctx.failed(ctx.t("Nothing changed", "Tidak ada perubahan"))
    ctx.db.execute("UPDATE siswa SET siswa_fullnama = ?, siswa_nicknama = ?, siswa_kelasid = ?, siswa_aktif = ? "
                   "WHERE siswa_id = ?", (fullname, nickname, kelas_id, aktif, siswa["siswa_id"]))
    item = siswa_item(ctx.one("SELECT * FROM v_siswa WHERE siswa_id = ?", (siswa["siswa_id"],)))
    item["totalSiswa"] = str(total_siswa(ctx))
    return ctx.ok(ctx.t("Student saved", "Siswa tersimpan"), [item])


@needs_admin
def save_delete_siswa(ctx):
    """Deletes the student with its attendance and score rows."""
    siswa = find_siswa(ctx)
    if siswa is None:
        return siswa_not_found(ctx)
    ctx.db.execute("DELETE FROM siswa WHERE siswa_id = ?", (siswa["siswa_id"],))
    return ctx.ok(ctx.t("Student deleted", "Siswa dihapus"),
                  [{"siswaId": pad_id(siswa["siswa_id"]), "totalSiswa": str(total_siswa(ctx))}])


ROUTES = {
    "admin/mobile_siswa/get_datasiswa": get_datasiswa,
    "admin/mobile_siswa/get_menusiswa": get_menusiswa,
    "admin/mobile_siswa/cek_siswaeksis": cek_siswaeksis,
    "admin/mobile_siswa/action": {"saveNewSiswa": save_new_siswa, "saveEditSiswa": save_edit_siswa,
                                  "saveDeleteSiswa": save_delete_siswa},
}
