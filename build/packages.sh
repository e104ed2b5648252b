#!/usr/bin/env bash
# Installs the Debian packages that the build, the tests and the start need (called by .ci/run and start.sh).
set -euo pipefail
need=(unzip aapt android-framework-res librime1 librime-bin rime-data-luna-pinyin rime-data-stroke rime-data-pinyin-simp
  rime-data-double-pinyin)
missing=()
for p in "${need[@]}"; do dpkg -s "$p" >/dev/null 2>&1 || missing+=("$p"); done
if [ ${#missing[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}"
fi
