#!/usr/bin/env bash
# Lays out a server home at <H> from the template zaldetra-server/src/main/home: the jars of the build
# (run `mvn -B verify` first), this machine's PostgreSQL 15 and Java, and a database `truesight`
# on a port of its own, loaded from conf/database. Run as root, the home belongs to the service
# user (TS_USER, default truesight), as PostgreSQL's tools refuse root.
# Usage: bin/make-home.sh [--no-database] <H>   (--no-database: a fresh home, for the installer)
set -euo pipefail
REPO="$(cd "$(dirname "$0")/.." && pwd)"
NODB=; [ "${1:-}" = --no-database ] && { NODB=1; shift; }
[ $# -eq 1 ] || { echo "usage: $0 [--no-database] <server home>" >&2; exit 2; }
SVC_USER="${TS_USER:-truesight}"
PGBIN="${PGBIN:-/usr/lib/postgresql/15/bin}"
mkdir -p "$1"; H="$(cd "$1" && pwd)"
[ -z "$(ls -A "$H")" ] || { echo "$H is not empty" >&2; exit 1; }
ls "$REPO"/zaldetra-server/target/zaldetra-server-*.jar >/dev/null || { echo "build first: mvn -B verify" >&2; exit 1; }

cp -r "$REPO/zaldetra-server/src/main/home/." "$H/"
mkdir -p "$H/lib/boot" "$H/logs" "$H/tmp" "$H/data/dbbackup" "$H/conf/secure" "$H/modules/pgsql/bin" "$H/modules/jre/bin"
touch "$H/logs/dbcmdexec.log" # the installer (root) logs here, and so does psql, as the service user
cp "$REPO"/zaldetra-server/target/lib/*.jar "$REPO"/zaldetra-server/target/zaldetra-server-*.jar "$H/lib/"
mv "$H"/lib/stubs-*.jar "$H/lib/boot/"
ln -s "$PGBIN"/* "$H/modules/pgsql/bin/"
JBIN="$(dirname "$(readlink -f "$(command -v java)")")"
ln -s "$JBIN/java" "$JBIN/jstack" "$H/modules/jre/bin/" # jstack: tssh process threaddump

as_user() { if [ "$(id -u)" = 0 ]; then runuser -u "$SVC_USER" -- "$@"; else "$@"; fi; }
if [ "$(id -u)" = 0 ]; then chown -R "$SVC_USER:" "$H"; fi

# The database, unless --no-database (then the installer, ServerConfigurator, makes it)
if [ -z "$NODB" ]; then
PGPORT=$(sed -n 's/^app.required.port.1=//p' "$H/conf/services/dbsrv.conf")
as_user "$PGBIN/initdb" -D "$H/data/pgsql" -U postgres -A trust -E UTF8 >"$H/logs/initdb.log"
cat >>"$H/data/pgsql/postgresql.conf" <<CONF
port = $PGPORT
listen_addresses = 'localhost'
unix_socket_directories = '$H/tmp'
CONF
as_user "$PGBIN/pg_ctl" -D "$H/data/pgsql" -l "$H/logs/database.stdout.log" -w start >/dev/null
trap 'as_user "$PGBIN/pg_ctl" -D "$H/data/pgsql" -m fast -w stop >/dev/null' EXIT
psql() { as_user "$PGBIN/psql" -h localhost -p "$PGPORT" -U postgres -v ON_ERROR_STOP=1 -q "$@"; }
psql -d postgres -c "CREATE DATABASE truesight"
DBCONF="$H/conf/database"
for f in $(sed -n 's:.*<\(schemafile\|datafile\)>\(.*\)</\(schemafile\|datafile\)>.*:\2:p' "$DBCONF/databaseScriptExecution.xml"); do
  psql -d truesight -f "$DBCONF/$f"
done

# dbvault.ks: the secret as CredentialsManagerUtil.encryptString makes it
cat >"$H/tmp/Encrypt.java" <<'JAVA'
public class Encrypt {
    public static void main(String[] args) throws Exception {
        System.out.print(com.zaldetra.truesight.api.util.CredentialsManagerUtil.encryptString(args[0]));
    }
}
JAVA
SECRET=$("$H/modules/jre/bin/java" -cp "$H/lib/*" "$H/tmp/Encrypt.java" postgres)
rm "$H/tmp/Encrypt.java"
mkdir -p "$H/conf/secure"
printf 'host=localhost\nport=%s\nidentity=postgres\nsecret=%s\n' "$PGPORT" "$SECRET" >"$H/conf/secure/dbvault.ks"
fi
# Tomcat's self-signed key for HTTPS (modules/tomcat/conf/server.xml names it and its password)
keytool -genkeypair -alias tomcat -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext san=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$H/conf/secure/tomcat.p12" \
  -storepass tsws-local -keypass tsws-local >/dev/null 2>&1
if [ "$(id -u)" = 0 ]; then chown -R "$SVC_USER:" "$H"; fi
echo "server home ready: $H"
