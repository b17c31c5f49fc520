-- Server database of a DSA server: one row in "server" per server name, its configuration,
-- its applications and the shared contracts every application of that server offers.

CREATE TABLE server (
    id serial PRIMARY KEY,
    name varchar NOT NULL UNIQUE,
    update_info varchar NOT NULL DEFAULT '',
    configuration text
);

-- config and resource are XML (<Config>, <Resources>); expired_date null means no expiry.
CREATE TABLE application (
    id serial PRIMARY KEY,
    name varchar NOT NULL,
    ref_server_id integer NOT NULL REFERENCES server(id),
    resource text,
    config text,
    update_info varchar NOT NULL DEFAULT '',
    enabled boolean NOT NULL DEFAULT true,
    deploy_version varchar NOT NULL DEFAULT '',
    expired_date date,
    UNIQUE (ref_server_id, name)
);

CREATE TABLE application_params (
    ref_server_id integer NOT NULL REFERENCES server(id),
    application_name varchar NOT NULL,
    param_name varchar NOT NULL,
    param_value text,
    PRIMARY KEY (ref_server_id, application_name, param_name)
);

-- Shared contracts: config is the contract's <Config> (Authentication, CertificateProvider, Usage).
CREATE TABLE contract (
    id serial PRIMARY KEY,
    ref_server_id integer NOT NULL REFERENCES server(id),
    name varchar NOT NULL,
    config text,
    resource text,
    update_info varchar NOT NULL DEFAULT '',
    enabled boolean NOT NULL DEFAULT true,
    is_default boolean NOT NULL DEFAULT false,
    visible boolean NOT NULL DEFAULT true,
    UNIQUE (ref_server_id, name)
);

-- name is the package full name, e.g. "UDTService.DDL".
CREATE TABLE package (
    id serial PRIMARY KEY,
    ref_contract_id integer NOT NULL REFERENCES contract(id) ON DELETE CASCADE,
    name varchar NOT NULL,
    definition text,
    UNIQUE (ref_contract_id, name)
);

CREATE TABLE service (
    id serial PRIMARY KEY,
    ref_package_id integer NOT NULL REFERENCES package(id) ON DELETE CASCADE,
    name varchar NOT NULL,
    definition text,
    UNIQUE (ref_package_id, name)
);

CREATE TABLE contract_params (
    server_name varchar NOT NULL,
    application_name varchar NOT NULL,
    contract_name varchar NOT NULL,
    param_name varchar NOT NULL,
    context text,
    PRIMARY KEY (server_name, application_name, contract_name, param_name)
);

-- Sessions of contracts whose session manager is of type DB.
CREATE TABLE session (
    server_name varchar NOT NULL,
    application_name varchar NOT NULL,
    contract_name varchar NOT NULL,
    session_id varchar NOT NULL,
    user_info text NOT NULL,
    properties text NOT NULL DEFAULT '',
    expire_time timestamp NOT NULL,
    PRIMARY KEY (server_name, application_name, contract_name, session_id)
);

-- Users of the "sm" contract when its Basic UserInfoStorage is of type Database; password is the
-- hash provider's output, roles comma-separated.
CREATE TABLE account (
    name varchar PRIMARY KEY,
    password varchar NOT NULL,
    roles varchar NOT NULL DEFAULT ''
);
