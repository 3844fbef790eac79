/*
 * Builds the streaming pipeline and blocks on it. A one-second streaming context reads two Kafka
 * topics, joins each record's key and value with a comma, and keeps the lines containing the
 * filter word. Those lines feed predictions on the monitor's model and, per batch, both the Batch
 * store and the spanning tree's training. The monitor is attached to the tree before streaming
 * starts because tree training can reach its averaging step, which needs the monitor.
 */
package regression;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kafka.serializer.StringDecoder;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.Function;
import org.apache.spark.api.java.function.VoidFunction2;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.streaming.Durations;
import org.apache.spark.streaming.Time;
import org.apache.spark.streaming.api.java.JavaDStream;
import org.apache.spark.streaming.api.java.JavaPairInputDStream;
import org.apache.spark.streaming.api.java.JavaStreamingContext;
import org.apache.spark.streaming.kafka.KafkaUtils;

public class Stream implements Serializable {

	private  Set<String> topicSet;
	private  Map<String, String> kafkaParams;

	public Stream(JavaSparkContext sc, Batch batch, SpanningTree stp) throws InterruptedException{
		// New Root Monitor

		Monitor monitor = new Monitor(sc,batch,stp);
		stp.setMonitor(monitor);

		// Each foreachRDD call below gets one second of records, and Spark also calls it for empty
		// intervals.
		JavaStreamingContext jssc = new JavaStreamingContext(sc, Durations.seconds(1L));
		topicSet = new HashSet<>(Arrays.asList("nasdaq","nyse"));

		// Brokers
		kafkaParams = new HashMap<>();
		kafkaParams.put("bootstrap.servers", "localhost:9092");
		kafkaParams.put("group.id" ,"stock");
		kafkaParams.put("auto.commit.interval.ms", "1");
		kafkaParams.put("consumer.timeout.ms", "10");

		

		JavaPairInputDStream<String, String> msg = KafkaUtils.createDirectStream(
				jssc,
				String.class,
				String.class,
				StringDecoder.class,
				StringDecoder.class,
				kafkaParams,
				topicSet
				);


		msg.print();

		// A record without a key yields a line starting with "null,", since null concatenates as
		// that text.
		JavaDStream<String> lines = msg.map(e-> (e._1+","+e._2 ));

		// This is a substring test on the whole line, key included.
		Function<String, Boolean> filterNasdaq = line -> line.contains("nasdaq");
		
		JavaDStream<String> nasdaqTuple = lines.filter(filterNasdaq);
		nasdaqTuple.print();
		
		//For Predicting with MLib Regression Model
		JavaDStream<Vector> vs = nasdaqTuple.map(new Function<String, Vector>() {
			public Vector call(String s) {
				String[] data = s.split(",");
				// With key "k" and value "a,b,1 2 3", data[3] is "1 2 3"; that field must hold
				// only space-separated numbers, or parsing throws inside the batch job.
				String[] db = data[3].split(" ");
				double[] dbs = new double[db.length];
				for(int i = 0; i<db.length; i++){
					dbs[i] = Double.parseDouble(db[i]);
				}
				return Vectors.dense(dbs);
			}
		});

		monitor.predictModel(vs);

		//Batches the lines
		nasdaqTuple.foreachRDD(new VoidFunction2<JavaRDD<String>, Time>() {
			public void call(JavaRDD<String> v1, Time time) {
				batch.addData(v1);
				//Mini-batch Model is trained and reduced in the Tree
				stp.addMini(v1);
			}
		});

		// All outputs are registered before start, since Spark refuses new ones afterwards;
		// awaitTermination keeps the constructor from returning until the context stops.
		jssc.start();
		jssc.awaitTermination();

	}
}
