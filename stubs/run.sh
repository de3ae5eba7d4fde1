#!/usr/bin/env bash
# Starts both stand-ins on loopback in the foreground: the backend (stubs/run-backend.sh) in the
# background, then the chat server (stubs/run-xmpp.sh) checking passwords with it. Ctrl-C stops both.
# Env: YY_BACKEND_PORT (default 8088), YY_XMPP_PORT (default 5222).
set -euo pipefail
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
export YY_BACKEND_PORT="${YY_BACKEND_PORT:-8088}"
export YY_BACKEND_URL="http://127.0.0.1:$YY_BACKEND_PORT/"
"$here/run-backend.sh" &
backend=$!
trap 'kill "$backend" 2>/dev/null || true' EXIT
"$here/run-xmpp.sh"
