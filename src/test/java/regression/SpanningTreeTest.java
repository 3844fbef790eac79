package regression;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.apache.spark.api.java.JavaRDD;
import org.junit.Test;

public class SpanningTreeTest {

	@Test
	public void eachRoundHandsTheMonitorTheAverageOfItsNodes() {
		RegressionOnline.getContext();
		RegressionOnline.getSubSample();
		SpanningTree tree = new SpanningTree(3);
		Monitor monitor = new Monitor(RegressionOnline.sc, RegressionOnline.b, tree);
		tree.setMonitor(monitor);
		JavaRDD<String> none = RegressionOnline.sc.parallelize(Collections.<String>emptyList());

		// One step of 0.01 from zero weights on one record: 0.01 * label * features.
		tree.addMini(RegressionOnline.sc.parallelize(Arrays.asList("null,nasdaq,1.0,1 0 0 0 0 0")));
		tree.addMini(RegressionOnline.sc.parallelize(Arrays.asList("null,nasdaq,2.0,0 1 0 0 0 0")));
		tree.addMini(none);
		assertEquals(1, monitor.local.size());
		assertArrayEquals(new double[]{0.005, 0.01, 0, 0, 0, 0}, monitor.local.get(0).toArray(), 1e-12);

		// Empty mini-batches leave the nodes at the average, so the next round's is the same.
		tree.addMini(none);
		tree.addMini(none);
		assertEquals(2, monitor.local.size());
		assertArrayEquals(monitor.local.get(0).toArray(), monitor.local.get(1).toArray(), 1e-12);
	}
}
