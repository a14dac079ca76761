#!/usr/bin/env python3
"""Stand-in for the Ventari event-management server, the outside system that VentariRestClient
(de.u2d.vos.server.ventari.api.rest) calls under rest.v2/.

    python3 stubs/ventari/server.py PORT

then enter http://localhost:PORT/ as the URL of a system on the system page. Python 3 standard
library only. Everything lives in memory, seeded from data.json beside this file (events with
their field groups, participant status and mail merges, participants, uploads and users), and
is lost on exit.

Every answer is the envelope the response classes read: {"status": 200|201, "data": {...}}, or
{"status": 4xx, "error": {"code": 4xx, "message": "..."}}. API errors travel with HTTP 200, so
that the client sees the status and error of the body (it turns HTTP errors into a bare 500).

Authorization is "Basic user:password" of a seeded user, or "Bearer <accessToken>" issued by
POST rest.v2/token (30 minutes); "Bearer <refreshToken>" at rest.v2/token gets a new pair.
The access token is a JWT with the claims userId, user and exp ("MMM, dd yyyy HH:mm:ss", local
time, as VentariAccessToken reads it). token/health needs no authorization.
"""
import base64
import hashlib
import hmac
import io
import json
import math
import os
import re
import secrets
import sys
import threading
import time
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

TOKEN_LIFETIME = 1800
REFRESH_LIFETIME = 12 * 3600
SECRET = secrets.token_bytes(32)
MIME_TYPES = {"png": "image/png", "jpg": "image/jpeg", "jpeg": "image/jpeg", "gif": "image/gif",
              "pdf": "application/pdf"}


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status
        self.message = message


def to_int(value, what):
    try:
        return int(value)
    except (TypeError, ValueError):
        raise ApiError(400, "invalid %s '%s'" % (what, value))


def translations(names):
    return [{"iso2": iso2, "value": value} for iso2, value in names.items()]


def b64url(raw):
    return base64.urlsafe_b64encode(raw).rstrip(b"=").decode()


def wildcard_match(pattern, value):
    """'*' stands for any text; the rest compares ignoring case."""
    regex = ".*".join(re.escape(part) for part in pattern.split("*"))
    return re.fullmatch(regex, value, re.IGNORECASE | re.DOTALL) is not None


def pdf_document(pages):
    """A minimal PDF, one A4 page of Helvetica text lines per entry of pages."""
    def esc(line):
        return line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")

    objects = [b"<< /Type /Catalog /Pages 2 0 R >>", None,
               b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"]
    kids = []
    for lines in pages:
        ops = ["BT", "/F1 12 Tf", "16 TL", "56 800 Td"] + ["(%s) '" % esc(l) for l in lines] + ["ET"]
        stream = "\n".join(ops).encode("cp1252", "replace")
        objects.append(b"<< /Length %d >>\nstream\n%s\nendstream" % (len(stream), stream))
        objects.append(b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] "
                       b"/Resources << /Font << /F1 3 0 R >> >> /Contents %d 0 R >>" % len(objects))
        kids.append("%d 0 R" % len(objects))
    objects[1] = ("<< /Type /Pages /Kids [%s] /Count %d >>" % (" ".join(kids), len(kids))).encode()

    out = bytearray(b"%PDF-1.4\n%\xe2\xe3\xcf\xd3\n")
    offsets = []
    for number, body in enumerate(objects, 1):
        offsets.append(len(out))
        out += b"%d 0 obj\n%s\nendobj\n" % (number, body)
    xref = len(out)
    out += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)
    out += b"".join(b"%010d 00000 n \n" % o for o in offsets)
    out += b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objects) + 1, xref)
    return bytes(out)


class Store:

    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            data = json.load(f)
        self.users = data["users"]
        self.languages = data["languages"]
        self.events = {e["id"]: e for e in data["events"]}
        self.participants = {p["id"]: p for p in data["participants"]}
        self.uploads = {(u["participantId"], u["fieldId"]): u for u in data["uploads"]}
        self.next_id = max(self.participants, default=0) + 1
        self.access_tokens = {}
        self.refresh_tokens = {}
        self.lock = threading.Lock()

    # ---------------- authorization ----------------

    def authorize(self, header):
        if header.startswith("Basic "):
            try:
                user, _, password = base64.b64decode(header[6:]).decode("utf-8").partition(":")
            except ValueError:
                raise ApiError(401, "invalid basic authorization")
            for u in self.users:
                if u["user"] == user and hmac.compare_digest(u["password"], password):
                    return u
            raise ApiError(401, "wrong user or password")
        if header.startswith("Bearer "):
            entry = self.access_tokens.get(header[7:])
            if entry and entry[1] > time.time():
                return entry[0]
            raise ApiError(401, "invalid or expired access token")
        raise ApiError(401, "authorization required")

    def issue_token(self, header):
        if header.startswith("Bearer "):
            entry = self.refresh_tokens.get(header[7:])
            if not entry or entry[1] < time.time():
                raise ApiError(401, "invalid or expired refresh token")
            user = entry[0]
        elif header.startswith("Basic "):
            user = self.authorize(header)
        else:
            raise ApiError(401, "authorization required")
        now = int(time.time())
        claims = {"userId": user["id"], "user": user["user"], "iat": now,
                  "exp": time.strftime("%b, %d %Y %H:%M:%S", time.localtime(now + TOKEN_LIFETIME))}
        signing_input = b64url(b'{"alg":"HS256","typ":"JWT"}') + "." + b64url(json.dumps(claims).encode())
        signature = b64url(hmac.new(SECRET, signing_input.encode(), hashlib.sha256).digest())
        access, refresh = signing_input + "." + signature, secrets.token_urlsafe(32)
        self.access_tokens[access] = (user, now + TOKEN_LIFETIME)
        self.refresh_tokens[refresh] = (user, now + REFRESH_LIFETIME)
        return {"accessToken": access, "refreshToken": refresh}

    # ---------------- events and fields ----------------

    def event(self, event_id):
        event = self.events.get(to_int(event_id, "event id"))
        if event is None:
            raise ApiError(404, "event %s not found" % event_id)
        return event

    @staticmethod
    def fields(event):
        return [f for g in event["groups"] for f in g["fields"]]

    def field(self, event, token):
        return next((f for f in self.fields(event) if f["token"].lower() == token.lower()), None)

    def groups_json(self, event):
        return {"groups": [{
            "id": g["id"], "rowNum": g["rowNum"], "translations": translations(g["name"]),
            "fields": [{
                "id": f["id"], "token": f["token"], "type": f["type"], "length": f["length"],
                "required": f["required"], "regex": f["regex"], "translations": translations(f["name"]),
                "elements": [{"id": e["id"], "translations": translations(e["name"])}
                             for e in f.get("elements", [])]
            } for f in g["fields"]]
        } for g in event["groups"]]}

    def status_json(self, event):
        return {"status": [{"id": s["id"], "translations": translations(s["name"])} for s in event["status"]]}

    # ---------------- participants ----------------

    def participant_json(self, p):
        event = self.events[p["eventId"]]
        return {"id": p["id"], "status": p["status"], "eventId": p["eventId"],
                "fields": [{"token": f["token"], "value": p["fields"][f["token"]]}
                           for f in self.fields(event) if f["token"] in p["fields"]]}

    def value(self, p, token):
        special = {"id": p["id"], "status": p["status"], "barcode": "%d%04d" % (p["eventId"], p["id"])}
        if token.lower() in special:
            return str(special[token.lower()])
        field = self.field(self.events[p["eventId"]], token)
        if field is None:
            raise ApiError(400, "unknown field '%s'" % token)
        return p["fields"].get(field["token"], "")

    def search(self, q):
        event = self.event(q.get("event"))
        found = [p for p in self.participants.values() if p["eventId"] == event["id"]]
        if q.get("filterStatus"):
            found = [p for p in found if str(p["status"]) in q["filterStatus"].split(",")]
        if q.get("filterId"):
            found = [p for p in found if str(p["id"]) == q["filterId"].strip()]
        if q.get("filterFields"):
            try:
                filters = json.loads(q["filterFields"])
            except ValueError:
                raise ApiError(400, "filterFields is no JSON object")
            if not isinstance(filters, dict):
                raise ApiError(400, "filterFields is no JSON object")
            for token, pattern in filters.items():
                field = self.field(event, token)
                multiple = field is not None and bool(field.get("elements"))
                found = [p for p in found if wildcard_match(str(pattern), self.value(p, token))
                         or (multiple and str(pattern) in self.value(p, token).split(","))]
        found.sort(key=lambda p: p["id"])
        sort = (q.get("sort") or "").split()
        if sort:
            numeric = sort[0].lower() in ("id", "status")
            found.sort(key=lambda p: int(self.value(p, sort[0])) if numeric else self.value(p, sort[0]).lower(),
                       reverse=len(sort) > 1 and sort[1].lower() == "desc")
        count = to_int(q.get("count") or 0, "count")
        page = max(to_int(q.get("page") or 1, "page"), 1)
        pages = math.ceil(len(found) / count) if count > 0 else (1 if found else 0)
        shown = found[(page - 1) * count:page * count] if count > 0 else found
        return {"resultCount": len(found), "pageCount": pages,
                "participants": [self.participant_json(p) for p in shown]}

    def participant(self, participant_id, event_id):
        p = self.participants.get(to_int(participant_id, "participant id"))
        if p is None or (event_id and str(p["eventId"]) != str(event_id)):
            return None
        return p

    def check_value(self, field, value):
        elements = [str(e["id"]) for e in field.get("elements", [])]
        if value and elements:
            chosen = value.split(",") if field["type"].lower() == "checkbox" else [value]
            if any(v not in elements for v in chosen):
                raise ApiError(400, "value '%s' is no option of field '%s'" % (value, field["token"]))
        if field["length"] and len(value) > field["length"]:
            raise ApiError(400, "value of field '%s' is longer than %d" % (field["token"], field["length"]))
        if value and field["regex"] and not re.fullmatch(field["regex"], value):
            raise ApiError(400, "value of field '%s' does not match %s" % (field["token"], field["regex"]))

    def save(self, url_id, body):
        event = self.event(body.get("eventId"))
        participant_id = to_int(url_id or 0, "participant id")
        p = None
        if participant_id:
            p = self.participant(participant_id, event["id"])
            if p is None:
                raise ApiError(404, "participant %d not found in event %d" % (participant_id, event["id"]))
        values = dict(p["fields"]) if p else {}
        uploads = {}
        for token, value in (body.get("fields") or {}).items():
            field = self.field(event, token)
            if field is None:
                if token.lower() == "barcode":
                    continue  # derived from event and id
                raise ApiError(400, "unknown field '%s'" % token)
            token = field["token"]
            if value is None:
                values.pop(token, None)
                uploads[field["id"]] = None
            elif isinstance(value, dict):
                if field["type"].lower() != "upload":
                    raise ApiError(400, "field '%s' takes no file" % token)
                name = value.get("name") or "upload"
                try:
                    content = base64.b64decode(value.get("content") or "", validate=True)
                except ValueError:
                    raise ApiError(400, "content of file '%s' is no base64" % name)
                mime = MIME_TYPES.get(name.rsplit(".", 1)[-1].lower(), "application/octet-stream")
                uploads[field["id"]] = {"fileName": name, "mimeType": mime,
                                        "content": base64.b64encode(content).decode()}
                values[token] = name
            else:
                value = str(value)
                self.check_value(field, value)
                if value:
                    values[token] = value
                else:
                    values.pop(token, None)
        status = body.get("status")
        if status is None:
            status = p["status"] if p else event["status"][0]["id"]
        elif status not in [s["id"] for s in event["status"]]:
            raise ApiError(400, "unknown status %s" % status)
        for field in self.fields(event):
            if field["required"] and not values.get(field["token"]):
                raise ApiError(400, "field '%s' is required" % field["token"])
        created = p is None
        if created:
            p = {"id": self.next_id, "eventId": event["id"]}
            self.participants[p["id"]] = p
            self.next_id += 1
        p["status"], p["fields"] = status, values
        for field_id, upload in uploads.items():
            if upload is None:
                self.uploads.pop((p["id"], field_id), None)
            else:
                self.uploads[(p["id"], field_id)] = dict(upload, participantId=p["id"], fieldId=field_id)
        return self.participant_json(p), 201 if created else 200

    def upload(self, participant_id, field_id, event_id):
        p = self.participant(participant_id, event_id)
        upload = p and self.uploads.get((p["id"], to_int(field_id, "field id")))
        if not upload:
            raise ApiError(404, "no file for participant %s and field %s" % (participant_id, field_id))
        return {"fileName": upload["fileName"], "mimeType": upload["mimeType"], "content": upload["content"]}

    # ---------------- mail merge ----------------

    def display(self, p, token, lang):
        """The value as the document shows it: option and status ids become their names."""
        event = self.events[p["eventId"]]
        if token.lower() == "status":
            return next((s["name"].get(lang, "") for s in event["status"] if s["id"] == p["status"]), "")
        value = self.value(p, token)
        field = self.field(event, token)
        if field and field.get("elements") and value:
            names = {str(e["id"]): e["name"].get(lang, "") for e in field["elements"]}
            value = ", ".join(names.get(v, v) for v in value.split(","))
        return value

    def document(self, event_id, mail_merge_id, q):
        event = self.event(event_id)
        mm = next((m for m in event["mailMerges"] if str(m["id"]) == mail_merge_id), None)
        if mm is None:
            raise ApiError(404, "mail merge %s not found in event %d" % (mail_merge_id, event["id"]))
        lang = self.languages.get(q.get("languageId") or "1")
        if lang is None:
            raise ApiError(400, "unknown language %s" % q.get("languageId"))
        ids = [to_int(i, "participant id") for i in (q.get("participantIds") or "").split(",") if i]
        participants = [self.participant(i, event["id"]) for i in ids]
        if not participants or None in participants:
            raise ApiError(404, "participants %s not found in event %d" % (ids, event["id"]))
        text = mm["text"].get(lang) or next(iter(mm["text"].values()))
        pages = [[line for t in text
                  for line in re.sub(r"\{([\w-]+)\}", lambda m: self.display(p, m.group(1), lang), t).splitlines() or [""]]
                 for p in participants]
        if q.get("isZipFile") in ("1", "true"):
            buffer = io.BytesIO()
            with zipfile.ZipFile(buffer, "w", zipfile.ZIP_DEFLATED) as z:
                for p, page in zip(participants, pages):
                    z.writestr("%s_%d.pdf" % (mm["name"], p["id"]), pdf_document([page]))
            return {"contentType": "application/zip", "base64": base64.b64encode(buffer.getvalue()).decode()}
        return {"contentType": "application/pdf", "base64": base64.b64encode(pdf_document(pages)).decode()}

    def mail_merges(self, event_id):
        return {"mailMerges": [{k: m[k] for k in ("id", "name", "description", "scope")}
                               for m in self.event(event_id)["mailMerges"]]}

    # ---------------- routing ----------------

    def handle(self, method, parts, q, header, body):
        """Returns (status, data) for the path parts after rest.v2/."""
        if method == "GET" and parts == ["token", "health"]:
            return 200, {"health": True}
        if method == "POST" and parts == ["token"]:
            return 200, self.issue_token(header)
        self.authorize(header)
        n = len(parts)
        if method == "POST" and parts[:1] == ["participants"] and n <= 2:
            data, status = self.save(parts[1] if n == 2 else "", body)
            return status, data
        if method != "GET":
            raise ApiError(405, "method %s not allowed" % method)
        if n == 2 and parts[0] == "events":
            event = self.event(parts[1])
            return 200, {"events": [{"id": event["id"], "name": event["name"]}]}
        if n == 2 and parts[0] == "participantfields":
            return 200, self.groups_json(self.event(parts[1]))
        if n == 3 and parts[0] == "participantfields" and parts[2] == "status":
            return 200, self.status_json(self.event(parts[1]))
        if parts == ["participants"]:
            return 200, self.search(q)
        if n == 2 and parts[0] == "participants":
            p = self.participant(parts[1], q.get("eventId"))
            return 200, {"resultCount": 1 if p else 0, "pageCount": 1 if p else 0,
                         "participants": [self.participant_json(p)] if p else []}
        if n == 4 and parts[0] == "participants" and parts[2] == "uploads":
            return 200, self.upload(parts[1], parts[3], q.get("eventId"))
        if n == 2 and parts[0] == "mailmerge":
            return 200, self.mail_merges(parts[1])
        if n == 3 and parts[0] == "mailmerge":
            return 200, self.document(parts[1], parts[2], q)
        raise ApiError(404, "no such resource: rest.v2/%s" % "/".join(parts))


class Handler(BaseHTTPRequestHandler):
    store = None

    def answer(self, method):
        url = urlsplit(self.path)
        # '+' stays as it is: the client never writes a blank as '+'.
        q = dict((unquote(k), unquote(v)) for k, _, v in
                 (pair.partition("=") for pair in url.query.split("&") if pair))
        marker = url.path.find("rest.v2/")
        body = None
        if method == "POST":
            raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            try:
                body = json.loads(raw) if raw else None
            except ValueError:
                body = None
        http_status = 200
        try:
            if marker < 0:
                http_status = 404
                raise ApiError(404, "no such resource: %s" % url.path)
            parts = [unquote(p) for p in url.path[marker + len("rest.v2/"):].split("/") if p]
            with self.store.lock:
                status, data = self.store.handle(method, parts, q, self.headers.get("Authorization") or "", body)
            envelope = {"status": status, "data": data}
        except ApiError as e:
            envelope = {"status": e.status, "error": {"code": e.status, "message": e.message}}
        payload = json.dumps(envelope).encode("utf-8")
        self.send_response(http_status)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def do_GET(self):
        self.answer("GET")

    def do_POST(self):
        self.answer("POST")


def main():
    if len(sys.argv) != 2:
        sys.exit("usage: python3 server.py PORT")
    Handler.store = Store(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    server = ThreadingHTTPServer(("", int(sys.argv[1])), Handler)
    print("ventari stand-in listening on port %s" % sys.argv[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
