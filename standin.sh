# Sourced by test.sh and start.sh: starts the stand-in server on loopback for this run and stops it
# on exit. STANDIN_PORT chooses the port.
port=${STANDIN_PORT:-18765}
STANDIN_URL="http://127.0.0.1:$port/"
java stubs/server/StandInServer.java "$port" stubs/server/data > "${TMPDIR:-/tmp}/standin-$port.log" 2>&1 &
standin_pid=$!
trap 'kill $standin_pid 2>/dev/null' EXIT
for i in $(seq 1 60); do
	(exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
	kill -0 $standin_pid 2>/dev/null || { cat "${TMPDIR:-/tmp}/standin-$port.log"; exit 1; }
	sleep 1
done
