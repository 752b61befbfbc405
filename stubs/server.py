#!/usr/bin/env python3
"""Stand-ins for the four outside servers that the pharmacy back end calls, on localhost:18080, working
from stubs/data.json:
  /sys/...          the sys service (SysServiceFeign.withoutSelectPage): the pharmacy storages
  /geocoding/...    the reverse geocoder (GeoCodingServiceImpl): the nearest district to a point
  /center/...       the internet-hospital center (queryDeliveryInfo): a visit's delivery
  /feie/...         the cloud printer API, a server that commands printer devices: checks the signature
                    and printer, and "prints" the receipt by appending it to stubs/printed.log
"""
import hashlib, json, os, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, "data.json"), encoding="utf-8"))


def storages(dto):
    records = [s for s in DATA["storages"] if not dto.get("addrIdent") or s["addrIdent"] == dto["addrIdent"]]
    size = dto.get("size")
    page = records if size is None or size < 0 else records[:size]
    return {"code": 200, "msg": "success", "data": {"records": page, "total": len(records)}}


def reverse_geocode(query):
    lat, lng = (float(v) for v in query["location"][0].split(","))
    near = min(DATA["districts"], key=lambda d: (d["latitude"] - lat) ** 2 + (d["longitude"] - lng) ** 2)
    component = {k: near[k] for k in ("province", "city", "district")}
    return {"status": 0, "result": {"addressComponent": component}}


def delivery_info(body):
    for d in DATA["deliveries"]:
        if d["outpatientNo"] == body.get("outpatientNo") and d["payOrderNo"] == body.get("payOrderNo"):
            return {"code": 200, "msg": "success", "data": d["data"]}
    return {"code": 500, "msg": "未查询到门诊号%s的配送信息" % body.get("outpatientNo")}


def print_msg(form):
    printer = DATA["printer"]
    sig = hashlib.sha1((printer["user"] + printer["ukey"] + form.get("stime", "")).encode()).hexdigest()
    if form.get("user") != printer["user"] or form.get("sig") != sig or form.get("apiname") != "Open_printMsg":
        return {"ret": 1001, "msg": "签名错误", "data": None}
    if form.get("sn") not in printer["sns"]:
        return {"ret": 1002, "msg": "打印机编号%s未添加" % form.get("sn"), "data": None}
    order = "%s_%d" % (form["sn"], time.time() * 1000)
    with open(os.path.join(HERE, "printed.log"), "a", encoding="utf-8") as log:
        log.write("==== %s printer %s ====\n%s\n\n" % (order, form["sn"], form.get("content", "").replace("<BR>", "\n")))
    return {"ret": 0, "msg": "ok", "data": order}


class Handler(BaseHTTPRequestHandler):
    def answer(self, result):
        body = json.dumps(result, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json;charset=UTF-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        if url.path.startswith("/geocoding/"):
            return self.answer(reverse_geocode(parse_qs(url.query)))
        self.send_error(404)

    def do_POST(self):
        text = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        path = urlparse(self.path).path
        if path.startswith("/sys/"):
            return self.answer(storages(json.loads(text)))
        if path.startswith("/center/"):
            return self.answer(delivery_info(json.loads(text)))
        if path.startswith("/feie/"):
            return self.answer(print_msg({k: v[0] for k, v in parse_qs(text).items()}))
        self.send_error(404)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", 18080), Handler).serve_forever()
