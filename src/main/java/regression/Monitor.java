/*
 * Wraps a streaming linear regression model that starts from six zero weights and takes one SGD
 * iteration with step 0.01 per batch. Construction also starts a one-shot background thread: after
 * five seconds it runs Batch.getRegression and records batch.getWeights() in global, and after
 * five more it restarts the model from the newest vector in local. local is filled through
 * addLocal, which the spanning tree calls with its averaged weights, so global and local are
 * shared between that thread and the streaming callbacks.
 */
package regression;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.api.java.function.VoidFunction2;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;
import org.apache.spark.mllib.regression.StreamingLinearRegressionWithSGD;
import org.apache.spark.streaming.Time;
import org.apache.spark.streaming.api.java.JavaDStream;

public class Monitor implements Serializable {

	/**
	 * Static, so each new Monitor replaces the context seen by every instance.
	 */
	static JavaSparkContext sc = null;
	StreamingLinearRegressionWithSGD slr;
	
	Batch batch = null;
    SpanningTree stp = null;
    Vector weights;
    BufferedWriter bufferedWriter;
    
    ArrayList<Vector> global = null;
    ArrayList<Vector> local = null;

	public Monitor(JavaSparkContext scc, Batch b, SpanningTree s){
		sc = scc;
		this.batch = b;
		this.stp = s;
		global = new ArrayList<Vector>();
        local = new ArrayList<Vector>();
        try {
			// The path is relative to the working directory; if it cannot be opened, the trace is
			// printed and bufferedWriter stays null.
			FileOutputStream outputStream = new FileOutputStream("nasdaq_mse1.txt");
		    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
		    bufferedWriter = new BufferedWriter(outputStreamWriter);
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        // Vectors later handed to predictModel must have six entries to be scored against these
        // weights.
        weights = Vectors.zeros(6);
		// predictOn in predictModel needs these initial weights already set, so this must run
		// first.
		slr = (new StreamingLinearRegressionWithSGD()).setInitialWeights(weights).setNumIterations(1).setStepSize(0.01);
		threadMonitor();
	}
	
	public void threadMonitor(){
		try {
			Thread monitor = new Thread("monitor") {
					public void run() {
						try {
							
							Thread.sleep(5000);
							Batch.getRegression();
							global.add(batch.getWeights());
							Thread.sleep(5000);
							// By now local must hold at least one vector, or local.get(-1) throws
							// an IndexOutOfBoundsException, which the InterruptedException catch
							// does not handle.
							updateModel(local.get(local.size()-1));
							
							
						} catch (InterruptedException e) {	e.printStackTrace(); }
					}
				};
			monitor.start();
		}
		catch (Exception e) {
		    System.out.println(e);
		    System.out.println(e.getStackTrace());
		} catch (Throwable t) {
		    System.out.println("H"+t.getLocalizedMessage());
		    System.out.println(t.getStackTrace());
		}
	}
	
	public void predictModel(JavaDStream<Vector> testing){
		JavaDStream<Double> predictions = slr.predictOn(testing);
		predictions.foreachRDD( new VoidFunction2<JavaRDD<Double>, Time>(){
			public void call(JavaRDD<Double> rdd, Time time) throws Exception {
				// One folder per batch, so a later batch doesn't replace this one's predictions.
				rdd.saveAsTextFile("/stream/" + time.milliseconds());
			}
		});
	}
	
	public void updateModel(Vector w){
		// Restarts from w the model whose predictOn predictModel registered.
		slr.setInitialWeights(w);
	}
	
	public void addLocal(Vector w){
		local.add(w);
	}
	
}
