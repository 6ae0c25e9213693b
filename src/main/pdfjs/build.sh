#!/bin/bash
# Packs the PDF viewer page (web/viewer.html) with pdf.js from the npm package pdfjs-dist into the bundle resource
# resource/pdfjs.tar.gz (folder pdfjs/: web/viewer.html, build/pdf.min.js, build/pdf.worker.min.js); the bundle's
# root is the classpath folder resource/. Maven runs it at generate-resources (exec-maven-plugin). Needs npm.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/../../../target/classes/resource/resource}
version=3.11.174
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
(cd "$work" && npm pack --silent "pdfjs-dist@$version" > /dev/null && tar xzf "pdfjs-dist-$version.tgz")
mkdir -p "$work/pdfjs/build" "$work/pdfjs/web" "$out"
cp "$work/package/build/pdf.min.js" "$work/package/build/pdf.worker.min.js" "$work/pdfjs/build/"
cp "$here/web/viewer.html" "$work/pdfjs/web/"
tar czf "$out/pdfjs.tar.gz" -C "$work" pdfjs
