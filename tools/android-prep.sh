#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs Maven resolved (classes into target/classes, res for aapt),
# and runs Debian's aapt over the app's and the libraries' resources: R classes + target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."; ROOT=$(pwd); T=$ROOT/target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing" >&2; exit 1; }
rm -rf "$T/aar" "$T/generated-sources/r" "$T/resources.ap_"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
SARGS=(-S src/main/res); PKGS=()
IFS=: read -r -a AARS < "$T/aar-list.txt" || true          # the list has no final newline
for aar in "${AARS[@]}"; do
  [ -n "$aar" ] || continue
  d=$T/aar/$(basename "$aar" .aar); mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qn "$j" -d "$T/classes" -x META-INF/MANIFEST.MF > /dev/null 2>&1; fi   # -n: first in Maven order wins
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 can't read three aapt2-isms: <id name=../>, format= on android: attrs, forward @id references
    find "$d/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"[[:space:]]*/>#<attr name="\1"/>#g' \
      -e 's#"@id/#"@+id/#g' {} +
    SARGS+=(-S "$d/res")
  fi
  # an R class only for libraries with resource symbols (non-empty R.txt; old AARs: res/ present)
  if [ -s "$d/R.txt" ] || { [ ! -f "$d/R.txt" ] && [ -d "$d/res" ]; }; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && PKGS+=("$p")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
set +e
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${SARGS[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$EXTRA" > "$T/aapt.log" 2>&1
rc=$?; set -e
grep -v '^nothing matches overlay file' "$T/aapt.log" || true
exit $rc
