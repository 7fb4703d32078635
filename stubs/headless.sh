#!/usr/bin/env bash
# Stand-ins for the two hosts the sketch needs and these machines lack: a display and a sound card.
# Xvfb gives a 1920x1080x24 screen; PulseAudio with a null sink, reached through ALSA's pulse plugin,
# takes the sound at real-time pace and drops it. Runs its arguments under both, e.g.
#   stubs/headless.sh mvn -B test
missing=
for p in xvfb xauth pulseaudio libasound2-plugins; do
  dpkg-query -W -f='${Status}' "$p" 2>/dev/null | grep -q " installed" || missing="$missing $p"
done
if [ -n "$missing" ]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing >/dev/null || exit 1
fi
export XDG_RUNTIME_DIR=$(mktemp -d)
pulseaudio -D --exit-idle-time=-1 -n --load=module-null-sink --load=module-native-protocol-unix || exit 1
xvfb-run -a -s "-screen 0 1920x1080x24" "$@"
status=$?
pulseaudio --kill
exit $status
