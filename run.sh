#!/bin/bash
# The project's two commands. Both install what is missing (Debian's aapt and framework resources here; the backend
# script installs PostgreSQL/PostGIS and runs `npm ci`), start the local backend, and stop it when done.
#   bash run.sh test [mvn args]   builds and runs the tests
#   bash run.sh start [NAME]      runs the app under Robolectric (its host here): MyApplication, then the launcher
#                                 activity and the screen it opens; prints the path of a screenshot of that screen.
#                                 With NAME it starts as that user, logged in (made through the cloud code on first use)
set -euo pipefail
cd "$(dirname "$0")"
cmd=${1:-test}; shift || true
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
bash stubs/backend/parse-backend.sh start
trap 'bash stubs/backend/parse-backend.sh stop' EXIT
case $cmd in
  test) mvn -B test "$@" ;;
  start) mvn -B -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false -Duser="${1:-}" \
           -Dshot="${SHOT:-$PWD/target/screenshots/app.png}" | grep -a -v '^WARNING' ;;
  *) echo "usage: bash run.sh test|start" >&2; exit 2 ;;
esac
