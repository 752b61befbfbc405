#!/usr/bin/env bash
# Installs and starts MariaDB, creates the database, loads the schema and the sample data, and starts
# the stand-ins of the outside servers (stubs/server.py, port 18080). Can be run again.
set -e
cd "$(dirname "$0")"
if [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    service mariadb start >/dev/null
fi
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS sdk DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'sdk'@'localhost' IDENTIFIED BY 'sdk';
GRANT ALL ON sdk.* TO 'sdk'@'localhost';
SQL
mariadb -uroot sdk < src/main/resources/schema.sql
mariadb -uroot sdk < stubs/sample-data.sql
if ! (exec 3<>/dev/tcp/localhost/18080) 2>/dev/null; then
    nohup python3 stubs/server.py >stubs/server.log 2>&1 &
    sleep 1
fi
