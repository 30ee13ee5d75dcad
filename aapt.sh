#!/bin/sh
# Run by the build (pom.xml, generate-sources): unpacks each AAR that copy-dependencies put in $1,
# puts its classes into $2, and has Debian's aapt make R in $3 and the resource package $4
# for the app and every AAR.
set -e
aars=$(cd "$1" && pwd); classes=$(cd "$2" && pwd)
res="-S src/main/res"; packages=""
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    (cd "$classes" && jar xf "$dir/classes.jar")
    # Old aapt rejects <id name="x"/> and knows no android:lStar (API 29's framework-res lacks it).
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e '/<attr name="android:lStar"\s*\/>/d' {} +
        res="$res -S $dir/res"
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages${packages:+:}$package"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk -J "$3" \
    --custom-package com.bestringtoneforiphone.iphoneringtone --extra-packages "$packages" -F "$4"
