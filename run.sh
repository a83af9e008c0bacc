#!/usr/bin/env bash
# Starts a screen of the app under Robolectric with the stub server (see README):
#   bash run.sh                    the launcher screen
#   bash run.sh AcvCategories      any declared screen by its class name (acv screens too)
#   bash run.sh ActivityImage -Dextra.filename=wp_001
set -euo pipefail
cd "$(dirname "$0")"
screen="${1:-}"; shift || true
mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false -Dscreen="$screen" "$@"
