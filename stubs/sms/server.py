"""Stand-in for the SMS gateway that SMSRestClient calls (sms.gateway.url).

It sends no SMS: it records each message it is given, in memory (GET /messages lists them as
JSON) and as one JSON line appended to LOG_FILE, or printed when no file is given.

    python3 stubs/sms/server.py PORT [LOG_FILE]

It answers as SMSRestClient expects: a GET with the parameters key, route, to, message, concat,
charset and optionally from, ref and debug (debug=1 while sending is off), answered with a plain
status code: 100 sent, 10 bad number, 30 bad text, 40 bad route, 50 no gateway key.
"""
import json
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

ROUTES = ("lowcostplus", "directplus")
LOG_FILE = sys.argv[2] if len(sys.argv) > 2 else None
MESSAGES = []


def status(params):
    if not params.get("key"):
        return "50"
    if params.get("route") not in ROUTES:
        return "40"
    to = params.get("to", "")
    if not to.lstrip("+").isdigit():
        return "10"
    if not params.get("message"):
        return "30"
    return "100"


class Handler(BaseHTTPRequestHandler):

    def log_message(self, format, *args):
        pass  # the request line holds the gateway key

    def answer(self, body, content_type="text/plain"):
        data = body.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", content_type + "; charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlsplit(self.path)
        if url.path == "/messages":
            return self.answer(json.dumps(MESSAGES, ensure_ascii=False), "application/json")
        params = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        code = status(params)
        record = {k: v for k, v in params.items() if k != "key"}
        record.update(time=time.strftime("%Y-%m-%dT%H:%M:%S"), status=code)
        MESSAGES.append(record)
        line = json.dumps(record, ensure_ascii=False)
        if LOG_FILE:
            with open(LOG_FILE, "a", encoding="utf-8") as f:
                f.write(line + "\n")
        else:
            print(line, flush=True)
        self.answer(code)


if __name__ == "__main__":
    ThreadingHTTPServer(("localhost", int(sys.argv[1])), Handler).serve_forever()
