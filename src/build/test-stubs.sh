#!/bin/sh
# Test stand-ins, run by exec-maven-plugin (generate-test-resources) from the project base dir:
#   sh src/build/test-stubs.sh <keytool>
# Output: target/native/libmsaoaidsec.so  empty shared library (System.loadLibrary("msaoaidsec"))
#         target/tls/stub.p12             self-signed key + certificate, SAN = every name in stubs/hosts;
#                                         keyStore of the stand-in HTTPS server and trustStore of the test JVM
set -eu
KEYTOOL=${1:-keytool}
mkdir -p target/native target/tls
if [ ! target/native/libmsaoaidsec.so -nt stubs/native/msaoaidsec.c ]; then
  gcc -shared -fPIC -o target/native/libmsaoaidsec.so stubs/native/msaoaidsec.c
fi
if [ ! target/tls/stub.p12 -nt stubs/hosts ]; then
  san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' stubs/hosts)ip:127.0.0.1
  rm -f target/tls/stub.p12
  "$KEYTOOL" -genkeypair -keystore target/tls/stub.p12 -storetype PKCS12 -storepass changeit \
    -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=$san"
fi
