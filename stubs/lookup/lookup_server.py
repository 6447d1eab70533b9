#!/usr/bin/env python3
"""Stand-in for the two caller lookup services CallerLookupClient asks, which can't be reached from here:
whosthat (GET /whosthat/batchsearch?...&e164=%2B008055550100-%2B<code><number>&...) and truesearch
(GET /?no=<code><number>). It answers on 127.0.0.1 only, from the numbers in a JSON data file
(numbers.json beside it by default): {"whosthat": {"+<code><number>": "name"},
"truesearch": {"+<code><number>": {"name": .., "address": ..}}}. A number not listed gets a miss.

    python3 stubs/lookup/lookup_server.py [PORT [DATA_FILE]]    (PORT 0 picks a free port)

The first line printed is "lookup stand-in on http://127.0.0.1:PORT".
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'numbers.json')


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        if url.path == '/whosthat/batchsearch':
            # e164 holds "+008055550100-+<code><number>": the asked number is the last one.
            number = query.get('e164', [''])[0].split('-')[-1]
            title = self.server.numbers.get('whosthat', {}).get(number, '')
            if title:
                body = {'status': {'code': '0'}, 'data': [{'number': number, 'title': title}]}
            else:
                body = {'status': {'code': '1'}, 'data': []}
        elif url.path == '/' and 'no' in query:
            found = self.server.numbers.get('truesearch', {}).get('+' + query['no'][0].lstrip('+'), {})
            body = {'name': found.get('name', ''), 'address': found.get('address', '')}
        else:
            self.send_error(404)
            return
        data = json.dumps(body).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    server = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    with open(sys.argv[2] if len(sys.argv) > 2 else DATA) as f:
        server.numbers = json.load(f)
    print('lookup stand-in on http://127.0.0.1:%d' % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
