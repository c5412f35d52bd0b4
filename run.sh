#!/usr/bin/env bash
# Starts the stand-in client (stubs/) with the mod jar, as a player starts the game.
#   bash run.sh --game-dir DIR [--quests BOOK.json] [--cqa] [COMMANDS_FILE]
# Commands are read from COMMANDS_FILE, or from stdin without one. --cqa puts the
# Certain Questing Additions stand-in on the classpath. Build first: mvn -B verify
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
cp="$root/mod/target/lib/*:$root/mod/target/superior_quests-1.0.0.jar"
args=()
for arg in "$@"; do
    if [ "$arg" = "--cqa" ]; then
        cp="$cp:$root/stubs/cqa/target/stubs-cqa-1.0.0.jar"
    else
        args+=("$arg")
    fi
done
exec java -cp "$cp" standin.host.Launcher "${args[@]}"
