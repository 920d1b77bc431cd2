"""Stand-in for the customs office's vehicle-document verification backend.

The real backend cannot be had here; this small server does its work in memory,
seeded from data.json beside this file. Python 3 standard library only.

    python3 stubs/server.py [--port 8765] [--app-version 1]

Routes (relative to http://127.0.0.1:PORT/; "bearer" = header Authorization: Bearer <token>):
    GET  api/app-version            latest app version and download address
    POST api/check-user             step=1: registered (1), new number, OTP issued (2), invalid (3)
    POST api/register               step=2: creates the user with the OTP, returns user + token
    POST api/login                  returns user + token
    POST api/forgot-password        step=1 issues an OTP, step=2 sets the new password
    POST api/change-password        bearer
    GET  api/terms                  bearer; the terms as HTML
    POST api/terms                  bearer; term_condition=true accepts them
    POST mobile/verify-document     bearer; looks up a scanned QR value
    POST api/report/create          bearer; multipart, optional file part "attachment"
    POST api/report/list            bearer; own reports, newest first
    GET  api/report/detail/<id>     bearer; own report with its replies
    GET  attachments/<id>/<name>    a report's attachment, no auth
    GET  officer/reset-password     the officers' password-reset web page
    POST officer/reset-password     phone_number + password sets an officer's password
    POST office/reply               the customs office's own reply route (no part of the app,
                                    no auth): report_id + description adds a reply

OTPs would go by SMS; here each one is printed as "OTP for <phone>: <6 digits>". Each QR check
and each new report is printed too, with what the app sent.
"""
import argparse
import json
import mimetypes
import os
import random
import re
import secrets
import threading
from datetime import datetime
from email import policy
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8"))
USERS = {u["phone_number"]: dict(u) for u in DATA["users"]}
TOKENS, OTPS, REPORTS = {}, {}, {}
LOCK = threading.Lock()
TERMS = ("<p>This application lets you check a vehicle's customs documents by scanning its QR code.</p>"
         "<p>You agree to give true information and to use the application only for lawful checks.</p>"
         "<p>Your location is recorded with each check and report to help the customs office.</p>")
RESET_PAGE = ("<!DOCTYPE html><html><head><meta charset='utf-8'><title>Officer password reset</title></head>"
              "<body><h1>Officer password reset</h1>%s<form method='post'>"
              "<p><label>Phone <input name='phone_number'></label></p>"
              "<p><label>New password <input type='password' name='password'></label></p>"
              "<p><button>Reset</button></p></form></body></html>")


def normalize(phone):
    phone = re.sub(r"\s", "", phone or "")
    return phone if phone.startswith("0") else "0" + phone


def now():
    return datetime.now().strftime("%Y-%m-%d %H:%M:%S")


def public(user):
    return {k: user[k] for k in ("first_name", "last_name", "phone_number", "is_officer", "term_condition")}


def client_ok(form):
    return form.get("client_id") == DATA["client_id"] and form.get("client_secret") == DATA["client_secret"]


def issue_otp(phone):
    OTPS[phone] = "%06d" % random.randrange(1000000)
    print("OTP for %s: %s" % (phone, OTPS[phone]), flush=True)


def take_otp(phone, code):
    if code and OTPS.get(phone) == code:
        del OTPS[phone]
        return True
    return False


def signed_in(user):
    token = secrets.token_hex(20)
    TOKENS[token] = user["phone_number"]
    return {"code": 1, "data": {"user": public(user), "token": token}}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.handle_request("GET")

    def do_POST(self):
        self.handle_request("POST")

    def handle_request(self, method):
        path = urlsplit(self.path).path.strip("/")
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        ctype = self.headers.get("Content-Type", "")
        form, files = {}, {}
        if ctype.startswith("multipart/form-data"):
            msg = BytesParser(policy=policy.HTTP).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
            for part in msg.iter_parts():
                name, payload = part.get_param("name", header="content-disposition"), part.get_payload(decode=True)
                if part.get_filename():
                    files[name] = (part.get_filename(), payload)
                else:
                    form[name] = payload.decode("utf-8")
        else:
            form = {k: v[0] for k, v in parse_qs(body.decode("utf-8"), keep_blank_values=True).items()}
        if "phone_number" in form:
            form["phone_number"] = normalize(form["phone_number"])
        with LOCK:
            self.route(method, path, form, files)

    def send(self, status, payload, ctype="application/json; charset=utf-8"):
        if not isinstance(payload, bytes):
            payload = (payload if isinstance(payload, str) else json.dumps(payload, ensure_ascii=False)).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def user(self):
        auth = self.headers.get("Authorization", "")
        return USERS.get(TOKENS.get(auth[7:])) if auth.startswith("Bearer ") else None

    def route(self, method, path, form, files):
        phone = form.get("phone_number", "")
        base = "http://%s:%d/" % self.server.server_address[:2]
        if (method, path) == ("GET", "api/app-version"):
            return self.send(200, {"code": 1, "data": {"android_app_version": APP_VERSION,
                                                       "android_url": DATA["android_url"]}})
        if (method, path) == ("POST", "api/check-user"):
            if not client_ok(form):
                return self.send(200, {"code": 0, "message": "invalid client"})
            if phone in USERS:
                return self.send(200, {"code": 1, "data": {"status": 1, "is_officer": USERS[phone]["is_officer"]}})
            if not re.fullmatch(r"0\d{8,9}", phone):
                return self.send(200, {"code": 1, "data": {"status": 3}})
            issue_otp(phone)
            return self.send(200, {"code": 1, "data": {"status": 2}})
        if (method, path) == ("POST", "api/register"):
            if not client_ok(form) or phone in USERS or not take_otp(phone, form.get("otp_code")):
                return self.send(200, {"code": 0, "message": "registration refused"})
            USERS[phone] = {"phone_number": phone, "password": form.get("password", ""), "is_officer": "0",
                            "first_name": form.get("first_name", ""), "last_name": form.get("last_name", ""),
                            "term_condition": False}
            return self.send(200, signed_in(USERS[phone]))
        if (method, path) == ("POST", "api/login"):
            user = USERS.get(phone)
            if not client_ok(form) or not user or user["password"] != form.get("password"):
                return self.send(200, {"code": 0, "message": "wrong phone number or password"})
            return self.send(200, signed_in(user))
        if (method, path) == ("POST", "api/forgot-password"):
            if phone not in USERS:
                return self.send(200, {"code": 0, "message": "unknown phone number"})
            if form.get("step") == "1":
                issue_otp(phone)
                return self.send(200, {"code": 1})
            if form.get("step") == "2" and take_otp(phone, form.get("otp_code")):
                USERS[phone]["password"] = form.get("password", "")
                return self.send(200, {"code": 1})
            return self.send(200, {"code": 0, "message": "wrong OTP"})
        if path == "officer/reset-password":
            note = ""
            if method == "POST":
                officer = USERS.get(phone)
                if officer and officer["is_officer"] == "1" and form.get("password"):
                    officer["password"], note = form["password"], "<p>Password changed.</p>"
                else:
                    note = "<p>No officer with that phone number.</p>"
            return self.send(200, RESET_PAGE % note, "text/html; charset=utf-8")
        if (method, path) == ("POST", "office/reply"):
            report = REPORTS.get(form.get("report_id", "").strip())
            if not report:
                return self.send(404, {"code": 0, "message": "unknown report"})
            report["replies"].append({"description": form.get("description", ""), "created_at": now()})
            return self.send(200, {"code": 1})
        if method == "GET" and path.startswith("attachments/"):
            _, report_id, name = (path.split("/", 2) + [""])[:3]
            report = REPORTS.get(report_id)
            if not report or not report["attachment"] or report["attachment"][0] != unquote(name):
                return self.send(404, {"code": 0, "message": "not found"})
            name, content = report["attachment"]
            return self.send(200, content, mimetypes.guess_type(name)[0] or "application/octet-stream")
        user = self.user()
        if not user:
            known = path in ("api/change-password", "api/terms", "mobile/verify-document", "api/report/create",
                             "api/report/list") or path.startswith("api/report/detail/")
            return self.send(401 if known else 404, {"code": 0, "message": "unauthorized" if known else "not found"})
        if (method, path) == ("POST", "api/change-password"):
            if user["password"] != form.get("old_password"):
                return self.send(200, {"code": 0, "message": "old password does not match"})
            user["password"] = form.get("new_password", "")
            return self.send(200, {"code": 1})
        if (method, path) == ("GET", "api/terms"):
            return self.send(200, TERMS, "text/html; charset=utf-8")
        if (method, path) == ("POST", "api/terms"):
            if form.get("term_condition") != "true":
                return self.send(200, {"code": 0, "message": "terms not accepted"})
            user["term_condition"] = True
            return self.send(200, {"code": 1, "data": {"user": public(user)}})
        if (method, path) == ("POST", "mobile/verify-document"):
            value = form.get("value", "")
            print("verify-document value=%s lat=%s lng=%s" % (value, form.get("lat"), form.get("lng")), flush=True)
            document = DATA["vehicles"].get(value)
            return self.send(200, {"status": True, "type": "VD", "data": document} if document else {"status": False})
        if (method, path) == ("POST", "api/report/create"):
            if not form.get("description"):
                return self.send(200, {"code": 0, "message": "description is required"})
            report_id = len(REPORTS) + 1
            attachment = files.get("attachment")
            print("report-create id=%d lat=%s lng=%s qrcode=%s attachment=%s" % (report_id, form.get("lat"), form.get(
                "lng"), form.get("qrcode"), attachment[0] if attachment else ""), flush=True)
            REPORTS[str(report_id)] = {
                "id": report_id, "owner": user["phone_number"], "description": form["description"],
                "created_at": now(), "attachment": attachment, "replies": [],
                "attachment_url": "%sattachments/%d/%s" % (base, report_id, attachment[0]) if attachment else ""}
            return self.send(200, {"code": 1, "data": {"id": report_id, "message_en": "Your report has been sent.",
                                                       "message_km": "របាយការណ៍របស់អ្នកត្រូវបានផ្ញើហើយ។"}})
        if (method, path) == ("POST", "api/report/list"):
            try:
                limit = int(form.get("number_per_page", ""))
            except ValueError:
                limit = 10
            own = sorted((r for r in REPORTS.values() if r["owner"] == user["phone_number"]),
                         key=lambda r: r["id"], reverse=True)[:max(limit, 0)]
            return self.send(200, {"code": 1, "data": {"data": [
                {k: r[k] for k in ("id", "description", "created_at", "attachment_url")}
                | {"reply_count": len(r["replies"])} for r in own]}})
        if method == "GET" and path.startswith("api/report/detail/"):
            report = REPORTS.get(path.rsplit("/", 1)[1])
            if not report or report["owner"] != user["phone_number"]:
                return self.send(404, {"code": 0, "message": "not found"})
            return self.send(200, {"code": 1, "replies": report["replies"],
                                   "data": {k: report[k] for k in ("id", "description", "created_at", "attachment_url")}})
        return self.send(404, {"code": 0, "message": "not found"})


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--app-version", default="1")
    args = parser.parse_args()
    APP_VERSION = args.app_version
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("listening on http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    server.serve_forever()
