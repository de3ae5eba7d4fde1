#!/usr/bin/env bash
# Stand-in for the app's chat server: starts Debian's prosody 0.12 in the foreground with
# stubs/xmpp/prosody.cfg.lua and a fresh, empty data folder (removed again on exit).
# Environment: YY_XMPP_PORT (default 5222), YY_BACKEND_URL (default http://127.0.0.1:8088/,
# the backend stand-in that checks passwords; start it separately), YY_XMPP_LOG (default info).
# Ctrl-C or SIGTERM stops it; a combined script can run it in the background and kill its pid.
set -euo pipefail

here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
export YY_XMPP_PORT="${YY_XMPP_PORT:-5222}"
export YY_BACKEND_URL="${YY_BACKEND_URL:-http://127.0.0.1:8088/}"
export YY_XMPP_DATA="$(mktemp -d)"

command -v prosody >/dev/null || { echo "prosody not found: apt-get install prosody" >&2; exit 1; }

prosody --config "$here/xmpp/prosody.cfg.lua" -F &
pid=$!
cleanup() { kill "$pid" 2>/dev/null || true; wait "$pid" 2>/dev/null || true; rm -rf "$YY_XMPP_DATA"; }
trap cleanup EXIT
trap 'exit 0' INT TERM
echo "XMPP stand-in: yy.local on 127.0.0.1:$YY_XMPP_PORT, auth by $YY_BACKEND_URL, data in $YY_XMPP_DATA" >&2
wait "$pid"
