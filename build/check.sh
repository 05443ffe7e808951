#!/usr/bin/env bash
# Developer aid: compiles the given files (and, through -sourcepath, what they reference) into /tmp/check-NAME.
# Usage: bash build/check.sh NAME file...
set -u
cd "$(dirname "$0")/.."
name=$1; shift
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
rm -rf /tmp/check-$name; mkdir -p /tmp/check-$name
javac -nowarn -Xmaxerrs 500 -encoding UTF-8 -proc:none -d /tmp/check-$name \
  -cp "target/classes-lib:$(cat target/cp.txt)" \
  -sourcepath src/main/java:stubs/android:target/generated-sources/r "$@" 2>&1 | grep -v "^Note:"
