#!/usr/bin/env bash
# tssh: the server's command shell, on the server home this script lies in.
H="$(cd "$(dirname "$0")/.." && pwd)"
exec "$H/modules/jre/bin/java" -Dts.home.dir="$H" -Dcatalina.base="$H/modules/tomcat" \
  -Dlogback.configurationFile="$H/conf/tssh-logback.xml" -cp "$H/lib/boot/*:$H/lib/*" \
  com.zaldetra.truesight.platform.shell.ShellMain "$@"
