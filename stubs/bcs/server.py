"""Stand-in for the business-card scan service (BCS) that BcsComponent calls (bcr.bcs.url).

It reads no card: it recognises nothing, so a scan answers an empty field list, unless a result
file is given, whose values it then answers for the requested field names. It checks the api key
that BcsComponent sends in the "ApiKey" header (bcr.bcs.api-key).

    python3 stubs/bcs/server.py PORT [API_KEY [RESULT.json]]

API_KEY defaults to "bcs-stand-in-key"; RESULT.json is an object of field name to value.
  GET  /api/scan/fields  ->  ["firstname", "lastname", ...]
  POST /api/scan  {"image": "data:...;base64,...", "fields": [...], "languages": [...]}
                  ->  {"fields": [{"name": ..., "value": ...}, ...]}
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

FIELDS = ["firstname", "lastname", "title", "company", "position", "street", "zip", "city",
          "country", "phone", "mobile", "fax", "email", "web"]

API_KEY = sys.argv[2] if len(sys.argv) > 2 else "bcs-stand-in-key"
RESULT = {}
if len(sys.argv) > 3:
    with open(sys.argv[3], encoding="utf-8") as f:
        RESULT = json.load(f)


class Handler(BaseHTTPRequestHandler):

    def answer(self, status, body):
        data = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def authorised(self):
        if self.headers.get("ApiKey") != API_KEY:
            self.answer(401, {"error": "invalid api key"})
            return False
        return True

    def do_GET(self):
        if self.path != "/api/scan/fields":
            return self.answer(404, {"error": "not found"})
        if self.authorised():
            self.answer(200, FIELDS)

    def do_POST(self):
        if self.path != "/api/scan":
            return self.answer(404, {"error": "not found"})
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length)
        if not self.authorised():
            return
        names = json.loads(body).get("fields") or []
        self.answer(200, {"fields": [{"name": n, "value": RESULT[n]} for n in names if n in RESULT]})


if __name__ == "__main__":
    ThreadingHTTPServer(("localhost", int(sys.argv[1])), Handler).serve_forever()
