#!/bin/sh
# Throwaway PostgreSQL cluster helpers, sourced by test.sh and start.sh.
# PGDIR: data folder, PGPORT: port. initdb and pg_ctl run as the postgres user when run as root.
PGBIN=$(ls -d /usr/lib/postgresql/*/bin 2>/dev/null | sort -V | tail -1)
if [ -z "$PGBIN" ]; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
	PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
fi

as_pg() {
	if [ "$(id -u)" = 0 ]; then su postgres -s /bin/sh -c "$*"; else sh -c "$*"; fi
}

pg_start() {
	if [ ! -f "$PGDIR/PG_VERSION" ]; then
		mkdir -p "$PGDIR"
		[ "$(id -u)" = 0 ] && chown postgres "$PGDIR"
		as_pg "$PGBIN/initdb -A trust -U postgres -E UTF8 -D $PGDIR" >/dev/null
	fi
	as_pg "$PGBIN/pg_ctl -D $PGDIR -o '-p $PGPORT -k /tmp -c listen_addresses=localhost' -l $PGDIR/log -w start" >/dev/null
}

pg_stop() {
	as_pg "$PGBIN/pg_ctl -D $PGDIR -m fast -w stop" >/dev/null
}

# pg_createdb NAME SCHEMA_FILE: creates the database from the schema file unless it exists
pg_createdb() {
	if ! psql -h localhost -p "$PGPORT" -U postgres -lqt | cut -d'|' -f1 | grep -qw "$1"; then
		psql -q -h localhost -p "$PGPORT" -U postgres -c "CREATE DATABASE $1" &&
		psql -q -v ON_ERROR_STOP=1 -h localhost -p "$PGPORT" -U postgres -d "$1" -f "$2" >/dev/null
	fi
}
