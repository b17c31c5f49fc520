-- UDT
-- Run as the application's UDT user (db_udt_user): it owns these objects and runs the UDT
-- commands, which create the tables "_$_<id>" owned by db_udt_user and shared with db_user.
-- The application user (db_user) reads the metadata and fills the UDT tables (uid from data_id_seq).

CREATE SEQUENCE data_id_seq;

CREATE TABLE _udt_table (
    id serial PRIMARY KEY,
    name varchar NOT NULL UNIQUE
);

CREATE TABLE _udt_field (
    id serial PRIMARY KEY,
    name varchar NOT NULL,
    data_type varchar NOT NULL,
    indexed boolean NOT NULL,
    index_name varchar,
    ref_table_id integer NOT NULL REFERENCES _udt_table(id),
    allow_null boolean NOT NULL,
    default_value varchar,
    UNIQUE (ref_table_id, name)
);

-- Every UDT table fires this trigger; nothing is recorded for the changes.
CREATE FUNCTION udt_data_monitor() RETURNS trigger LANGUAGE plpgsql AS $$
BEGIN
    RETURN NULL;
END
$$;

GRANT USAGE ON SEQUENCE data_id_seq TO PUBLIC;
GRANT SELECT ON _udt_table, _udt_field TO PUBLIC;

-- UDS
-- User-defined contracts, their packages (full dotted names, "_" the default) and services.
-- A contract in the recycle bin is renamed "_!_<name>". Definitions are XML text.

CREATE TABLE _uds_contract (
    id serial PRIMARY KEY,
    name varchar NOT NULL UNIQUE,
    definition text NOT NULL,
    enabled boolean NOT NULL DEFAULT true
);

CREATE TABLE _uds_package (
    id serial PRIMARY KEY,
    ref_contract_id integer NOT NULL REFERENCES _uds_contract(id) ON DELETE CASCADE,
    name varchar NOT NULL,
    UNIQUE (ref_contract_id, name)
);

CREATE TABLE _uds_service (
    id serial PRIMARY KEY,
    ref_package_id integer NOT NULL REFERENCES _uds_package(id) ON DELETE CASCADE,
    name varchar NOT NULL,
    definition text NOT NULL,
    enabled boolean NOT NULL DEFAULT true,
    UNIQUE (ref_package_id, name)
);

GRANT SELECT, INSERT, UPDATE, DELETE ON _uds_contract, _uds_package, _uds_service TO PUBLIC;
GRANT USAGE ON SEQUENCE _uds_contract_id_seq, _uds_package_id_seq, _uds_service_id_seq TO PUBLIC;

-- Batch
-- Statements stored by SharedServiceBatchProvider; a batch runs in sequence order and is then
-- removed. Written by the application user (db_user).
CREATE TABLE _dsa_batch (
    batch_id varchar NOT NULL,
    sequence integer NOT NULL,
    sql text NOT NULL,
    PRIMARY KEY (batch_id, sequence)
);

GRANT SELECT, INSERT, DELETE ON _dsa_batch TO PUBLIC;
