"""Stand-in for the SMS gateway that SMSRestClient calls (sms.gateway.url).

It sends no SMS: it records each message it is given, in memory (GET /messages lists them as
JSON), and prints it as one JSON line.

    python3 stubs/sms/server.py PORT

It answers as SMSRestClient expects: a GET with the parameters key, route, to, message, concat,
charset and optionally from, ref and debug (debug=1 while sending is off), answered with a plain
status code: 100 sent, 10 bad number, 30 bad text, 50 no gateway key.
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

MESSAGES = []


def status(params):
    if not params.get("key"):
        return "50"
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
        record.update(status=code)
        MESSAGES.append(record)
        print(json.dumps(record, ensure_ascii=False), flush=True)
        self.answer(code)


if __name__ == "__main__":
    ThreadingHTTPServer(("localhost", int(sys.argv[1])), Handler).serve_forever()
