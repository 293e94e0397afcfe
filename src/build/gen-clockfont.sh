#!/bin/sh
# Makes src/main/assets/fonts/regular.otf, the digit font of the flip clock (view/clocktimer/TabDigit):
# the digits of Debian's DejaVu Sans Mono Bold (fonts-dejavu-core; free licence), cut with fontTools' pyftsubset.
set -eu
pyftsubset /usr/share/fonts/truetype/dejavu/DejaVuSansMono-Bold.ttf --text=0123456789 \
  --layout-features='' --no-hinting --output-file=src/main/assets/fonts/regular.otf
