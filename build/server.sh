#!/usr/bin/env bash
# Builds and starts the stand-in for the app's REST backend (stubs/server) on $SERVER_IP (default 127.0.0.1):443, with
# target/server/hosts mapping the app's hosts to it; it exits when pid $1 (default: our parent) is gone.
set -euo pipefail
cd "$(dirname "$0")/.."
WATCH="${1:-$PPID}"
OUT=target/server
IP="${SERVER_IP:-127.0.0.1}"
GSON=~/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar
mkdir -p "$OUT/classes"
[ -f "$GSON" ] || mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.8.9
if [ ! -f "$OUT/keystore.p12" ]; then
  rm -f "$OUT/truststore.p12"
  SAN=$(awk '{for(i=2;i<=NF;i++) printf "%sdns:%s", (n++?",":""), $i}' build/hosts)
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.example" \
    -ext "SAN=$SAN,ip:127.0.0.1" -keystore "$OUT/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
if [ ! -f "$OUT/truststore.p12" ]; then
  keytool -exportcert -alias server -keystore "$OUT/keystore.p12" -storepass changeit -rfc -file "$OUT/server.pem" >/dev/null 2>&1
  keytool -importcert -noprompt -alias server -file "$OUT/server.pem" -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
sed "s/^127\.0\.0\.1 /$IP /" build/hosts >"$OUT/hosts"
javac -nowarn -d "$OUT/classes" -cp "$GSON" stubs/server/*.java
if [ -f "$OUT/server.pid" ]; then
  OLD=$(cat "$OUT/server.pid")
  grep -qs StandInServer "/proc/$OLD/cmdline" && kill "$OLD" 2>/dev/null || true
  for _ in $(seq 50); do kill -0 "$OLD" 2>/dev/null || break; sleep 0.1; done
  rm -f "$OUT/server.pid"
fi
setsid nohup java -cp "$OUT/classes:$GSON" StandInServer "$WATCH" stubs/server/seed.json "$OUT/keystore.p12" "$IP" \
  >"$OUT/server.log" 2>&1 </dev/null &
echo $! >"$OUT/server.pid"
for _ in $(seq 100); do
  (exec 3<>/dev/tcp/$IP/443) 2>/dev/null && exit 0
  sleep 0.2
done
echo "server did not start, see $OUT/server.log" >&2
exit 1
