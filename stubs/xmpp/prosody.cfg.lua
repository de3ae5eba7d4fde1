-- Stand-in for the app's chat server: Debian prosody 0.12 configuration for development and tests.
-- Start in the foreground: prosody --config <absolute path of this file> -F  (or stubs/run-xmpp.sh).
-- Environment: YY_XMPP_PORT (c2s port, default 5222), YY_XMPP_DATA (data folder, required: a fresh mktemp -d),
-- YY_BACKEND_URL (backend stand-in that checks passwords, default http://127.0.0.1:8088/).

local here = debug.getinfo(1, "S").source:match("^@(.*)/[^/]*$") or ".";

run_as_root = true
daemonize = false
data_path = os.getenv("YY_XMPP_DATA") or error("YY_XMPP_DATA is not set (use a mktemp -d folder)")
plugin_paths = { here }

log = { { levels = { min = os.getenv("YY_XMPP_LOG") or "info" }, to = "console" } }

-- Clients on this machine only, no TLS, plain passwords allowed; no server-to-server.
interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(os.getenv("YY_XMPP_PORT") or "5222") }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
s2s_ports = {}
http_ports = {}
https_ports = {}

modules_enabled = {
	"saslauth"; "legacyauth"; "roster"; "disco"; "ping";
	-- presence, message, iq, offline and c2s are loaded by prosody itself
}
modules_disabled = { "s2s"; "s2s_auth_certs" }

authentication = "yy_backend"
yy_backend_url = os.getenv("YY_BACKEND_URL") or "http://127.0.0.1:8088/"
storage = "internal"

VirtualHost "yy.local"
