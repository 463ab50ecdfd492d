#!/bin/sh
# Installs what the build needs and the machine lacks (as root, Debian): aapt and Android's
# framework resources (to build the resource apk), gcc (for the native stand-ins).
set -e
missing=""
command -v aapt >/dev/null 2>&1 || missing="$missing aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing="$missing android-framework-res"
command -v gcc >/dev/null 2>&1 || missing="$missing gcc"
if [ -n "$missing" ]; then
    apt-get update
    apt-get install -y $missing
fi
