package regression;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.LinearRegressionWithSGD;

/**
 * A node of the SpanningTree: trains its local model on one mini-batch, then waits to be reduced.
 */
public class Node {

	int key;
	Node left = null;
	Node right = null;
	boolean trained = false;
	boolean reduced = false;
	Vector w;

	public Node(int key){
		this(key, null);
	}

	public Node(int key, Vector w){
		this.key = key;
		this.w = w;
	}

	public void train(JavaRDD<String> data) throws InterruptedException {
		// Six zero weights until the first broadcast; an empty mini-batch leaves them as they are.
		if(w == null){
			w = Vectors.zeros(6);
		}
		if(!data.isEmpty()){
			w = LinearRegressionWithSGD.train(data.map(Batch::parse).rdd(), 1, 0.01, 1.0, w).weights();
		}
		trained = true;
	}

	public Vector getParams(){
		reduced = true;
		return w;
	}

	public void updateModel(Vector w){
		this.w = w;
	}

	public void clear(){
		trained = false;
		reduced = false;
	}
}
