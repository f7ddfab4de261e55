#!/usr/bin/env bash
# Sets up (Debian's aapt, the Android libraries as plain jars), builds both apps and runs all tests.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 tools/android_setup.py
export MAVEN_OPTS="${MAVEN_OPTS:-} -Xmx8g -Xss8m"
mvn -B "${@:-install}"
