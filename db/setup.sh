#!/usr/bin/env bash
# Creates (or recreates) the store database "store" and the central database "central" on the
# local MariaDB, with the schema and the seed data, and the login the program uses.
set -e
cd "$(dirname "$0")"
SQL="${MYSQL:-mysql -uroot}"
for db in store central; do
  $SQL -e "DROP DATABASE IF EXISTS $db; CREATE DATABASE $db CHARACTER SET utf8mb4;"
  $SQL "$db" < schema.sql
  $SQL "$db" < seed.sql
done
$SQL -e "CREATE USER IF NOT EXISTS 'store'@'localhost' IDENTIFIED BY 'store';
GRANT ALL ON store.* TO 'store'@'localhost'; GRANT ALL ON central.* TO 'store'@'localhost';"
