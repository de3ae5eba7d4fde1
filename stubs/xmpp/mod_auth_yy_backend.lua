-- Stand-in for the app's chat server: auth provider for the local prosody used in development and tests.
-- It owns no accounts: every node exists, and each password is checked by the backend stand-in
-- (POST {YY_BACKEND_URL}xmpp/auth, form user + password, reply 200 "ok" = accepted).
-- The backend applies the app's rule ("(sms code)mac" on first sign-in, then the bound mac alone).

local http = require "net.http";
local async = require "util.async";
local new_sasl = require "util.sasl".new;

local base = module:get_option_string("yy_backend_url", os.getenv("YY_BACKEND_URL") or "http://127.0.0.1:8088/");
if base:sub(-1) ~= "/" then base = base .. "/"; end
local auth_url = base .. "xmpp/auth";

local provider = { name = "yy_backend" };

function provider.test_password(username, password)
	local body = http.formencode({ user = username, password = password });
	local response, err = async.wait_for(http.request(auth_url, {
		method = "POST";
		body = body;
		headers = { ["Content-Type"] = "application/x-www-form-urlencoded" };
	}));
	if not response then
		module:log("warn", "backend stand-in not reachable at %s: %s", auth_url, tostring(err));
		return nil, "backend unreachable";
	end
	local ok = response.code == 200 and (response.body or ""):match("^%s*ok%s*$") ~= nil;
	module:log("info", "auth %s: %s (%s)", username, ok and "accepted" or "rejected", tostring(response.code));
	if ok then return true; end
	return nil, "not authorized";
end

function provider.user_exists(username)
	return true;
end

function provider.users()
	return function() return nil; end;
end

function provider.set_password(username, password)
	return nil, "passwords are kept by the backend";
end

function provider.create_user(username, password)
	return nil, "accounts are kept by the backend";
end

function provider.delete_user(username)
	return nil, "accounts are kept by the backend";
end

function provider.get_sasl_handler()
	return new_sasl(module.host, {
		plain_test = function(sasl, username, password, realm)
			return provider.test_password(username, password), true;
		end;
	});
end

module:add_item("auth-provider", provider);
