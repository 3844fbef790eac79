/*
 * Runs two queued feature vectors through Monitor.predictModel, with weights 1 to 6 set by
 * updateModel, for about four seconds. It then gathers the part files saved under /stream/ and
 * looks for both expected predictions.
 */
package regression;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.commons.io.FileUtils;
import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.streaming.Durations;
import org.apache.spark.streaming.api.java.JavaStreamingContext;
import org.junit.Test;

public class MonitorTest {

	@Test
	public void predictionsUseTheWeightsOfUpdateModel() throws Exception {
		File out = new File("/stream/");
		// Clears earlier output, so only this run's part files are read.
		FileUtils.deleteDirectory(out);
		RegressionOnline.getContext();
		RegressionOnline.getSubSample();
		Monitor monitor = new Monitor(RegressionOnline.sc, RegressionOnline.b, null);
		JavaStreamingContext jssc = new JavaStreamingContext(RegressionOnline.sc, Durations.seconds(1L));
		Queue<JavaRDD<Vector>> queue = new LinkedList<>();
		queue.add(RegressionOnline.sc.parallelize(Arrays.asList(Vectors.dense(1, 1, 1, 1, 1, 1))));
		queue.add(RegressionOnline.sc.parallelize(Arrays.asList(Vectors.dense(2, 2, 2, 2, 2, 2))));
		// The output has to be registered before jssc.start, because Spark Streaming rejects new
		// operations once the context has started.
		monitor.predictModel(jssc.queueStream(queue));
		monitor.updateModel(Vectors.dense(1, 2, 3, 4, 5, 6));
		jssc.start();
		try {
			// One batch a second: both batches' predictions must stay saved.
			Thread.sleep(4000);
		} finally {
			// The first argument keeps the shared SparkContext alive for other tests, and the
			// second stops gracefully so queued batches can finish.
			jssc.stop(false, true);
		}
		String saved = "";
		for(File part : FileUtils.listFiles(out, null, true)){
			if(part.getName().startsWith("part-")){
				saved += FileUtils.readFileToString(part, "UTF-8");
			}
		}
		// Each prediction is the dot product with weights 1 to 6: all ones give 1+2+3+4+5+6 = 21,
		// and all twos give 42.
		assertTrue("predictions saved: " + saved, saved.contains("21.0") && saved.contains("42.0"));
	}
}
