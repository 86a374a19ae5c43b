#!/usr/bin/env bash
# Local backend of the app: PostgreSQL 15 + PostGIS (Debian) and parse-server 9 (npm) with the app's cloud code,
# on http://127.0.0.1:1337 (/parse, /update).
# usage: parse-backend.sh start|stop|status      (as root, non-interactive, CI-safe)
# env:   PARSE_STATE_DIR (/tmp/onenight-backend)  PGPORT (54329)  PARSE_PORT (1337)
#        PARSE_APP_ID (YOUR_PARSE_APP_ID)  PARSE_MASTER_KEY (onenight-master-key)  PARSE_FRESH=1: start on an empty database
set -euo pipefail
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
STATE="${PARSE_STATE_DIR:-/tmp/onenight-backend}"   # must be traversable by user postgres (not under /root)
PGPORT="${PGPORT:-54329}"
PARSE_PORT="${PARSE_PORT:-1337}"
PGBIN=/usr/lib/postgresql/15/bin
export PARSE_APP_ID="${PARSE_APP_ID:-YOUR_PARSE_APP_ID}"
export PARSE_MASTER_KEY="${PARSE_MASTER_KEY:-onenight-master-key}"
URL="http://127.0.0.1:$PARSE_PORT"
log() { echo "[parse-backend] $*"; }

# Values the app reads from Parse Config (MyApplication flag getters): features on, free/trial switches off.
CONFIG='{"params":{"free_photos":false,"btn_ins":true,"btn_location":true,"btn_video":true,"convert_https":false,
"free_trial_off":false,"log_fb_hide":false,"log_fb_deprecate":false,"btn_ori":true,"free_chat":false,"btn_sex_vip":true}}'

install_missing() {
  local need=()
  [ -x "$PGBIN/initdb" ] || need+=(postgresql-15 postgresql-client-15)
  [ -f /usr/share/postgresql/15/extension/postgis.control ] || need+=(postgresql-15-postgis-3)
  command -v curl >/dev/null || need+=(curl)
  if [ ${#need[@]} -gt 0 ]; then
    log "apt-get install ${need[*]}"
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends "${need[@]}" >/dev/null
  fi
  local major minor; IFS=. read -r major minor _ <<<"$(node -p process.versions.node)"
  if [ "$major" -lt 20 ] || { [ "$major" -eq 20 ] && [ "$minor" -lt 19 ]; }; then log "node >= 20.19 needed"; exit 1; fi
  if [ ! -d "$HERE/node_modules/parse-server" ] || [ "$HERE/package-lock.json" -nt "$HERE/node_modules/.package-lock.json" ]; then
    log "npm ci"
    mkdir -p "$STATE"
    (cd "$HERE" && npm ci --no-audit --no-fund --loglevel=error >"$STATE/npm-ci.log" 2>&1) || { cat "$STATE/npm-ci.log"; exit 1; }
  fi
}

pg_running() { [ -f "$STATE/pg/postmaster.pid" ] && runuser -u postgres -- "$PGBIN/pg_ctl" -D "$STATE/pg" status >/dev/null 2>&1; }
parse_pid() { [ -f "$STATE/parse-server.pid" ] && kill -0 "$(cat "$STATE/parse-server.pid")" 2>/dev/null && cat "$STATE/parse-server.pid"; }

start_pg() {
  mkdir -p "$STATE"; chmod 755 "$STATE"
  if [ ! -f "$STATE/pg/PG_VERSION" ]; then
    install -d -o postgres -g postgres -m 700 "$STATE/pg"
    runuser -u postgres -- "$PGBIN/initdb" -D "$STATE/pg" -U postgres --auth=trust -E UTF8 --locale=C.UTF-8 >"$STATE/initdb.log"
  fi
  install -d -o postgres -g postgres "$STATE/sock"
  touch "$STATE/postgres.log"; chown postgres:postgres "$STATE/postgres.log"
  pg_running || runuser -u postgres -- "$PGBIN/pg_ctl" -D "$STATE/pg" -l "$STATE/postgres.log" -w -t 60 \
      -o "-p $PGPORT -k $STATE/sock -c listen_addresses=127.0.0.1 -c fsync=off -c synchronous_commit=off -c full_page_writes=off" \
      start >/dev/null
  local P="env PGOPTIONS=--client-min-messages=warning psql -X -q -h 127.0.0.1 -p $PGPORT -U postgres -v ON_ERROR_STOP=1"
  $P -tAc "SELECT 1 FROM pg_roles WHERE rolname='parse'" | grep -q 1 || $P -c "CREATE ROLE parse LOGIN PASSWORD 'parse'"
  $P -tAc "SELECT 1 FROM pg_database WHERE datname='parse'" | grep -q 1 || $P -c "CREATE DATABASE parse OWNER parse"
  $P -d parse -c "CREATE EXTENSION IF NOT EXISTS postgis"   # geo queries need it; parse-server does not create it
}

start_parse() {
  if parse_pid >/dev/null; then log "parse-server already running (pid $(parse_pid))"; return 0; fi
  mkdir -p "$STATE/files"
  # Runs from $STATE (the FS files adapter writes to <cwd>/files). The subshell's output is redirected so it does not
  # hold the caller's stdout open, and `exec` makes $! the node pid.
  ( cd "$STATE" && exec env PARSE_PORT="$PARSE_PORT" PARSE_DATABASE_URI="postgres://parse:parse@127.0.0.1:$PGPORT/parse" \
      node "$HERE/server.js" ) >"$STATE/parse-server.log" 2>&1 </dev/null &
  echo $! >"$STATE/parse-server.pid"
  for _ in $(seq 1 600); do
    if curl -sf -m 2 "$URL/parse/health" >/dev/null; then return 0; fi
    if ! parse_pid >/dev/null; then log "parse-server died:"; grep -v DeprecationWarning "$STATE/parse-server.log" | tail -30; exit 1; fi
    sleep 0.1
  done
  log "parse-server not healthy after 60 s"; tail -30 "$STATE/parse-server.log"; exit 1
}

set_config() {
  curl -sf -m 10 -X PUT "$URL/parse/config" -H "X-Parse-Application-Id: $PARSE_APP_ID" \
    -H "X-Parse-Master-Key: $PARSE_MASTER_KEY" -H 'Content-Type: application/json' -d "$CONFIG" >/dev/null \
    || { log "setting Parse Config failed"; exit 1; }
}

port_free() { ! (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

stop() {
  local pid
  if pid=$(parse_pid); then
    kill "$pid" 2>/dev/null || true
    for _ in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
    kill -9 "$pid" 2>/dev/null || true
  fi
  rm -f "$STATE/parse-server.pid"
  if [ -f "$STATE/pg/postmaster.pid" ]; then
    runuser -u postgres -- "$PGBIN/pg_ctl" -D "$STATE/pg" -m fast -w -t 30 stop >/dev/null 2>&1 || true
  fi
  for _ in $(seq 1 50); do port_free "$PARSE_PORT" && port_free "$PGPORT" && return 0; sleep 0.1; done
  log "warning: port $PARSE_PORT or $PGPORT still in use"
}

case "${1:-}" in
  start)
    install_missing
    if [ "${PARSE_FRESH:-0}" = 1 ]; then stop; rm -rf "$STATE/pg" "$STATE/files"; fi
    start_pg; start_parse; set_config
    log "up: $URL/parse (app id $PARSE_APP_ID), $URL/update; logs in $STATE" ;;
  stop) stop; log "stopped" ;;
  status)
    if curl -sf -m 2 "$URL/parse/health"; then echo; else log "down"; exit 1; fi ;;
  *) echo "usage: $0 start|stop|status"; exit 2 ;;
esac
