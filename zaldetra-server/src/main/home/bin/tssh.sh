#!/usr/bin/env bash
# tssh: the server's command shell, on the server home this script lies in.
H="$(cd "$(dirname "$0")/.." && pwd)"
# It calls this home's server over HTTPS, and trusts that server's key (server.xml names it and its password).
exec "$H/modules/jre/bin/java" -Dts.home.dir="$H" -Dcatalina.base="$H/modules/tomcat" \
  -Djavax.net.ssl.trustStore="$H/conf/secure/tomcat.p12" -Djavax.net.ssl.trustStorePassword=tsws-local \
  -Dlogback.configurationFile="$H/conf/tssh-logback.xml" -cp "$H/lib/boot/*:$H/lib/*" \
  com.zaldetra.truesight.platform.shell.ShellMain "$@"
