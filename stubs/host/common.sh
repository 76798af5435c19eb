# Shared by the stand-in OS commands in stubs/host/bin: loads the stand-in facts
# (STANDIN_FACTS, default stubs/host/facts.env) and finds this machine's own values.
here=$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)
. "${STANDIN_FACTS:-$here/facts.env}"

# The MAC of this machine's first non-loopback interface that is up.
first_mac() {
    ip -o link show up | awk '!/LOOPBACK/ { for (i = 1; i < NF; i++) if ($i == "link/ether") { print $(i + 1); exit } }'
}

# A value of this machine from a /sys file, or the stand-in fact when it has none.
machine_value() {
    if [ -r "$1" ] && [ -n "$(cat "$1")" ]; then cat "$1"; else printf '%s\n' "$2"; fi
}
