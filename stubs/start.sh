#!/usr/bin/env bash
# Starts the local replacement servers (stubs/servers) and then MicroEmulator with one MIDlet of the
# JAD; the servers stop when the emulator exits. Everything the run writes stays under run/: the
# servers' log and received mail (run/mail), the SMS stand-in's file, and the emulator's home with its
# file system (run/home/.microemulator/filesystem/c and e) and record stores.
#   bash stubs/start.sh <MIDlet class> [headless]
# e.g. bash stubs/start.sh com.hello.HelloWorld
set -euo pipefail
cd "$(dirname "$0")/.."
MIDLET=${1:?usage: bash stubs/start.sh <MIDlet class> [headless]}
MAIN=org.microemu.app.Main
if [ "${2:-}" = headless ]; then
  MAIN=org.microemu.app.Headless
fi
ROOT=$PWD
RUN=$ROOT/run
PORT=${STUB_PROXY_PORT:-18080}
mkdir -p "$RUN/home/.microemulator/filesystem/c/recordings" "$RUN/home/.microemulator/filesystem/e"

# build (package also compiles stubs/servers, the test sources); class paths cached in target/
mvn -B -q -DskipTests package
for scope in runtime test; do
  if [ ! -s "target/classpath-$scope.txt" ] || [ pom.xml -nt "target/classpath-$scope.txt" ]; then
    mvn -B -q dependency:build-classpath -Dmdep.includeScope=$scope -Dmdep.outputFile="target/classpath-$scope.txt"
  fi
done

listening() {
  (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}
for port in "$PORT" 1080 2525; do
  if listening $port; then
    echo "port $port is already in use (local servers of another run?)" >&2
    exit 1
  fi
done
java -cp "target/test-classes:target/classes:$(cat target/classpath-test.txt)" \
  -Dstub.proxy.port="$PORT" -Dstub.run.dir="$RUN" stubs.LocalServers > "$RUN/servers.log" 2>&1 &
SERVERS=$!
EMULATOR=
stop() {
  kill $EMULATOR $SERVERS 2>/dev/null || true
  wait $EMULATOR $SERVERS 2>/dev/null || true
}
trap stop EXIT
trap 'exit 143' TERM INT

for i in $(seq 1 150); do
  if kill -0 $SERVERS 2>/dev/null && listening "$PORT" && listening 1080 && listening 2525; then
    break
  fi
  if ! kill -0 $SERVERS 2>/dev/null || [ "$i" = 150 ]; then
    echo "the local servers did not start; see $RUN/servers.log" >&2
    cat "$RUN/servers.log" >&2
    exit 1
  fi
  sleep 0.2
done
echo "local servers listening (proxy 127.0.0.1:$PORT, 1080, 2525); log: $RUN/servers.log"

HOME="$RUN/home" java \
  -Duser.home="$RUN/home" \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
  -Djdk.net.hosts.file="$ROOT/stubs/hosts" \
  -Duser.language=ru -Duser.country=RU -Dmicroedition.locale=ru \
  -Dsupports.mixing=false \
  -Daudio.encodings="encoding=amr encoding=pcm" \
  -Dvideo.snapshot.encodings="encoding=png encoding=jpeg" \
  -Dfileconn.dir.recordings=file:///c/recordings/ \
  -Dfileconn.dir.memorycard=file:///e/ \
  -Dstandin.camera.file="$ROOT/stubs/camera.png" \
  -Dstandin.microphone.file="$ROOT/stubs/microphone.amr" \
  -Dstub.sms.file="$RUN/sms.txt" \
  -cp "target/classes:$(cat target/classpath-runtime.txt)" \
  $MAIN --propertiesjad src/main/jad/SKL-HelloWorld.jad --appclassloader system \
  --impl org.microemu.cldc.file.FileSystem "$MIDLET" > >(tee "$RUN/emulator.log") 2>&1 &
EMULATOR=$!
wait $EMULATOR
