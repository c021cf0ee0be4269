#!/bin/sh
# Stand-in for the device's CGI script that stores an uploaded logo (logo_extra_upload.cgi is the
# same). The POST body is the image name on its first line, ended by CR LF, then the image bytes.
IFS= read -r name
cat > "../logo/${name%?}"
printf 'Content-Type: text/plain\r\n\r\nstored %s\n' "${name%?}"
