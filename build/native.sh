#!/usr/bin/env bash
# Builds the native-library stand-in in stubs/native (libSafe) for this machine into <target>/native.
# Usage: native.sh <target dir> <java home>
set -euo pipefail
target=$1
java_home=$2
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  "$root/stubs/native/safe.c" -o "$target/native/libSafe.so"
