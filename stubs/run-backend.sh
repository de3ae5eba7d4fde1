#!/bin/sh
# Starts the stand-in for the app's backend in the foreground (Ctrl-C stops it).
# Env: YY_BACKEND_PORT (default 8088), YY_BACKEND_SEED (default stubs/backend-seed.json).
set -e
cd "$(dirname "$0")/.."
mvn -q -B compile
GSON="${MAVEN_REPO:-$HOME/.m2/repository}/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
exec java -cp "target/classes:$GSON" com.elrivia.yy.stubs.backend.BackendStub
