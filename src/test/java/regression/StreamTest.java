/*
 * Starts the streaming job on its own thread and waits for an active StreamingContext. It then
 * sends three records to the nasdaq topic and polls the spanning tree's Monitor for trained local
 * weights. The finally block stops the context so the streaming thread can end.
 */
package regression;

import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.streaming.StreamingContext;
import org.junit.Test;

/** Needs the broker of kafka.sh on localhost:9092. */
public class StreamTest {

	@Test
	public void recordsSentToNasdaqTrainTheTreeAndReachTheMonitor() throws Exception {
		RegressionOnline.getContext();
		RegressionOnline.getSubSample();
		RegressionOnline.getSpanningTree(2);
		Thread stream = new Thread(RegressionOnline::getStreamData);
		stream.start();
		try {
			// Up to 60 polls of 500 ms, so records are sent only once a context is running.
			for(int i = 0; i < 60 && StreamingContext.getActive().isEmpty(); i++){
				Thread.sleep(500);
			}
			Properties props = new Properties();
			props.put("bootstrap.servers", "localhost:9092");
			props.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
			props.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
			try (KafkaProducer<String, String> producer = new KafkaProducer<>(props)) {
				for(int i = 0; i < 3; i++){
					// get() blocks until the broker acknowledges each send; the value has no key
					// field, but Batch.parse still takes label 1.5 and six features from the last
					// two comma fields.
					producer.send(new ProducerRecord<String, String>("nasdaq", "nasdaq,1.5,0.1 0.2 0.3 0.4 0.5 0.6")).get();
				}
			}
			boolean trained = false;
			for(int i = 0; i < 60 && !trained; i++){
				Thread.sleep(500);
				java.util.List<Vector> local = RegressionOnline.stp.monitor.local;
				for(int j = 0; j < local.size(); j++){
					// From zero weights, an SGD step adds step times label times features, and all
					// of these are positive here, so a positive sixth entry marks a trained node.
					trained |= local.get(j).size() == 6 && local.get(j).apply(5) > 0;
				}
			}
			assertTrue("no trained local weights reached the Monitor", trained);
		} finally {
			// Stops the context but not the SparkContext, then waits up to 30 seconds for
			// getStreamData to return.
			StreamingContext.getActive().get().stop(false, false);
			stream.join(30000);
		}
	}
}
