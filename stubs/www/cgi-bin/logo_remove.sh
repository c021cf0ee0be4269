#!/bin/sh
# Stand-in for the device's CGI script that removes the main logo.
rm -f ../logo/custom_logo.jpg
printf 'Content-Type: text/plain\r\n\r\nremoved custom_logo.jpg\n'
