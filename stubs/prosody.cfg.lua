-- XMPP server for the customer-service chat: Debian's prosody (the real package), started and
-- stopped by stubs/prosody.sh, which sets JALSAREL_PROSODY to the folder for its data and pidfile.
local run = ENV_JALSAREL_PROSODY

run_as_root = true
pidfile = run .. "/prosody.pid"
data_path = run .. "/data"
certificates = run .. "/certs"
log = { info = run .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "posix"; "register"; "offline" }
modules_disabled = { "s2s" }

-- Smack 3.2.1 logs in with PLAIN over an unencrypted connection
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
-- the app registers its own account in-band
allow_registration = true

VirtualHost "localhost"
