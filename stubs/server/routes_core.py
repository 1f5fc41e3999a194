"""Stand-in server, routes of core: app version, login / token check / logout, home dashboard and
settings (incl. syncData, the full copy of an admin's data into the app's SQLite)."""
import secrets

from common import needs_admin, now, plain_id, yn, month_name


def get_appversion(ctx):
    return ctx.ok("ok", {"versionName": ctx.setting("versionName", "1.6"),
                         "urlDownload": ctx.setting("urlDownload", ""),
                         "appMaintenance": ctx.setting("appMaintenance", "N")})


def login_account(ctx):
    google_id = ctx.p("admin_googleid").strip()
    if not google_id:
        return ctx.failed(ctx.t("Google account not found", "Akun Google tidak ditemukan"))
    email, dispname = ctx.p("admin_googleemail").strip(), ctx.p("admin_googledispname").strip()
    admin = ctx.one("SELECT * FROM admin WHERE admin_googleid = ?", (google_id,))
    if admin is None:
        ctx.db.execute("INSERT INTO admin(admin_idcode, admin_googleid, admin_googleemail, admin_googledispname, "
                       "admin_appversion, admin_language, admin_country, admin_created, admin_lastlogin) "
                       "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                       (secrets.token_hex(8), google_id, email, dispname, ctx.p("admin_appversion"),
                        ctx.p("admin_language").strip() or "en", ctx.p("admin_country").strip() or "US",
                        now(), now()))
    else:
        # A login starts on a phone whose local copy is unknown, so the app works from the server
        # until the next syncData. The language stays the one chosen in Settings.
        ctx.db.execute("UPDATE admin SET admin_googleemail = ?, admin_googledispname = ?, admin_appversion = ?, "
                       "admin_syncdata = 'N', admin_lastlogin = ? WHERE admin_id = ?",
                       (email, dispname, ctx.p("admin_appversion"), now(), admin["admin_id"]))
    admin = ctx.one("SELECT * FROM admin WHERE admin_googleid = ?", (google_id,))
    token = secrets.token_hex(20)
    ctx.db.execute("INSERT INTO tokens(token, admin_id, token_created) VALUES (?, ?, ?)",
                   (token, admin["admin_id"], now()))
    return ctx.ok(ctx.t("Login success", "Berhasil masuk"),
                  [{"aksi": "loginAccount", "admin_token": token, "admin_idcode": admin["admin_idcode"],
                    "admin_syncdata": admin["admin_syncdata"], "admin_language": admin["admin_language"],
                    "admin_country": admin["admin_country"]}])


def cek_token(ctx):
    a = ctx.admin
    if a is None:
        return ctx.ok(ctx.t("Session has ended", "Sesi telah berakhir"),
                      [{"token_exp": "Y", "admin_idcode": "", "admin_syncdata": "N",
                        "admin_language": "", "admin_country": ""}])
    return ctx.ok(ctx.t("Session is active", "Sesi aktif"),
                  [{"token_exp": "N", "admin_idcode": a["admin_idcode"], "admin_syncdata": a["admin_syncdata"],
                    "admin_language": a["admin_language"], "admin_country": a["admin_country"]}])


def logout_account(ctx):
    ctx.db.execute("UPDATE tokens SET token_active = 'N', token_ended = ? WHERE token = ? AND token_active = 'Y'",
                   (now(), ctx.token))
    return ctx.ok(ctx.t("Logout success", "Berhasil keluar"), [{"aksi": "logoutAccount"}])


def display_name(a):
    return a["admin_yourname"] or a["admin_googledispname"]


@needs_admin
def get_datahome(ctx):
    a = ctx.admin
    month, year = ctx.p("month_select").strip(), ctx.p("year_select").strip()
    if not (month.isdigit() and 1 <= int(month) <= 12 and year.isdigit() and len(year) == 4):
        return ctx.failed(ctx.t("Invalid month", "Bulan tidak valid"))
    totals = dict(ctx.db.execute(
        "SELECT UPPER(a.absen_status), COUNT(*) FROM absen a JOIN hadir h ON h.hadir_id = a.hadir_id "
        "WHERE a.admin_id = ? AND h.hadir_tanggal LIKE ? GROUP BY UPPER(a.absen_status)",
        (a["admin_id"], "%s-%02d-%%" % (year, int(month)))).fetchall())
    return ctx.ok("", {
        "displayName": display_name(a),
        "totalHadirMonth": str(totals.get("H", 0)), "totalAlfaMonth": str(totals.get("A", 0)),
        "totalIzinMonth": str(totals.get("I", 0)), "totalSakitMonth": str(totals.get("S", 0)),
        "monthName": month_name(int(month), ctx.lang), "yearName": year,
        "showAds": a["show_ads"], "showAdsIntersitial": a["show_ads_inter"],
        "callFullnama": a["admin_callfullname"], "scoreNumberonly": a["admin_scorenumber"],
        "limitKelas": str(a["limit_kelas"]), "maxLengthKelasNama": str(a["maxlen_kelasnama"]),
        "limitPelajaran": str(a["limit_pelajaran"]), "maxLengthPelajaranNama": str(a["maxlen_pelajarannama"]),
        "limitSiswa": str(a["limit_siswa"]), "maxLengthSiswaFullnama": str(a["maxlen_siswafullnama"]),
        "maxLengthSiswaNicknama": str(a["maxlen_siswanicknama"]),
        "maxLengthHadirInfo": str(a["maxlen_hadirinfo"]), "maxLengthNilaiTask": str(a["maxlen_nilaitask"]),
        "adsInterHome": a["ads_inter_home"], "adsInterSync": a["ads_inter_sync"],
        "adsInterReport": a["ads_inter_report"], "adsInterImport": a["ads_inter_import"]})


@needs_admin
def get_setting(ctx):
    a = ctx.admin
    return ctx.ok("", {"yourName": display_name(a), "schoolName": a["admin_schoolname"],
                       "callFullname": a["admin_callfullname"], "scoreNumber": a["admin_scorenumber"],
                       "everSyncdata": a["admin_eversync"], "lastSyncdata": a["admin_lastsync"],
                       "maxLengthYourname": a["maxlen_yourname"], "maxLengthSchoolname": a["maxlen_schoolname"]})


@needs_admin
def save_field(ctx):
    field, value = ctx.p("setting_field"), ctx.p("setting_isifield").strip()
    columns = {"yourname": ("admin_yourname", "maxlen_yourname"),
               "schoolname": ("admin_schoolname", "maxlen_schoolname")}
    if field not in columns:
        return ctx.failed(ctx.t("Unknown field", "Isian tidak dikenal"))
    column, maxlen = columns[field]
    if not value:
        return ctx.failed(ctx.t("This field cannot be empty", "Isian tidak boleh kosong"))
    if len(value) > ctx.admin[maxlen]:
        return ctx.failed(ctx.t("Text is too long (max %d)", "Teks terlalu panjang (maks %d)") % ctx.admin[maxlen])
    ctx.db.execute("UPDATE admin SET %s = ? WHERE admin_id = ?" % column, (value, ctx.admin_id))
    return ctx.ok(ctx.t("Saved", "Tersimpan"), [{"aksi": "saveField", "setting_field": field,
                                                "setting_isifield": value}])


@needs_admin
def change_language(ctx):
    lang, region = ctx.p("setting_newlanguage").strip(), ctx.p("setting_newregion").strip()
    if not lang:
        return ctx.failed(ctx.t("Choose a language", "Pilih bahasa"))
    ctx.db.execute("UPDATE admin SET admin_language = ?, admin_country = ? WHERE admin_id = ?",
                   (lang, region, ctx.admin_id))
    ctx.params["admin_language"] = lang  # the answer is given in the new language
    return ctx.ok(ctx.t("Language changed", "Bahasa diubah"),
                  [{"aksi": "changeLanguage", "admin_language": lang, "admin_country": region}])


def change_yesno(column, aksi):
    @needs_admin
    def handler(ctx):
        value = yn(ctx.p("value_yesno"))
        if value is None:
            return ctx.failed(ctx.t("Choose Yes or No", "Pilih Ya atau Tidak"))
        ctx.db.execute("UPDATE admin SET %s = ? WHERE admin_id = ?" % column, (value, ctx.admin_id))
        return ctx.ok(ctx.t("Saved", "Tersimpan"), [{"aksi": aksi, "value_yesno": value}])
    return handler


@needs_admin
def sync_data(ctx):
    aid = (ctx.admin_id,)
    data = {
        "dataKelas": [{"kelasId": plain_id(r["kelas_id"]), "kelasNama": r["kelas_nama"],
                       "kelasAktif": r["kelas_aktif"], "totalSiswa": str(r["total_siswa"])}
                      for r in ctx.rows("SELECT * FROM v_kelas WHERE admin_id = ? ORDER BY kelas_id", aid)],
        "dataPelajaran": [{"courseId": plain_id(r["course_id"]), "courseNama": r["course_name"],
                           "courseAktif": r["course_aktif"]}
                          for r in ctx.rows("SELECT * FROM course WHERE admin_id = ? ORDER BY course_id", aid)],
        "dataSiswa": [{"siswaId": plain_id(r["siswa_id"]), "siswaFullNama": r["siswa_fullnama"],
                       "siswaNickNama": r["siswa_nicknama"], "siswaAktif": r["siswa_aktif"],
                       "siswaKelasId": plain_id(r["siswa_kelasid"]), "siswaKelasNama": r["siswa_kelasnama"]}
                      for r in ctx.rows("SELECT * FROM v_siswa WHERE admin_id = ? ORDER BY siswa_id", aid)],
        "dataHadir": [{"hadirId": plain_id(r["hadir_id"]), "hadirTanggal": r["hadir_tanggal"],
                       "hadirJammulai": r["hadir_jammulai"], "hadirJamselesai": r["hadir_jamselesai"],
                       "kelasId": plain_id(r["kelas_id"]), "kelasNama": r["kelas_nama"],
                       "pelajaranId": plain_id(r["pelajaran_id"]), "pelajaranNama": r["pelajaran_nama"],
                       "hadirInformasi": r["hadir_informasi"]}
                      for r in ctx.rows("SELECT * FROM v_hadir WHERE admin_id = ? ORDER BY hadir_id", aid)],
        "dataAbsen": [{"absenId": plain_id(r["absen_id"]), "hadirId": plain_id(r["hadir_id"]),
                       "siswaId": plain_id(r["siswa_id"]), "siswaFullnama": r["siswa_fullname"],
                       "siswaNicknama": r["siswa_nickname"], "absenStatus": r["absen_status"],
                       "absenStatusinfo": r["absen_statusinfo"], "absenSudahpanggil": r["absen_sudahpanggil"],
                       "absenTanggal": r["absen_tanggal"]}
                      for r in ctx.rows("SELECT * FROM v_absen WHERE admin_id = ? ORDER BY absen_id", aid)],
        "dataNilai": [{"nilaiId": plain_id(r["nilai_id"]), "nilaiTanggal": r["nilai_tanggal"],
                       "kelasId": plain_id(r["kelas_id"]), "kelasNama": r["kelas_nama"],
                       "pelajaranId": plain_id(r["pelajaran_id"]), "pelajaranNama": r["pelajaran_nama"] or "-",
                       "nilaiTugasinfo": r["nilai_tugasinfo"]}
                      for r in ctx.rows("SELECT * FROM v_nilai WHERE admin_id = ? ORDER BY nilai_id", aid)],
        "dataNiswa": [{"niswaId": plain_id(r["niswa_id"]), "nilaiId": plain_id(r["nilai_id"]),
                       "siswaId": plain_id(r["siswa_id"]), "siswaFullnama": r["siswa_fullname"],
                       "siswaNicknama": r["siswa_nickname"], "niswaNilai": r["niswa_nilai"],
                       "niswaTanggal": r["niswa_tanggal"]}
                      for r in ctx.rows("SELECT * FROM v_nilaisiswa WHERE admin_id = ? ORDER BY niswa_id", aid)],
    }
    data["lastSyncdata"] = now("%Y-%m-%d %H:%M")
    ctx.db.execute("UPDATE admin SET admin_syncdata = 'Y', admin_eversync = 'Y', admin_lastsync = ? "
                   "WHERE admin_id = ?", (data["lastSyncdata"], ctx.admin_id))
    return ctx.ok(ctx.t("Data synced to this phone", "Data telah disinkronkan ke ponsel ini"), data)


ROUTES = {
    "admin/mobile_json/get_appversion": get_appversion,
    "admin/mobile/action": {"loginAccount": login_account, "cekToken": cek_token,
                            "logoutAccount": logout_account},
    "admin/mobile_home/get_datahome": get_datahome,
    "admin/mobile_setting/get_data": get_setting,
    "admin/mobile_setting/action": {"saveField": save_field, "changeLanguage": change_language,
                                    "changeCallfullname": change_yesno("admin_callfullname", "changeCallfullname"),
                                    "changeScorenumber": change_yesno("admin_scorenumber", "changeScorenumber"),
                                    "syncData": sync_data, "logoutAccount": logout_account},
}
