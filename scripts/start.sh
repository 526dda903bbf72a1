#!/usr/bin/env bash
# Starts the app on Robolectric as a device would (src/test/java/com/belmeno/Launcher.java):
# builds, then reads commands from standard input: tap TEXT, longtap TEXT, type TEXT, back,
# gps LAT LON, quit. Screens go to target/launcher/; the app's data is kept in target/launcher-state/.
# Extra arguments go to Maven (for example -o).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q "$@" test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=stubs/hosts \
  -cp "target/test-classes:target/classes:target/aar/monitor/classes.jar:target/aar/espresso-idling-resource/classes.jar:$(cat target/test-classpath.txt)" \
  com.belmeno.Launcher
