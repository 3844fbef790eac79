/*
 * Fits the batch regression over the sub-sample and checks that all six weights are finite. It
 * then adds one record in streamed format, refits, and expects the weights to differ.
 */
package regression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.apache.spark.mllib.linalg.Vector;
import org.junit.Test;

public class BatchTest {

	@Test
	public void subSampleFitsFiniteWeightsAndAddedRecordsChangeThem() {
		RegressionOnline.getContext();
		RegressionOnline.getSubSample();
		RegressionOnline.getRegression();
		Vector first = RegressionOnline.b.getWeights();
		assertEquals(6, first.size());
		for(double x : first.toArray()){
			assertTrue(Double.isFinite(x));
		}
		// Batch.parse reads the last two comma fields, so this record adds label 9.0 with six
		// features of 1.
		RegressionOnline.b.addData(RegressionOnline.sc.parallelize(Arrays.asList("null,nasdaq,9.0,1 1 1 1 1 1")));
		RegressionOnline.getRegression();
		assertFalse(first.equals(RegressionOnline.b.getWeights()));
	}
}
