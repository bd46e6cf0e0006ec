#!/usr/bin/env bash
# Starts the app: launches its launcher activity in Robolectric (the app's host) with the stand-in
# server running, and prints what the screen shows. Optional argument: a saved baby birthday
# (yyyy-MM-dd) to start past the first-start profile screen.
set -euo pipefail
cd "$(dirname "$0")"
source ./standin.sh
mvn -B -q clean test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
	-Dstandin.url="$STANDIN_URL" -Dstart.birthday="${1:-}"
