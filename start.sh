#!/bin/sh
# Builds the game, starts the provider's web server stand-in, then the game in MicroEmulator.
set -e
cd "$(dirname "$0")"
PORT=${PROVIDER_PORT:-8099}
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=target/classes:$(cat target/classpath.txt)
java -cp "$CP" provider.ProviderServer "$PORT" stubs/www &
SERVER=$!
trap 'kill $SERVER' EXIT
if [ -z "$DISPLAY" ]; then
    Xvfb :77 -screen 0 480x400x24 &
    trap 'kill $SERVER $!' EXIT
    export DISPLAY=:77
fi
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$PORT" -cp "$CP" org.microemu.app.Main \
    --usesystemclassloader --resizableDevice 240 320 --propertiesjad DiamentyAtlantydy.jad \
    pl.calmetix.diament2.BoardGameCanvas "$@"
