/*
 * Writes a four-row price CSV to a temp file, runs PreProcessing on it, and checks the four files
 * it writes under data/NASDAQ. The shipped training file is read first and written back in
 * finally, because getTrain replaces it and Batch reads it.
 */
package regression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PreProcessingTest {

	static final String HEADER = "Date,Open,High,Low,Close,Volume,Adj Close";

	/**
	 * Epoch milliseconds at local midnight, which is the form the files are expected to carry as
	 * the first feature.
	 */
	static long millis(String date) {
		return LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	static List<String> read(String name) throws Exception {
		return Files.readAllLines(Paths.get("data/NASDAQ", name), StandardCharsets.UTF_8);
	}

	@Test
	public void writesTheFourFilesFromTheNamedCsv() throws Exception {
		Path train = Paths.get("data/NASDAQ/nasdaq_train.txt");
		byte[] shipped = Files.readAllBytes(train);
		File csv = File.createTempFile("table", ".csv");
		try {
			Files.write(csv.toPath(), Arrays.asList(HEADER,
					"2015-03-02,1,2,3,4,5,6",
					"2015-03-03,11,12,13,14,15,16",
					"2015-03-04,21,22,23,24,25,26",
					"2015-03-05,31,32,33,34,35,36"));
			PreProcessing p = new PreProcessing(csv.getPath());
			p.getTrain();
			p.getRaw();
			p.getLibsvm();
			long d1 = millis("2015-03-02"), d4 = millis("2015-03-05");
			// There is one predict line per CSV row: the date in millis, then the five columns
			// from Open to Volume.
			assertEquals(4, read("nasdaq_predict.txt").size());
			assertEquals(d1 + " 1 2 3 4 5", read("nasdaq_predict.txt").get(0));
			// Training keeps only the first and last rows, as "AdjClose,millis Open High Low Close
			// Volume", which is the form Batch.parse reads.
			assertEquals(Arrays.asList("6," + d1 + " 1 2 3 4 5", "36," + d4 + " 31 32 33 34 35"), read("nasdaq_train.txt"));
			assertEquals(4, read("nasdaq_raw.txt").size());
			assertEquals("36," + d4 + " 31 32 33 34 35", read("nasdaq_raw.txt").get(3));
			// Libsvm-style line: the label, then 1-based index:value pairs, with the date at index
			// 1.
			assertEquals("36 1:" + d4 + " 2:31 3:32 4:33 5:34 6:35", read("nasdaq.txt").get(3));

			// A row with too few columns ends the pass: nothing after it is written.
			Files.write(csv.toPath(), Arrays.asList(HEADER, "2015-03-02,1,2", "2015-03-03,11,12,13,14,15,16"));
			// Only the constructor runs here, and the assertion expects the full row after the
			// short one to be missing from the predict file.
			new PreProcessing(csv.getPath());
			assertFalse(read("nasdaq_predict.txt").contains(millis("2015-03-03") + " 11 12 13 14 15"));
		} finally {
			Files.write(train, shipped);
			csv.delete();
		}
	}
}
