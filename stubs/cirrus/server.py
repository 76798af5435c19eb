"""Stand-in for the SellaDex Cirrus cloud that MyE911 talks to, which cannot be had here.

A small working replacement, Python 3 standard library only, serving on 127.0.0.1 what the
program calls: cirrus.info, the auth-service (device registration with a mailed code, device
login, token refresh and exchange; a plain stand-in for a sign-in service), location discovery
and the current location (mye911-service), the client downloads (admin-service), and the MyE911
UI page the program opens in a browser. It keeps its state in memory and reads its locations and
downloads from JSON files beside it, or in the folder --data names, read anew on each request.

    python3 stubs/cirrus/server.py --port 0 [--data DIR] [--token-ttl SEC] [--outbox FILE]

It prints the URL it serves and the outbox file, where each "mailed" verification code is
written as one line "verification code for EMAIL: CODE".
"""
import argparse
import base64
import ipaddress
import json
import os
import secrets
import tempfile
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

REFRESH_TTL_SECONDS = 24 * 3600


class Cirrus:
    """The cloud's state: registrations, devices, tokens and the last location of each device."""

    def __init__(self, data_dir, token_ttl, outbox):
        self.data_dir = data_dir
        self.token_ttl = token_ttl
        self.outbox = outbox
        self.lock = threading.Lock()
        self.pending = {}          # (email, code) -> device id
        self.devices = {}          # device id -> {"email", "secret"}
        self.access_tokens = {}    # token -> (device id, exp in ms)
        self.refresh_tokens = {}   # refresh id -> (device id, exp in ms)
        self.exchange_tokens = {}  # exchange token -> device id
        self.current_location = {}  # device id -> location answer

    def data(self, name):
        """The data file, read anew on each use so that it may be edited while the server runs."""
        with open(os.path.join(self.data_dir, name)) as f:
            return json.load(f)

    def register(self, email, device_id):
        if "@" not in email:
            return False
        code = "%06d" % secrets.randbelow(1000000)
        with self.lock:
            self.pending[(email, code)] = device_id
        line = "verification code for %s: %s" % (email, code)
        print(line, flush=True)
        with open(self.outbox, "a") as f:
            f.write(line + "\n")
        return True

    def verify(self, email, code):
        with self.lock:
            device_id = self.pending.pop((email, code), None)
            if device_id is None:
                return False
            self.devices[device_id] = {"email": email, "secret": None}
        return True

    def login(self, device_id, secret):
        with self.lock:
            device = self.devices.get(device_id)
            if device is None or not secret:
                return None
            if device["secret"] is None:
                device["secret"] = secret
            elif device["secret"] != secret:
                return None
        return self.issue_tokens(device_id)

    def refresh(self, refresh_id):
        with self.lock:
            entry = self.refresh_tokens.pop(refresh_id, None)
        if entry is None or entry[1] < now_ms():
            return None
        return self.issue_tokens(entry[0])

    def issue_tokens(self, device_id):
        issued = now_ms()
        access_token = secrets.token_urlsafe(24)
        refresh_id = str(uuid.uuid4())
        access_exp = issued + self.token_ttl * 1000
        refresh_exp = issued + REFRESH_TTL_SECONDS * 1000
        with self.lock:
            self.access_tokens[access_token] = (device_id, access_exp)
            self.refresh_tokens[refresh_id] = (device_id, refresh_exp)
            email = self.devices[device_id]["email"]
        return {"accessToken": access_token,
                "claims": {"iat": issued, "exp": access_exp, "username": email},
                "refreshTokenInfo": {"id": refresh_id, "iat": issued, "exp": refresh_exp}}

    def device_of(self, authorization):
        """The device whose unexpired access token the Authorization header holds, or None."""
        token = (authorization or "").strip()
        if token.startswith("Bearer "):
            token = token[len("Bearer "):].strip()
        with self.lock:
            entry = self.access_tokens.get(token)
        if entry is None or entry[1] < now_ms():
            return None
        return entry[0]

    def exchange_token(self, device_id):
        token = secrets.token_urlsafe(16)
        with self.lock:
            self.exchange_tokens[token] = device_id
        return token

    def use_exchange_token(self, token, device_id):
        with self.lock:
            if token is None or self.exchange_tokens.get(token) != device_id:
                return False
            del self.exchange_tokens[token]
        return True

    def discover(self, device_id, request):
        for location in self.data("locations.json"):
            if matches(location, request):
                answer = {"name": location["name"], "address": location["address"]}
                with self.lock:
                    self.current_location[device_id] = answer
                return answer
        return None


def now_ms():
    return int(time.time() * 1000)


def matches(location, request):
    interfaces = request.get("device") or []
    bssids = {b.lower() for b in location.get("bssids", [])}
    seen_bssids = {(i.get("bssid") or "").lower() for i in interfaces}
    for ssid in request.get("ssidList") or []:
        seen_bssids.update(b.lower() for b in (ssid.get("bssidsAndSignalStrength") or {}))
    if bssids & seen_bssids:
        return True
    chassis_ids = set(location.get("chassisIds", []))
    for interface in interfaces:
        for lldp in interface.get("lldpSet") or []:
            if chassis_text(lldp.get("chassisId")) in chassis_ids:
                return True
    subnets = [ipaddress.ip_network(s) for s in location.get("subnets", [])]
    for interface in interfaces:
        for ip in interface.get("ipList") or []:
            address = ipaddress.ip_address(ip["ipAddress"].lstrip("/").split("%")[0])
            if any(address.version == net.version and address in net for net in subnets):
                return True
    return False


def chassis_text(encoded):
    """The chassis id of a Base64 chassis TLV (2 header bytes, 1 subtype byte, the id)."""
    try:
        return base64.b64decode(encoded or "")[3:].decode("utf-8", "replace")
    except ValueError:
        return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def route(self, method):
        url = urlsplit(self.path)
        parts = [p for p in url.path.split("/") if p]
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length else b""
        cirrus = self.server.cirrus
        auth = self.headers.get("Authorization")
        try:
            if method == "GET" and parts == ["cirrus.info"]:
                base = "http://" + self.headers.get("Host")
                return self.send(200, "cirrus.api.url=%s\ncirrus.mye911.ui.url=%s\n" % (base, base), "text/plain")
            if method == "POST" and parts == ["auth-service", "registration", "v2"]:
                request = json.loads(body)
                if not cirrus.register(request["email"], request["deviceId"]):
                    return self.error(400, "Invalid email address")
                return self.send(200, "")
            if method == "GET" and parts == ["auth-service", "registration", "verify"]:
                # The program URL-encodes the whole query, so it is decoded once before reading.
                query = dict(p.split("=", 1) for p in unquote(url.query).split("&") if "=" in p)
                if cirrus.verify(query.get("email"), query.get("verificationKey")):
                    print("device registered to %s" % query.get("email"), flush=True)
                    return self.send(200, "")
                return self.error(400, "Wrong or unknown verification code")
            if method == "POST" and parts == ["auth-service", "login", "device"]:
                request = json.loads(body)
                result = cirrus.login(request.get("deviceId"), request.get("secret"))
                if result is None:
                    return self.error(401, "Device is not registered or its secret is wrong")
                print("device %s logged in" % request.get("deviceId"), flush=True)
                return self.send_json(result)
            if method == "POST" and parts[:3] == ["auth-service", "token", "refresh"] and len(parts) == 4:
                result = cirrus.refresh(parts[3])
                if result is None:
                    return self.error(401, "Unknown or expired refresh token")
                return self.send_json(result)
            if method == "GET" and parts == ["auth-service", "token", "exchange"]:
                device_id = cirrus.device_of(auth)
                if device_id is None:
                    return self.error(401, "Invalid access token")
                return self.send(200, cirrus.exchange_token(device_id), "text/plain")
            if method == "POST" and parts == ["mye911-service", "locations", "discover"]:
                device_id = cirrus.device_of(auth)
                if device_id is None:
                    return self.error(401, "Invalid access token")
                answer = cirrus.discover(device_id, json.loads(body))
                print("discovery for %s: %s" % (device_id, answer["name"] if answer else "no match"), flush=True)
                return self.send_json(answer) if answer else self.send(200, "")
            if method == "GET" and parts[:3] == ["mye911-service", "deviceUser", "device"] and len(parts) == 4:
                if cirrus.device_of(auth) != parts[3]:
                    return self.error(401, "Invalid access token")
                with cirrus.lock:
                    location = cirrus.current_location.get(parts[3])
                return self.send_json({"currentEmergencyResponseLocation": location})
            if method == "GET" and parts == ["admin-service", "client", "downloads"]:
                if cirrus.device_of(auth) is None:
                    return self.error(401, "Invalid access token")
                base = "http://" + self.headers.get("Host")
                return self.send_json([dict(d, downloadLink=base + d["downloadLink"]) for d in cirrus.data("downloads.json")])
            if method == "GET" and len(parts) == 2 and parts[0] == "login":
                query = parse_qs(url.query)
                if not cirrus.use_exchange_token(query.get("exToken", [None])[0], parts[1]):
                    return self.error(401, "Unknown or used exchange token")
                return self.send(200, "<html><body><h1>MyE911</h1><p>Where is device %s?</p></body></html>" % parts[1],
                                 "text/html")
            for download in cirrus.data("downloads.json"):
                if method == "GET" and url.path == download["downloadLink"]:
                    return self.send(200, "%(clientName)s %(clientVersion)s for %(osName)s\n" % download,
                                     "application/octet-stream")
            return self.error(404, "No such resource")
        except (ValueError, KeyError, TypeError) as e:
            return self.error(400, "Bad request: %s" % e)

    def send_json(self, value):
        self.send(200, json.dumps(value), "application/json")

    def error(self, status, message):
        self.send(status, json.dumps({"message": message}), "application/json")

    def send(self, status, text, content_type="text/plain"):
        data = text.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the SellaDex Cirrus cloud")
    parser.add_argument("--port", type=int, default=0, help="port on 127.0.0.1, 0 for a free one")
    parser.add_argument("--data", default=os.path.dirname(os.path.abspath(__file__)),
                        help="folder with locations.json and downloads.json")
    parser.add_argument("--token-ttl", type=int, default=300, help="access token lifetime in seconds")
    parser.add_argument("--outbox", default=os.path.join(tempfile.gettempdir(), "cirrus-outbox.txt"),
                        help="file the verification codes are mailed to")
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.cirrus = Cirrus(args.data, args.token_ttl, args.outbox)
    print("serving http://127.0.0.1:%d" % server.server_address[1], flush=True)
    print("outbox %s" % args.outbox, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
