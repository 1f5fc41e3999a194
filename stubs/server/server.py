"""Stand-in for the app's own HTTP server (the app POSTs form fields to <base>admin/<controller>/<method>
with header Token and reads {status, statusInfo, dataInfo}). Python 3 standard library with SQLite.

  python3 stubs/server/server.py --port 8700 --db PATH [--version-name 1.6] [--url-download URL]
                                 [--maintenance N|Y]

Listens on 127.0.0.1. Handlers come from every stubs/server/routes_*.py: ROUTES maps a path either to
handler(ctx) or to {aksi: handler(ctx)}; GET_ROUTES maps a path prefix to handler(ctx, rest) that
returns (http_code, content_type, bytes). See common.Ctx for what a handler gets."""
import argparse
import glob
import importlib
import json
import mimetypes
import os
import sys
import threading
import traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
sys.dont_write_bytecode = True  # no __pycache__ in the repository
import common  # noqa: E402

ROUTES = {}
GET_ROUTES = {}
LOCK = threading.Lock()  # one request at a time: writes and limit checks never interleave
mimetypes.add_type("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx")
mimetypes.add_type("application/vnd.ms-excel", ".xls")


def serve_file(ctx, rest):
    """GET /files/<name>: a file from the folder 'files' next to the database."""
    root = os.path.realpath(ctx.files_dir)
    path = os.path.realpath(os.path.join(root, rest))
    if not path.startswith(root + os.sep) or not os.path.isfile(path):
        return 404, "text/plain; charset=utf-8", b"not found"
    with open(path, "rb") as f:
        return 200, mimetypes.guess_type(path)[0] or "application/octet-stream", f.read()


def load_routes():
    """Merge ROUTES / GET_ROUTES of every routes_*.py; the same path (or aksi) twice is an error."""
    get_routes = {}
    for path in sorted(glob.glob(os.path.join(HERE, "routes_*.py"))):
        mod = importlib.import_module(os.path.basename(path)[:-3])
        for route, handler in getattr(mod, "ROUTES", {}).items():
            if isinstance(handler, dict):
                table = ROUTES.setdefault(route, {})
                if not isinstance(table, dict) or set(table) & set(handler):
                    raise SystemExit("%s: %s defined twice" % (mod.__name__, route))
                table.update(handler)
            elif route in ROUTES:
                raise SystemExit("%s: %s defined twice" % (mod.__name__, route))
            else:
                ROUTES[route] = handler
        for prefix, handler in getattr(mod, "GET_ROUTES", {}).items():
            if prefix in get_routes:
                raise SystemExit("%s: GET %s defined twice" % (mod.__name__, prefix))
            get_routes[prefix] = handler
    GET_ROUTES["files/"] = serve_file
    GET_ROUTES.update(get_routes)  # a routes file may replace files/


class Handler(BaseHTTPRequestHandler):
    def _ctx(self, db, params):
        token = self.headers.get("Token", "") or ""
        admin = db.execute("SELECT a.* FROM tokens t JOIN admin a ON a.admin_id = t.admin_id "
                           "WHERE t.token = ? AND t.token_active = 'Y'", (token,)).fetchone() if token else None
        base = "http://%s/" % self.headers.get("Host", "127.0.0.1:%d" % self.server.server_port)
        return common.Ctx(db, params, token, admin, base, self.server.files_dir)

    def _send(self, code, ctype, body):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
        params = {k: v[0] for k, v in parse_qs(raw, keep_blank_values=True).items()}
        route = urlsplit(self.path).path.lstrip("/")
        with LOCK:
            db = common.connect(self.server.db_path)
            try:
                ctx = self._ctx(db, params)
                handler = ROUTES.get(route)
                if isinstance(handler, dict):
                    handler = handler.get(params.get("aksi", ""))
                if handler is None:
                    sys.stderr.write("no handler: %s aksi=%s\n" % (route, params.get("aksi")))
                    reply = ctx.failed("Unknown request: %s %s" % (route, params.get("aksi", "")))
                else:
                    reply = handler(ctx)
                db.commit()
            except Exception as e:  # the app only understands HTTP 200 + status "failed"
                db.rollback()
                traceback.print_exc()
                reply = {"status": "failed", "statusInfo": "Server error: %s" % e, "dataInfo": None}
            finally:
                db.close()
        self._send(200, "application/json; charset=utf-8", json.dumps(reply, ensure_ascii=False).encode("utf-8"))

    def do_GET(self):
        route = unquote(urlsplit(self.path).path.lstrip("/"))
        prefix = next((p for p in sorted(GET_ROUTES, key=len, reverse=True) if route.startswith(p)), None)
        if prefix is None:
            return self._send(404, "text/plain; charset=utf-8", b"not found")
        with LOCK:
            db = common.connect(self.server.db_path)
            try:
                code, ctype, body = GET_ROUTES[prefix](self._ctx(db, {}), route[len(prefix):])
                db.commit()
            except Exception:
                db.rollback()
                traceback.print_exc()
                code, ctype, body = 500, "text/plain; charset=utf-8", b"server error"
            finally:
                db.close()
        self._send(code, ctype, body)


def init_db(path, args):
    db = common.connect(path)
    with open(os.path.join(HERE, "schema.sql"), encoding="utf-8") as f:
        db.executescript(f.read())
    for key, value, default in (("versionName", args.version_name, "1.6"),
                                ("urlDownload", args.url_download,
                                 "https://play.google.com/store/apps/details?id=com.syvifen.catatabsen"),
                                ("appMaintenance", args.maintenance, "N")):
        if value is not None:
            db.execute("INSERT OR REPLACE INTO settings(key, value) VALUES (?, ?)", (key, value))
        else:
            db.execute("INSERT OR IGNORE INTO settings(key, value) VALUES (?, ?)", (key, default))
    db.commit()
    db.close()


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=8700)
    ap.add_argument("--db", required=True)
    ap.add_argument("--version-name", help="versionName answered by get_appversion (digits and dots)")
    ap.add_argument("--url-download", help="urlDownload answered by get_appversion")
    ap.add_argument("--maintenance", choices=["N", "Y"], help="appMaintenance answered by get_appversion")
    args = ap.parse_args()
    db_path = os.path.abspath(args.db)
    init_db(db_path, args)
    load_routes()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    server.db_path = db_path
    server.files_dir = os.path.join(os.path.dirname(db_path), "files")
    os.makedirs(server.files_dir, exist_ok=True)
    print("listening on http://127.0.0.1:%d/ db=%s" % (server.server_port, db_path), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
