#!/usr/bin/env bash
# Console start: builds the stand-in server (stubs/) and the plug-in, then runs the stand-in
# server in run/ with the plug-in loaded. Options such as --with PlaceholderAPI,TAB,FancyNpcs
# are handed on. Lines are read from standard input until end of input.
set -euo pipefail
cd "$(dirname "$0")"
JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
export JAVA_HOME PATH="$JAVA_HOME/bin:$PATH"
mvn -B -q -f stubs/pom.xml install -DskipTests >&2
mvn -B -q package -DskipTests >&2
mkdir -p run
cd run
exec java -cp "../stubs/target/paper-standin-1.21.1.jar:../stubs/target/lib/*" standin.Console --dir . --plugin ../target/MinecraftAlarm.jar "$@"
