#!/bin/sh
# Starts PostgreSQL (server database dsa_server and application database dsa_app, made from the schema
# files on first start), the stand-ins of stubs/, and the web app in Jetty on http://localhost:8080/.
cd "$(dirname "$0")/.." || exit 1
PGDIR=${PGDIR:-/tmp/dsa-pgdata}
PGPORT=${PGPORT:-55433}
. scripts/pg.sh
pg_start || exit 1
pg_createdb dsa_server src/main/resources/schema/server.sql
pg_createdb dsa_app src/main/resources/schema/application.sql
STUBS_PID=""
for stub in stubs/*.java; do
	[ -f "$stub" ] || continue
	java "$stub" &
	STUBS_PID="$STUBS_PID $!"
done
trap 'kill $STUBS_PID 2>/dev/null; pg_stop' EXIT INT TERM
mvn -B jetty:run-war -DskipTests -Djetty.http.port=${PORT:-8080}
