#!/usr/bin/env bash
# Starts the web application: builds it, creates and loads the database when it is not there yet,
# and runs Jetty (http://localhost:8080/, https://localhost:8443/ with a client certificate).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q compile
if [ ! -f target/db/clienteligero.mv.db ]; then
  for program in schema.ClienteLigeroSchemaExporter schema.ConfigurationAdapterClienteLigero schema.ConfigurationAdapterCambioDomicilio; do
    mvn -B -q exec:java -Dexec.mainClass=es.daltatra.client.test.$program
  done
fi
exec mvn -B jetty:run
