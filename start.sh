#!/usr/bin/env bash
# Starts the app under Robolectric (README "Starting the app"): ./start.sh --type "nihao "
set -euo pipefail
cd "$(dirname "$0")"
type=""
while [ $# -gt 0 ]; do
  case "$1" in
    --type) type="$2"; shift 2 ;;
    --type=*) type="${1#--type=}"; shift ;;
    *) echo "usage: $0 [--type KEYS]" >&2; exit 2 ;;
  esac
done
bash build/packages.sh
export MAVEN_OPTS="${MAVEN_OPTS:--Xmx4g -Xss4m}"
mvn -B -Pstart test "-Dxime.type=$type"
