#!/usr/bin/env bash
# Runs the app in its host, Robolectric, against the stand-in portal of stubs/ (started and
# stopped here).
#   bash run.sh test    builds the app and runs the tests
#   bash run.sh start   starts the app and prints what the home screen shows
set -euo pipefail
cd "$(dirname "$0")"
started=$(bash stubs/portal.sh start)
echo "$started"
# a portal that was up already is left running
case "$started" in *" up on "*) trap 'bash stubs/portal.sh stop' EXIT ;; esac
case "${1:-test}" in
	test) mvn -B test ;;
	start) mvn -B -q test -Dtest=ShowHome ;;
	*) echo "usage: bash run.sh test|start" >&2; exit 2 ;;
esac
