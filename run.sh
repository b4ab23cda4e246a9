#!/usr/bin/env bash
# ./run.sh test  : installs what a new machine lacks, builds and runs the tests.
# ./run.sh start : the same install, then starts the app under Robolectric against the API stand-in.
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ] || ! command -v python3 >/dev/null; then
  apt-get update -qq
  apt-get install -y -qq aapt android-framework-res python3 >/dev/null
fi
hosts="api.example smartts.example app.example app-server.example download.example showapi.example"
grep -q "127.0.0.1 $hosts" /etc/hosts || echo "127.0.0.1 $hosts" >> /etc/hosts
case "$1" in
  test) mvn -B test ;;
  start) mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) echo "usage: $0 test|start" >&2; exit 2 ;;
esac
