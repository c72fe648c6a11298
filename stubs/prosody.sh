#!/bin/bash
# Starts or stops Debian's prosody as the chat's XMPP server on localhost:5222, with the
# customer-service accounts service1..3 (password: the account's name).
# Usage: bash stubs/prosody.sh start|stop
set -euo pipefail
cd "$(dirname "$0")/.."
export JALSAREL_PROSODY="$PWD/target/prosody"
CONFIG="$PWD/stubs/prosody.cfg.lua"
PIDFILE="$JALSAREL_PROSODY/prosody.pid"
case "${1:-}" in
start)
	mkdir -p "$JALSAREL_PROSODY/data" "$JALSAREL_PROSODY/certs"
	prosody --config "$CONFIG" -D
	for i in $(seq 100); do
		(echo > /dev/tcp/127.0.0.1/5222) 2>/dev/null && break
		sleep 0.1
	done
	for n in 1 2 3; do
		prosodyctl --config "$CONFIG" register "service$n" localhost "service$n"
	done
	;;
stop)
	if [ -f "$PIDFILE" ]; then
		kill "$(cat "$PIDFILE")" || true
		for i in $(seq 100); do [ -f "$PIDFILE" ] || break; sleep 0.1; done
	fi
	;;
*)
	echo "usage: $0 start|stop" >&2
	exit 2
	;;
esac
