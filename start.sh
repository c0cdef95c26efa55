#!/usr/bin/env bash
# Starts the stand-in server (port: PORT, default 8080), waits for it, starts the client, and stops
# the server when the client ends.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${PORT:-8080}"

mvn -B -q -ntp install -DskipTests
java -jar stubs/server/target/pezar-stub-server-1.0.0-SNAPSHOT-exec.jar --server.port="$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
until curl -sf "http://localhost:$PORT/residents" >/dev/null; do
	kill -0 $SERVER
	sleep 1
done
mvn -B -q -ntp -pl 001_pezar javafx:run
