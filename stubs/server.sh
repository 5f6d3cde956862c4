#!/usr/bin/env bash
# Stand-in for the app's REST server, which can't be had here: serves the ad settings (ads.json)
# and the studio's apps list (apps.json) from stubs/rest/ on 127.0.0.1:8765, where the app's
# base_url setting points.
exec python3 -m http.server 8765 --bind 127.0.0.1 --directory "$(dirname "$0")/rest"
