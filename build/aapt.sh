#!/usr/bin/env bash
# Packages src/main (manifest, res, assets) with Debian's aapt into $1/resources.ap_ for Robolectric.
# Every resource that res/ holds is pinned to its id in the first commit's R.java (public.xml), and every R.id is
# declared, so that ids in the code keep their values; aapt writes no R.java: the first commit's is the R class.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1
rm -rf "$out" && mkdir -p "$out/res"
cp -r src/main/res/. "$out/res/"
{
  for d in src/main/res/*/; do
    type=$(basename "$d"); type=${type%%-*}
    [ "$type" = values ] && continue
    for f in "$d"*; do n=$(basename "$f"); n=${n%%.*}; echo "$type $n $n"; done
  done
  cat src/main/res/values*/*.xml 2>/dev/null | grep -oE '<(string|color|dimen|string-array|integer-array|array|style|bool|integer) name="[^"]+"' |
    sed -E 's/^<(string|integer)-array /<array /; s/^<([a-z]+) name="([^"]+)"/\1 \2/' | awk '{ r = $2; gsub(/\./, "_", r); print $1, r, $2 }'
} | sort -u > "$out/present.txt"
awk -v present="$out/present.txt" '
  BEGIN { while ((getline l < present) > 0) { split(l, p, " "); real[p[1] " " p[2]] = p[3] } }
  /public static final class [a-z]+ \{/ { type = $5; next }
  /public static final int [A-Za-z0-9_]+ = [0-9]+;/ {
    name = $5; id = $7; sub(/;/, "", id)
    if (type == "id") { ids = ids "  <item type=\"id\" name=\"" name "\"/>\n"; real[type " " name] = name }
    if ((type " " name) in real) pub = pub sprintf("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, real[type " " name], id)
  }
  END {
    printf "<resources>\n%s</resources>\n", pub > "'"$out"'/res/values/public.xml"
    printf "<resources>\n%s</resources>\n", ids > "'"$out"'/res/values/ids.xml"
  }' src/main/java/com/mimeno/R.java
aapt package -f -M src/main/AndroidManifest.xml -S "$out/res" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
