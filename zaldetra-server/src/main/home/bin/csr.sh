#!/usr/bin/env bash
# Starts the server process (BootStrap) alone, in the foreground, with the JVM options of
# conf/services/csr.conf. The database and the index server must run already
# (tssh.sh process start database, tssh.sh process start indexserver).
H="$(cd "$(dirname "$0")/.." && pwd)"
mapfile -t OPTS < <(sed -n 's/^vm\.args\.system\.[0-9]*=//p' "$H/conf/services/csr.conf" | sed "s#\${truesight.home}#$H#g")
exec "$H/modules/jre/bin/java" "${OPTS[@]}" -cp "$H/lib/boot/*:$H/lib/*" com.zaldetra.truesight.platform.BootStrap
