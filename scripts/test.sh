#!/bin/sh
# Builds the war and runs every test against a throwaway PostgreSQL cluster.
cd "$(dirname "$0")/.." || exit 1
PGDIR=$(mktemp -d /tmp/dsa-test-pg.XXXXXX)
PGPORT=${PGPORT:-55432}
. scripts/pg.sh
pg_start || exit 1
trap 'pg_stop; rm -rf "$PGDIR"' EXIT
mvn -B -q package -Dtest.db.url="jdbc:postgresql://localhost:$PGPORT/postgres" "$@"
