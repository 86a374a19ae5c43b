#!/bin/bash
# Installs what the build needs and is missing (Debian's aapt and framework resources), then builds and runs the tests.
# usage: bash test.sh [extra mvn args]
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res
fi
mvn -B test "$@"
