#!/usr/bin/env bash
# Starts/stops PortalStub, the stand-in for the company's web portal (which can't be had here).
# Usage: stubs/portal.sh start|stop   (port: $PORTAL_PORT, default 80; log and pid file in /tmp)
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORTAL_PORT:-80}
PIDFILE=/tmp/portal-stub.pid
LOG=/tmp/portal-stub.log

running() { [[ -f $PIDFILE ]] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; }

# True when GET /img/logo.png answers 200; needs only bash.
answers() {
    ( exec 3<>"/dev/tcp/127.0.0.1/$PORT" || exit 1
      printf 'GET /img/logo.png HTTP/1.0\r\nHost: www.portal.example\r\n\r\n' >&3
      IFS= read -r -t 2 line <&3 && [[ $line == *" 200"* ]] ) 2>/dev/null
}

case "${1:-}" in
start)
    if running; then echo "portal stub already running (pid $(cat "$PIDFILE"))"; exit 0; fi
    if answers; then echo "something else already answers on 127.0.0.1:$PORT; not starting" >&2; exit 1; fi
    nohup java stubs/PortalStub.java "$PORT" >"$LOG" 2>&1 &
    echo $! >"$PIDFILE"
    for _ in $(seq 60); do
        if answers; then echo "portal stub up on 127.0.0.1:$PORT (pid $(cat "$PIDFILE"), log $LOG)"; exit 0; fi
        if ! running; then echo "portal stub died; log:"; cat "$LOG"; rm -f "$PIDFILE"; exit 1; fi
        sleep 0.5
    done
    echo "portal stub did not answer within 30 s; log:"; cat "$LOG"
    kill "$(cat "$PIDFILE")" 2>/dev/null || true; rm -f "$PIDFILE"; exit 1
    ;;
stop)
    if ! running; then echo "portal stub not running"; rm -f "$PIDFILE"; exit 0; fi
    pid=$(cat "$PIDFILE")
    kill "$pid"
    for _ in $(seq 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.25; done
    rm -f "$PIDFILE"
    echo "portal stub stopped (pid $pid)"
    ;;
*)
    echo "usage: $0 start|stop" >&2; exit 2
    ;;
esac
