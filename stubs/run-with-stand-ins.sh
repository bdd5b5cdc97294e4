#!/usr/bin/env bash
# Tries Submit against the stand-ins (not part of Submit): builds, starts two grade-server
# stand-ins, the proxy and the update site on loopback ports, points Submit's own preferences
# (kept under target/run-prefs) at them, then starts Submit. The stand-ins stop with Submit.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
PREFS="-Djava.util.prefs.userRoot=target/run-prefs"
java -cp "$CP" stub.GradeServer 8801 target/grader1 "127.0.0.1:8801 127.0.0.1:8802" & GG1=$!
java -cp "$CP" stub.GradeServer 8802 target/grader2 "127.0.0.1:8801 127.0.0.1:8802" & GG2=$!
java -cp "$CP" stub.Proxy 8800 & PROXY=$!
java -cp "$CP" stub.UpdateSite 8808 "${LATEST_VERSION:-3.0.2}" & SITE=$!
trap 'kill $GG1 $GG2 $PROXY $SITE 2>/dev/null' EXIT
java $PREFS -cp "$CP" stub.SetPreference dravezo/submit server.list "submit://127.0.0.1:8801|submit://127.0.0.1:8802"
java $PREFS -cp "$CP" stub.SetPreference dravezo/updater update.url "http://127.0.0.1:8808/updates/version.txt"
java $PREFS -cp "$CP" dravezo.submit.Submit "$@"
