/*
 * Converts a comma-separated price file into space-separated text for regression. Every method
 * skips the first line as a header, parses column 0 as a yyyy-MM-dd date and replaces it with
 * epoch milliseconds, keeps columns 1 to 5 as features, and treats column 6 as the label. The four
 * public writers differ in output path, in which rows they keep and in layout: features only,
 * label then features, every third row of that, or indexed label-feature pairs. Each one opens its
 * output afresh, overwriting an earlier run.
 */
package regression;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PreProcessing{
	
	/**
	 * This is the input path; the four fields below are fixed outputs, one per writer.
	 */
	String originalFile;
	String predictFile = "data/NASDAQ/nasdaq_predict.txt";
	String trainFile = "data/NASDAQ/nasdaq_train.txt";
	String rawFile = "data/NASDAQ/nasdaq_raw.txt";
	String libFile = "data/NASDAQ/nasdaq.txt";

	public PreProcessing(String fName){
		// Input comes from the named file, and construction writes only the unlabeled file.
		originalFile = fName;
		getUnlabeled();
	}
	
	public void getUnlabeled(){
		try {
			String line = "";
			FileReader fileReader = new FileReader(originalFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			FileOutputStream outputStream = new FileOutputStream(predictFile);
		    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
		    BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
			// Discards the header so it is not parsed as data.
			line = bufferedReader.readLine();
			while((line = bufferedReader.readLine())!=null){
				// Rows need at least seven columns; a shorter row throws, the catch prints it, and
				// the remaining rows are not written.
				String[] l = line.split(",");
				// Parsing uses the JVM's default time zone, so a date becomes that day's local
				// midnight, and the milliseconds differ between machines in different zones.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date date = df.parse(l[0]);
				String label="";
				// The label is 1.0 when column 6 exceeds column 1 and 0.0 otherwise; 10.5 against
				// 10.0 gives 1.0.
				if(Double.parseDouble(l[6])>Double.parseDouble(l[1])){
					label ="1.0";
				} else if (Double.parseDouble(l[6])<=Double.parseDouble(l[1])) {
					label="0.0";
				}
				// A row holding a date then 1, 2, 3, 4, 5, 6 gives "<ms> 1 2 3 4 5".
				bufferedWriter.write(""+date.getTime()+" "+l[1]+" "+l[2]+" "+l[3]+" "+l[4]+" "+l[5]+"\n");
			}	
			bufferedReader.close();
		    bufferedWriter.flush();
		    bufferedWriter.close();
		} catch (Exception e) {  e.printStackTrace();	}
	}
	
	public void getTrain(){
		try {
			String line = "";
			FileReader fileReader = new FileReader(originalFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			FileOutputStream outputStream = new FileOutputStream(trainFile);
		    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
		    BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
			line = bufferedReader.readLine();
			// i counts data rows from 0, so i%3==0 keeps the first, fourth, seventh and so on; ten
			// data rows give four training lines.
			int i = 0;
			while((line = bufferedReader.readLine())!=null){
				if(i%3 == 0) {
					String[] l = line.split(",");
					DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					Date date = df.parse(l[0]);
					String label="";
					if(Double.parseDouble(l[6])>Double.parseDouble(l[1])){
						label ="1.0";
					} else if (Double.parseDouble(l[6])<=Double.parseDouble(l[1])) {
						label="0.0";
					}
					// A comma separates the label from the features and spaces separate the
					// features: the row above gives "6,<ms> 1 2 3 4 5".
					bufferedWriter.write(l[6]+","+date.getTime()+" "+l[1]+" "+l[2]+" "+l[3]+" "+l[4]+" "+l[5]+"\n");
				}
				i++;
			}	
			bufferedReader.close();
		    bufferedWriter.flush();
		    bufferedWriter.close();
		} catch (Exception e) {  e.printStackTrace();	}
	}
	
	public void getRaw(){
		try {
			String line = "";
			FileReader fileReader = new FileReader(originalFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			FileOutputStream outputStream = new FileOutputStream(rawFile);
		    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
		    BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
			line = bufferedReader.readLine();
			while((line = bufferedReader.readLine())!=null){
				String[] l = line.split(",");
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date date = df.parse(l[0]);
				String label="";
				if(Double.parseDouble(l[6])>Double.parseDouble(l[1])){
					label ="1.0";
				} else if (Double.parseDouble(l[6])<=Double.parseDouble(l[1])) {
					label="0.0";
				}
				// Same layout as getTrain, but for every row.
				bufferedWriter.write(l[6]+","+date.getTime()+" "+l[1]+" "+l[2]+" "+l[3]+" "+l[4]+" "+l[5]+"\n");
			}	
			bufferedReader.close();
		    bufferedWriter.flush();
		    bufferedWriter.close();
		} catch (Exception e) {  e.printStackTrace();	}
	}
	
	public void getLibsvm(){
		try {
			String line = "";
			FileReader fileReader = new FileReader(originalFile);
			BufferedReader bufferedReader = new BufferedReader(fileReader);
			FileOutputStream outputStream = new FileOutputStream(libFile);
		    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
		    BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
			line = bufferedReader.readLine();
			while((line = bufferedReader.readLine())!=null){
				String[] l = line.split(",");
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Date date = df.parse(l[0]);
				String label="";
				if(Double.parseDouble(l[6])>Double.parseDouble(l[1])){
					label ="1.0";
				} else if (Double.parseDouble(l[6])<=Double.parseDouble(l[1])) {
					label="0.0";
				}
				// Indices start at 1, so the timestamp is feature 1 and column 5 is feature 6.
				bufferedWriter.write(l[6]+" 1:"+date.getTime()+" 2:"+l[1]+" 3:"+l[2]+" 4:"+l[3]+" 5:"+l[4]+" 6:"+l[5]+"\n");
			}	
			bufferedReader.close();
		    bufferedWriter.flush();
		    bufferedWriter.close();
		} catch (Exception e) {  e.printStackTrace();	}
	}

	private void sleep(int i) {
		
		
	}

	/**
	 * Rewrites M/D/YY as yyyy-MM-dd, padding a one-digit month and day and prefixing the year with
	 * 20: "3/7/16" becomes "2016-03-07". The input is echoed first, without a newline.
	 */
	private String getDate(String date){
		System.out.print(date);
		String d[] = date.split("/");
		String year = "20" + d[2];
		String month = "";
		if(d[0].length()<2){
			month = "0"+d[0];
		} else { month = d[0]; }
		String day = "";
		if(d[1].length()<2){
			day = "0"+d[1];
		} else { day = d[1]; }
		date = year + "-" + month + "-"+ day;
		return date;
	}
}
