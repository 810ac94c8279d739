#!/bin/bash
# Certificados de PRUEBA para los sustitutos de stubs/ (nada de esto vale fuera de ellos).
# Genera con keytool:
#   ac.p12         dos autoridades de prueba: "AC PRUEBAS SELBEZO" y una con
#                  O=DIRECCION GENERAL DE LA POLICIA para el certificado de firma del DNIe
#   servidor.p12   certificado del sustituto de los servicios (inter-dev.example,
#                  intra-dev.example, localhost), firmado por la AC de pruebas
#   confianza.p12  almacén de confianza con las dos AC (cliente y servidor)
#   usuario.p12    almacén del usuario para el sustituto del almacén de certificados:
#                  empresa, persona, dnie-firma, dnie-autenticacion y sin-nif
# Todas las contraseñas son "changeit".
set -euo pipefail
cd "$(dirname "$0")"
rm -f ac.p12 servidor.p12 confianza.p12 usuario.p12 ./*.pem ./*.csr
P=changeit
K="keytool -storetype PKCS12 -storepass $P -keypass $P"
DIAS=7300

$K -keystore ac.p12 -genkeypair -alias ac -keyalg RSA -keysize 2048 -validity $DIAS \
   -dname "CN=AC PRUEBAS SELBEZO, O=PRUEBAS, C=ES" -ext bc:c
$K -keystore ac.p12 -genkeypair -alias acdnie -keyalg RSA -keysize 2048 -validity $DIAS \
   -dname "CN=AC DNIE PRUEBAS, O=DIRECCION GENERAL DE LA POLICIA, C=ES" -ext bc:c
$K -keystore ac.p12 -exportcert -rfc -alias ac -file ac.pem
$K -keystore ac.p12 -exportcert -rfc -alias acdnie -file acdnie.pem
$K -keystore confianza.p12 -importcert -noprompt -alias ac -file ac.pem
$K -keystore confianza.p12 -importcert -noprompt -alias acdnie -file acdnie.pem

# emitir ALMACEN ALIAS AC DN [EXTENSION]
emitir() {
	$K -keystore "$1" -genkeypair -alias "$2" -keyalg RSA -keysize 2048 -validity $DIAS -dname "$4"
	$K -keystore "$1" -certreq -alias "$2" -file "$2.csr"
	$K -keystore ac.p12 -gencert -alias "$3" -infile "$2.csr" -outfile "$2.pem" -rfc -validity $DIAS ${5:+-ext "$5"}
	cat "$3.pem" "$2.pem" > "$2.cadena.pem"
	$K -keystore "$1" -importcert -noprompt -alias "$2" -file "$2.cadena.pem"
}
emitir servidor.p12 servidor ac "CN=inter-dev.example, O=PRUEBAS, C=ES" "san=dns:inter-dev.example,dns:intra-dev.example,dns:localhost"
emitir usuario.p12 empresa ac "CN=ENTIDAD EMPRESA EJEMPLO SL - CIF B12345674, O=EMPRESA EJEMPLO SL, C=ES"
emitir usuario.p12 persona ac "CN=NOMBRE ESPAÑOL ESPAÑOL JUAN - NIF 12345678Z, C=ES"
emitir usuario.p12 dnie-firma acdnie "CN=ESPAÑOL ESPAÑOL JUAN (FIRMA), SERIALNUMBER=12345678Z, C=ES"
emitir usuario.p12 dnie-autenticacion acdnie "CN=ESPAÑOL ESPAÑOL JUAN (AUTENTICACIÓN), SERIALNUMBER=12345678Z, C=ES"
emitir usuario.p12 sin-nif ac "CN=CERTIFICADO DE PRUEBAS SIN NIF, O=PRUEBAS, C=ES"
rm -f ./*.pem ./*.csr
