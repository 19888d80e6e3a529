#!/usr/bin/env bash
# Starts the stand-ins of stubs/ and the app in Robolectric from the manifest's launcher activity, then
# reads console commands from standard input, one a line (see README). Builds first when needed.
# ./start.sh --tablet runs the app as a tablet with a customer display.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile -Dbuild.dir="$PWD/target" >&2
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath >&2
[ "$1" = --tablet ] && tablet=-Dconsole.tablet=true
exec java -Duser.timezone=Asia/Shanghai $tablet --add-opens java.base/java.io=ALL-UNNAMED -cp "target/test-classes:target/classes:$(cat target/test.classpath)" host.Console
