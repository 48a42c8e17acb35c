#!/usr/bin/env bash
# Makes the stand-in servers' TLS key (server.p12) for the https host names the code calls, and the trust store
# (trust.p12) that the runs name in javax.net.ssl.trustStore. Made at build time; no key is committed.
set -euo pipefail
dir=$1
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
san=$(grep -v '^#' "$(dirname "$0")/../stubs/hosts" | awk '$2 != "localhost" {printf "%sdns:%s", (n++ ? "," : ""), $2}')
keytool -genkeypair -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -alias stubs -keyalg RSA \
  -keysize 2048 -validity 3650 -dname CN=stubs -ext "SAN=$san" >/dev/null
keytool -exportcert -keystore "$dir/server.p12" -storepass changeit -alias stubs -file "$dir/stubs.cer" >/dev/null
keytool -importcert -noprompt -keystore "$dir/trust.p12" -storetype PKCS12 -storepass changeit -alias stubs \
  -file "$dir/stubs.cer" >/dev/null
