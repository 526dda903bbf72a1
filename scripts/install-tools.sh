#!/usr/bin/env bash
# Installs what the build needs from Debian: aapt (v1), the Android framework resources it links
# against, and sqlite3 for the database asset. Needs root (as on the dev machines and CI). Idempotent.
set -euo pipefail
FW=/usr/share/android-framework-res/framework-res.apk
if command -v aapt >/dev/null 2>&1 && command -v sqlite3 >/dev/null 2>&1 && [ -f "$FW" ]; then
  exit 0
fi
SUDO=""
[ "$(id -u)" -ne 0 ] && SUDO="sudo"
export DEBIAN_FRONTEND=noninteractive
$SUDO apt-get update -qq
$SUDO apt-get install -y -qq aapt android-framework-res sqlite3 >/dev/null
command -v aapt >/dev/null && command -v sqlite3 >/dev/null && [ -f "$FW" ]
