# Sourced by the stand-ins in this folder (programs no registry serves): logs the call and reads option values.
# Usage at the top of a stand-in: . "$(dirname "$0")/standin.sh" "$@"
ARGS=("$@")
echo "stand-in $(basename "$0"): $*" >&2

# opt NAME...: the value after the first of the options NAME... in the call (empty when absent).
opt() {
	local i
	for ((i = 0; i < ${#ARGS[@]} - 1; i++)); do
		for name in "$@"; do
			[ "${ARGS[i]}" == "$name" ] && { echo "${ARGS[i + 1]}"; return; }
		done
	done
}

# has NAME: whether the call holds the flag NAME.
has() {
	[[ " ${ARGS[*]} " == *" $1 "* ]]
}

# report FILE: writes the call into FILE, as the stand-in's output (its folder is made).
report() {
	mkdir -p "$(dirname "$1")"
	echo "stand-in $(basename "$0"): ${ARGS[*]}" > "$1"
}
