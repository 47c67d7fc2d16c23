#!/usr/bin/env python3
"""Stand-in for the app's own server, which can't be had here.

Answers the two paths of the app's ApiService (net/RetrofitClient.kt) as {code, message, data}:
  POST /api/config    {appSource, channelName, configKey} -> the entry of config.json under
                      "appSource/channelName/configKey" ({status, configValue}); an unknown key gets 404
  POST /api/feedback  {content, contact} -> appended as one JSON line to the feedback file; empty
                      content gets 400
usage: python3 stubs/server.py [--port 8765] [--feedback FILE]
"""
import argparse, json, os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            body = json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or b'{}')
        except ValueError:
            return self.answer(400, 'body is not JSON')
        if self.path == '/api/config':
            with open(os.path.join(HERE, 'config.json'), encoding='utf-8') as f:
                configs = json.load(f)
            key = '/'.join(str(body.get(k)) for k in ('appSource', 'channelName', 'configKey'))
            if key not in configs:
                return self.answer(404, 'no config for ' + key)
            return self.answer(200, 'ok', configs[key])
        if self.path == '/api/feedback':
            if not str(body.get('content') or '').strip():
                return self.answer(400, 'feedback is empty')
            with open(self.server.feedback, 'a', encoding='utf-8') as f:
                f.write(json.dumps(body, ensure_ascii=False) + '\n')
            return self.answer(200, 'ok', 'received')
        self.answer(404, 'no such path ' + self.path)

    def answer(self, code, message, data=None):
        out = json.dumps({'code': code, 'message': message, 'data': data}, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(out)))
        self.end_headers()
        self.wfile.write(out)


if __name__ == '__main__':
    parser = argparse.ArgumentParser()
    parser.add_argument('--port', type=int, default=8765)
    parser.add_argument('--feedback', default=os.path.join(HERE, 'feedback.jsonl'))
    args = parser.parse_args()
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    server.feedback = args.feedback
    print('stand-in server on 127.0.0.1:%d' % args.port, flush=True)
    server.serve_forever()
