#!/bin/sh
# Stand-in for the device's CGI script that restores an extra logo: the POST body is the stored
# image's name on one line; deleting it puts the device's own image back.
name=$(tr -d "\r\n")
rm -f "../logo/$name"
printf 'Content-Type: text/plain\r\n\r\nremoved %s\n' "$name"
