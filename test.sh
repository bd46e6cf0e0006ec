#!/usr/bin/env bash
# Builds the app and runs all its tests, with the stand-in server (stubs/server) on this machine.
set -euo pipefail
cd "$(dirname "$0")"
source ./standin.sh
mvn -B clean test -Dstandin.url="$STANDIN_URL" "$@"
