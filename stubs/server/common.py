"""Shared part of the stand-in for the app's own server (stubs/server): the request context every
handler gets, the reply shape, and helpers for ids, dates, languages and name order.
Python 3 standard library only."""
import datetime
import functools
import re
import sqlite3

NONE_ID = "00000000000"
MONTHS_EN = ["January", "February", "March", "April", "May", "June", "July", "August",
             "September", "October", "November", "December"]
MONTHS_IN = ["Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus",
             "September", "Oktober", "November", "Desember"]


def connect(path):
    db = sqlite3.connect(path, timeout=30)
    db.row_factory = sqlite3.Row
    db.execute("PRAGMA foreign_keys = ON")
    return db


def parse_id(value):
    """'00000000003' or '3' -> 3; '', '0', '00000000000', None or anything not digits -> None."""
    s = (value or "").strip()
    return (int(s) or None) if re.fullmatch(r"[0-9]+", s) else None


def pad_id(n):
    """3 -> '00000000003'; None -> '00000000000'."""
    return "%011d" % (n or 0)


def plain_id(n):
    """3 -> '3'; None -> '0'."""
    return str(n or 0)


def yn(value):
    """'y'/'Y' -> 'Y', 'n'/'N' -> 'N', anything else -> None."""
    v = (value or "").strip().upper()
    return v if v in ("Y", "N") else None


def now(fmt="%Y-%m-%d %H:%M:%S"):
    return datetime.datetime.now().strftime(fmt)


def ui_to_db(s):
    """'05/03/2024' -> '2024-03-05'; None when not a date in dd/MM/yyyy."""
    try:
        return datetime.datetime.strptime((s or "").strip(), "%d/%m/%Y").strftime("%Y-%m-%d")
    except ValueError:
        return None


def db_to_ui(s):
    """'2024-03-05' -> '05/03/2024' (what the screens show and send back)."""
    return datetime.datetime.strptime(s, "%Y-%m-%d").strftime("%d/%m/%Y")


def is_indonesian(lang):
    return (lang or "").strip().lower() in ("in", "id")


def month_name(month, lang):
    return (MONTHS_IN if is_indonesian(lang) else MONTHS_EN)[month - 1]


def natural_order(col):
    """The app's own name order: '0' first, then a numeric prefix by number, then text."""
    return "(%s = '0') DESC, (%s+0 > 0) DESC, %s+0 ASC, %s ASC" % (col, col, col, col)


def needs_admin(fn):
    """Handler decorator: answers "failed" (dataInfo null) when the Token names no logged-in admin."""
    @functools.wraps(fn)
    def wrapper(ctx, *args):
        return ctx.no_admin() if ctx.admin is None else fn(ctx, *args)
    return wrapper


class Ctx:
    """What a handler gets: db (sqlite3, committed after the handler returns), params (form fields,
    str), token, admin (sqlite3.Row of table admin, or None), base_url ('http://host:port/'),
    files_dir (folder served by GET /files/<name>)."""

    def __init__(self, db, params, token, admin, base_url, files_dir):
        self.db, self.params, self.token, self.admin = db, params, token, admin
        self.base_url, self.files_dir = base_url, files_dir

    @property
    def admin_id(self):
        return self.admin["admin_id"] if self.admin is not None else None

    @property
    def lang(self):
        """admin_language of the request, else the admin's stored language, else 'en'."""
        return self.p("admin_language") or (self.admin["admin_language"] if self.admin else "") or "en"

    def p(self, name, default=""):
        return self.params.get(name, default)

    def id(self, name):
        return parse_id(self.p(name))

    def t(self, en, indonesian):
        """A user-facing text in the request's language."""
        return indonesian if is_indonesian(self.lang) else en

    def ok(self, status_info="", data_info=None):
        return {"status": "success", "statusInfo": status_info, "dataInfo": data_info}

    def failed(self, status_info, data_info=None):
        return {"status": "failed", "statusInfo": status_info, "dataInfo": data_info}

    def no_admin(self):
        return self.failed(self.t("Your session has ended, please sign in again",
                                  "Sesi Anda telah berakhir, silakan masuk kembali"))

    def rows(self, sql, args=()):
        return [dict(r) for r in self.db.execute(sql, args).fetchall()]

    def one(self, sql, args=()):
        r = self.db.execute(sql, args).fetchone()
        return dict(r) if r is not None else None

    def scalar(self, sql, args=()):
        r = self.db.execute(sql, args).fetchone()
        return r[0] if r is not None else None

    def setting(self, key, default=None):
        v = self.scalar("SELECT value FROM settings WHERE key = ?", (key,))
        return default if v is None else v

    def set_setting(self, key, value):
        self.db.execute("INSERT OR REPLACE INTO settings(key, value) VALUES (?, ?)", (key, str(value)))
