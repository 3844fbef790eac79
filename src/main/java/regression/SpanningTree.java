/*
 * Coordinates mini-batch training across the nodes of a binary search tree and averages their
 * models. addMini gives each stream batch to the first untrained node in list. Once none is left,
 * allReduce sums every listed node's parameters, divides by the list size, hands the average to
 * the monitor, and pushes it back to each node before clearing it. setMonitor must be called
 * before the first average, since the broadcast calls monitor.addLocal.
 */
package regression;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.mllib.linalg.Vector;
import org.apache.spark.mllib.linalg.Vectors;

public class SpanningTree {

	/**
	 * Static, so keys keep counting up across trees instead of restarting at 1000.
	 */
	static private int key = 1000;
	private Node root;
	List<Node> list;
	Vector w = null;
	Vector sum;
	Monitor monitor;
	
	public SpanningTree(int initSize){
		list = new ArrayList<Node>();
		// The root is never added to list, so only the initSize-1 nodes below it train and are
		// averaged. initSize 4 gives root 1000 and listed nodes 1001 to 1003, which all fall to
		// the right and form a chain; with initSize 1 the list stays empty.
		root = new Node(key);
		key++;
		for(int i = 0; i < initSize-1; i++){
			addInitNode(root, key);
			key++;
		}
		System.out.println(getTreeSize(root));
		printTree(root);
	}
	
	public void addMini(JavaRDD<String> data){
		Node n = null;
		while((n = getTrainingNode()) == null){
			// Reduce model to Root or Monitor
			allReduce();
		}
		
		// Train next 
		try {
			n.train(data);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void allReduce() {
		sum = null;
		int reduced = allReducePush();
		// Repeats until every listed node reports both trained and reduced.
		while(reduced!=list.size()){
			reduced = allReducePush();
		}
		allReduceBroadcast();	
	}

	private int allReducePush() {
		int currReduced = 0;
		for(Node n : list){
			if(n.trained == true && n.reduced == false){
				sum = add(sum, n.getParams());
			}
		}
		for(Node n : list){
			if(n.trained == true && n.reduced == true){
				currReduced ++;
			}
		}
		return currReduced;
	}
	
	private void allReduceBroadcast() {
		double[] s = sum.toArray();
		double[] tmp = new double[s.length];
		
		int numNodes = list.size();
		
		for(int i = 0; i<s.length;i++){
			// Three listed nodes whose params sum to (3, 6) give w = (1, 2).
			tmp[i] = s[i]/numNodes;
		}
		
		w = Vectors.dense(tmp);
		
		monitor.addLocal(w);
		
		for(Node n : list){
			n.updateModel(w);
			n.clear();
		}
	}
	

	private void printTree(Node n){
		if(n == null)
			return;
		printTree(n.left);
		System.out.println(n.key + " sum: ");
		printTree(n.right);
	}
	
	private int getTreeSize(Node n){
		int payload = 0;
		if(n == null)
			return 0;
		else payload = 1;
		
		return payload + getTreeSize(n.left) + getTreeSize(n.right);
	}

	private Node getTrainingNode(){
		Iterator<Node> iterator = list.iterator();
		while(iterator.hasNext()){
			Node n = iterator.next();
			if(n.trained == false){
				return n;
			}
		}
		return null;
	}
	
	private Node addInitNode(Node n, int key){
		if (n == null){
			n = new Node(key);
			list.add(n);
		} else {
			if(key <= n.key){
				n.left = addNode(n.left, key);
			} else {
				n.right = addNode(n.right, key);
			}
		}
		return n;
	}
	
	private Node addNode(Node n, int key){
		if (n == null){
			// w is null until the first broadcast, so the nodes built in the constructor receive
			// null.
			n = new Node(key,w);
			list.add(n);
		} else {
			if(key <= n.key){
				n.left = addNode(n.left, key);
			} else {
				n.right = addNode(n.right, key);
			}
		}
		return n;
	}
	
	public Vector add(final Vector v1, final Vector v2) {
		
		
		Vector v1S = v1;
		// A null first operand counts as zeros of v2's length, which lets sum start empty.
		if(v1 == null){
			v1S = Vectors.zeros(v2.size());
		}
		
        final double[] values1 = v1S.toArray();
        final double[] values2 = v2.toArray();
        final double[] arrSum = new double[values1.length];
        // element-wise sum of both vectors
        for (int i = 0; i < arrSum.length; i++) {
            arrSum[i] = values1[i] + values2[i];
        }
        return Vectors.dense(arrSum);
    }
	
	public void setMonitor(Monitor mon){
		monitor = mon;
	}
}
