#!/usr/bin/env bash
# Starts an app under Robolectric against the stand-in server (stubs/server), as on a device:
#   bash tools/start.sh phone     (PNGs in app/target/start/phone)
#   bash tools/start.sh tv        (PNGs in tv/target/tv-start)
# Prints the texts of each screen the app shows and saves a PNG of each (README: Start).
set -euo pipefail
cd "$(dirname "$0")/.."
case "${1:-}" in
  phone) module=app; start=PhoneStart; props="-Dpowtv.start.out=$PWD/app/target/start/phone"
         show() { sed -n '/^Stand-in server:/,/^\[INFO\] Tests run:/p' "$1" | grep -v '^\[INFO\] Tests run:'; } ;;
  tv) module=tv; start=TvStartRun; props="-Dtv.start.out=$PWD/tv/target/tv-start"
      show() { grep '^\[tv-start\]' "$1"; } ;;
  *) echo "usage: bash tools/start.sh phone|tv" >&2; exit 2 ;;
esac
python3 tools/android_setup.py
export MAVEN_OPTS="${MAVEN_OPTS:-} -Xmx8g -Xss8m"
log=$(mktemp)
# The start program is a Robolectric class kept with the tests; no test pattern matches it, so only
# -Dtest runs it (the stand-in server and the apps built first).
if ! { mvn -B -pl "stubs/server,$module" -am install -DskipTests >"$log" 2>&1 &&
    mvn -B -pl "$module" surefire:test -Dtest="$start" "$props" >>"$log" 2>&1; }; then
  cat "$log"; echo "start failed (log above)" >&2; exit 1
fi
show "$log"
rm -f "$log"
