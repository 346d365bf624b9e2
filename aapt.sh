#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar into target/classes, packs the resources and
# assets into target/res.apk and compiles the R classes.
set -e
cd target
mkdir -p classes r
res=() pkgs=()
for aar in $(find aar -name '*.aar'); do
    unzip -qo "$aar" -d "$aar.d"
    [ -f "$aar.d/classes.jar" ] && unzip -qo "$aar.d/classes.jar" -d classes -x 'META-INF/*'
    if [ -d "$aar.d/res/values" ]; then
        res+=(-S "$aar.d/res")
        pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar.d/AndroidManifest.xml"))
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    -A ../src/main/assets -J r -F res.apk --extra-packages "$extra"
javac -nowarn -d classes $(find r -name R.java)
