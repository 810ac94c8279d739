#!/bin/bash
# Arranca el sustituto de los servicios de la Agencia (stubs/servidor), presenta la
# declaración indicada con el ejemplo examples/Presentar.java y para el sustituto al
# terminar. Necesita poder abrir el puerto 443 (root) y una pantalla (DISPLAY).
# Uso: bash stubs/presentar.sh [examples/adeudo.200]
set -euo pipefail
DECLA=$(realpath "${1:-examples/adeudo.200}")
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
CP="target/classes:target/test-classes:$(cat target/cp.txt)"
java -cp "$CP" sustituto.ServidorAgencia stubs &
SUSTITUTO=$!
trap 'kill $SUSTITUTO' EXIT
until (echo > /dev/tcp/127.0.0.1/443) 2>/dev/null; do sleep 0.5; done
java -Duser.language=es -Duser.country=ES \
	-Djdk.net.hosts.file=stubs/hosts \
	-Djavax.net.ssl.trustStore=stubs/certs/confianza.p12 -Djavax.net.ssl.trustStorePassword=changeit \
	-Dalmacen.fichero=stubs/certs/usuario.p12 -Dalmacen.clave=changeit \
	-cp "$CP" Presentar "$DECLA"
