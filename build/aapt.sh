#!/usr/bin/env bash
# Unpacks the AAR dependencies that Maven copied to target/aar (classes into target/classes, or
# target/test-classes for the test ones), then makes R and target/resources.ap_ with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/aar-unpacked"
res=() pkgs=(com.evsanix.jyxzs com.kwad.sdk)
for aar in $(find "$t/aar" -name '*.aar' | sort); do
  rel=${aar#"$t/aar/"}; dir="$t/aar-unpacked/${rel%.aar}"
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  case "$rel" in main/*) out="$t/classes" ;; *) out="$t/test-classes" ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
  if [[ $rel == main/* ]]; then
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
