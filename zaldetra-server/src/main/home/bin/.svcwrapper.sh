#!/usr/bin/env bash
# The service's start and stop, as the init script runs them (`.svcwrapper.sh start|stop <H>`):
# ServicesWrapper starts or stops the database, the index server and the server (CSR) of home <H>.
H="${2:-$(cd "$(dirname "$0")/.." && pwd)}"
exec "$H/modules/jre/bin/java" -Dts.home.dir="$H" -cp "$H/lib/boot/*:$H/lib/*" \
  com.zaldetra.truesight.api.install.services.ServicesWrapper "$1"
