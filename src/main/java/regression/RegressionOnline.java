/*
 * Entry point that wires the pipeline on a local two-thread Spark session. It wraps the session's
 * context, builds a Batch and a spanning tree of args[0] nodes, then constructs the Stream, which
 * blocks while streaming.
 */
package regression;

import org.apache.spark.api.java.JavaSparkContext;
import org.apache.spark.sql.SparkSession;

public class RegressionOnline {
    
    /**
     * Created when the class loads, before main runs.
     */
    static  SparkSession spark = SparkSession.builder().appName("regressiononline").master("local[2]").config("spark.driver.allowMultipleContexts","true").getOrCreate();
    static  JavaSparkContext sc = null;
    static Batch b = null;
    static SpanningTree stp = null;
    
    public static void getContext(){
        // sc wraps the session's own context: a second context would mix up the two's jobs.
        sc = new JavaSparkContext(spark.sparkContext());
        System.out.println("Context "+sc.toString());
    }

    public static void getHello(String x){
        System.out.println(x);
    }
    
    public static void getSubSample(){
        b = new Batch(sc, spark);
    }
    
    public static void getSpanningTree(int n){
    	stp = new SpanningTree(n);
	}
    
    public static void getStreamData(){
		try {
			// streaming monitors while waiting for data
			new Stream(sc, b, stp);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
    
    public static void getRegression(){
    	Batch.getRegression();
    }

    /**
     * Order matters: sc must exist before Batch and Stream use it, and the tree must exist before
     * Stream sets its monitor. A missing or non-numeric args[0] throws before streaming starts.
     */
    public static void main(String[] args){
        getContext();
        getSubSample();
        getSpanningTree(Integer.parseInt(args[0]));
        getStreamData();
    }

}
