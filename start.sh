#!/usr/bin/env bash
# Starts the app: the stand-in REST server, then the app under Robolectric from its launcher.
set -euo pipefail
cd "$(dirname "$0")"
stubs/server.sh 2>/dev/null &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
