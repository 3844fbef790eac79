#!/usr/bin/env bash
# Kafka from the Maven class path: ZooKeeper on 2181, the broker on localhost:9092, topics nasdaq and nyse.
#   ./kafka.sh start | stop     start or stop both (data and logs under target/kafka/)
#   ./kafka.sh test             build, start Kafka, run the tests, stop Kafka
set -u
cd "$(dirname "$0")"
dir=target/kafka

build() {
  mvn -q -f asm install && mvn -q -DskipTests package
}

run() { # name, main class, arguments...
  local name=$1; shift
  nohup java -cp "$(cat target/classpath.txt)" "$@" > "$dir/$name.log" 2>&1 &
  echo $! > "$dir/$name.pid"
}

wait_port() {
  for _ in $(seq 60); do
    (exec 3<>/dev/tcp/localhost/$1) 2>/dev/null && return 0
    sleep 1
  done
  echo "nothing listens on port $1, see $dir/*.log" >&2; return 1
}

start() {
  [ -f target/classpath.txt ] || build || return 1
  mkdir -p "$dir"
  run zookeeper org.apache.zookeeper.server.ZooKeeperServerMain 2181 "$dir/zookeeper"
  wait_port 2181 || return 1
  run broker kafka.Kafka kafka/server.properties
  wait_port 9092 || return 1
  for topic in nasdaq nyse; do
    java -cp "$(cat target/classpath.txt)" kafka.admin.TopicCommand --zookeeper localhost:2181 \
      --create --topic $topic --partitions 1 --replication-factor 1 >> "$dir/topics.log" 2>&1
  done
  sleep 3
  echo "Kafka runs on localhost:9092"
}

stop_one() {
  [ -f "$dir/$1.pid" ] || return 0
  local pid; pid=$(cat "$dir/$1.pid")
  kill "$pid" 2>/dev/null
  for _ in $(seq 30); do kill -0 "$pid" 2>/dev/null || break; sleep 1; done
  kill -9 "$pid" 2>/dev/null
  rm -f "$dir/$1.pid"
}

stop() {
  # The broker first: one whose ZooKeeper is gone retries its shutdown.
  stop_one broker
  stop_one zookeeper
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  test) build && start && mvn test; s=$?; stop; exit $s ;;
  *) echo "usage: $0 start|stop|test" >&2; exit 2 ;;
esac
