#!/usr/bin/env bash
# Starts an app under Robolectric against the stand-in server (stubs/server), prints the texts of each screen it goes
# through and saves them as PNGs: bash tools/start.sh tv (the TV app: tv/target/tv-start/*.png).
set -euo pipefail
cd "$(dirname "$0")/.."
case "${1:-}" in
  tv) module=tv; run=TvStartRun ;;
  *) echo "usage: bash tools/start.sh tv" >&2; exit 2 ;;
esac
python3 tools/android_setup.py
export MAVEN_OPTS="${MAVEN_OPTS:-} -Xmx8g -Xss8m"
# Builds what the module needs (-am), then runs only its start run.
mvn -B -pl "$module" -am test -Dtest="$run" -Dsurefire.failIfNoSpecifiedTests=false
