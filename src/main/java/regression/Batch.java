package regression;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LabeledPoint;
import org.apache.spark.mllib.regression.LinearRegressionWithSGD;
import org.apache.spark.sql.SparkSession;

/**
 * The sub-sample: the training rows that PreProcessing.getTrain writes, grown by every streamed
 * mini-batch, and the weights of a batch fit over all of it.
 */
public class Batch {

	static JavaRDD<LabeledPoint> data = null;
	static Vector weights = null;

	public Batch(JavaSparkContext sc, SparkSession spark){
		data = sc.textFile("data/NASDAQ/nasdaq_train.txt").map(Batch::parse);
	}

	public void addData(JavaRDD<String> rdd){
		data = data.union(rdd.map(Batch::parse));
	}

	public static void getRegression(){
		weights = LinearRegressionWithSGD.train(data.rdd(), 100, 0.01).weights();
		System.out.println("Batch weights "+weights);
	}

	public Vector getWeights(){
		return weights;
	}

	/**
	 * A training row "label,f1 ... f6" and a streamed record "key,nasdaq,label,f1 ... f6" alike: the
	 * label and the space-separated features are the last two comma fields.
	 */
	static LabeledPoint parse(String line){
		String[] data = line.split(",");
		String[] db = data[data.length-1].split(" ");
		double[] dbs = new double[db.length];
		for(int i = 0; i<db.length; i++){
			dbs[i] = Double.parseDouble(db[i]);
		}
		return new LabeledPoint(Double.parseDouble(data[data.length-2]), Vectors.dense(dbs));
	}
}
