#!/usr/bin/env bash
# The app's start: builds, then runs the host stand-in (Host) with commands from standard input.
set -e
cd "$(dirname "$0")/../.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/cp.txt)" \
    org.junit.runner.JUnitCore jp.gartador.oakhair.host.Host
