#!/usr/bin/env bash
# Starts an app under Robolectric against the stand-in server (stubs/server), as on a device:
#   bash tools/start.sh phone
# Prints the texts of each screen the app shows and saves a PNG of each (README: Start).
set -euo pipefail
cd "$(dirname "$0")/.."
case "${1:-}" in
  phone) module=app; start=PhoneStart; out=app/target/start/phone ;;
  *) echo "usage: bash tools/start.sh phone" >&2; exit 2 ;;
esac
python3 tools/android_setup.py
export MAVEN_OPTS="${MAVEN_OPTS:-} -Xmx8g -Xss8m"
log=$(mktemp)
# The start program is a Robolectric class kept with the tests; no test pattern matches it, so only
# -Dtest runs it, in the start tests' Surefire execution (the stand-in server and the app built first).
if ! { mvn -B -pl "stubs/server,$module" -am install -DskipTests >"$log" 2>&1 &&
    mvn -B -pl "$module" surefire:test@start-test -Dtest="$start" -Dpowtv.start.out="$PWD/$out" >>"$log" 2>&1; }; then
  cat "$log"; echo "start failed (log above)" >&2; exit 1
fi
sed -n '/^Stand-in server:/,/^\[INFO\] Tests run:/p' "$log" | grep -v '^\[INFO\] Tests run:'
rm -f "$log"
