#!/bin/sh
# Builds the native-library stand-ins: every stubs/native/*.c into lib<name>.so for each name on
# its "native-libs:" line (the file's base name when it has none), with the machine's gcc.
# Usage: tools/native-build.sh [output dir, default target/native]
set -eu
ROOT=$(cd "$(dirname "$0")/.." && pwd)
SRC="$ROOT/stubs/native"
OUT=${1:-"$ROOT/target/native"}
if [ -z "${JAVA_HOME:-}" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
[ -f "$JAVA_HOME/include/jni.h" ] || { echo "native-build: no jni.h under $JAVA_HOME/include" >&2; exit 1; }
CC=${CC:-gcc}
mkdir -p "$OUT"
for c in "$SRC"/*.c; do
    names=$(sed -n 's/.*native-libs:\(.*\)$/\1/p' "$c" | head -n 1 | sed 's/\*\///')
    [ -n "$names" ] || names=$(basename "$c" .c)
    first=""
    for name in $names; do
        so="$OUT/lib$name.so"
        if [ -z "$first" ]; then
            first=$so
            if [ ! -f "$so" ] || [ "$c" -nt "$so" ] || [ "$SRC/standin_media.h" -nt "$so" ] || [ "$0" -nt "$so" ]; then
                "$CC" -shared -fPIC -O2 -std=gnu99 -Wall -pthread \
                    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" -I"$SRC" \
                    -o "$so" "$c" -lm
            fi
        elif [ ! -f "$so" ] || [ "$first" -nt "$so" ]; then
            cp "$first" "$so"
        fi
    done
done
