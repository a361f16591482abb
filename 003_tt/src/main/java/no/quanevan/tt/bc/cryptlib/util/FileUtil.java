package no.quanevan.tt.bc.cryptlib.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;

public class FileUtil {
	
	public void storeFile(String file, String data) throws IOException {		
		// FileWriter uses the platform default charset and replaces any existing file instead of
		// appending.
		try (BufferedWriter out = new BufferedWriter(new FileWriter(file.toString()))) {
			out.write(data);
		}
	}

	/**
	 * Checks whether the file speciffied by the
	 * given filepath exists.
	 *
	 * @param filepath The given filepath.
	 */
	public boolean fileExists(String filepath) {		
		File file = new File(filepath);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * Helper method for reading a textfile in.
	 *
	 * @param fileName The file to read
	 * @return <code>String</code> The content of the file
	 * @throws IOException See
	 * <code>BufferedReader#close()</code> and
	 * <code>BufferedReader#readLine()</code>
	 * @throws FileNotFoundException See
	 * <code>FileReader#FileReader(String)</code>
	 */
	public  String readFileNewLine(String fileName) throws FileNotFoundException, IOException {
		StringBuffer read = new StringBuffer(400);
		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
			String line = null;
			while ((line = in.readLine()) != null) {
				// Every line, including the last, ends with "\n", whatever line endings the file had.
				read.append(line + "\n");
			}
		}
		return read.toString();
	}
	
	/**
	 *Gets the age of a file in milliseconds
	 * @param fileName The file to check
	 * @return Milliseconds since the file was last modified
	 */
	public long getFileAge(String fileName){		
		File file = new File(fileName);
		long lastModified = file.lastModified();
		// lastModified is 0 for a missing file, so the result is then the current epoch time in
		// milliseconds.
		return System.currentTimeMillis() - lastModified;
	}
	

	public static InputStream getResourceFromStream(String file) throws Exception{
        // The lookup order is this class's loader, then the system loader, then a file-system
        // path. An exception is thrown only when all three fail.
        InputStream in = FileUtil.class.getClassLoader().getResourceAsStream(file);
        if (in == null) {
            in = ClassLoader.getSystemResourceAsStream(file);
        }
        if(null == in){
            try{
                in = new FileInputStream(new File(file));
            }catch(FileNotFoundException fnfe){
                String errmsg = "Failed to load resource. Resource [" + file + "] is missing or is not in classpath.";
                throw new Exception(errmsg);
            }
        }
		return in;
	}

	public static byte[] readFile(String path) {
		File file = new File(path);
		// A missing or unreadable file returns null rather than throwing, so callers must check
		// for null.
		if (!file.exists()) {
			System.err.println("The file " + path + " does not exist. Exiting");
			return null;
		}

		long fileLength = file.length();

		byte[] fileBytes = new byte[(int) fileLength];

		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			raf.readFully(fileBytes, 0, (int) fileLength);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return fileBytes;
	}

	public static byte[] readFileAsBytes(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	public static void writeToFile(File file, byte[] data) throws IOException {
		Files.write(file.toPath(), data);
	}

	/**
	 * Loads a file from jar-file or from classpath.
	 *
	 * @return The pathname or null if the file was not found.
	 */
	public String getFileFromStream(String fileName) throws Exception {

		// The leading "/" makes Class.getResource search from the classpath root.
		URL url = getClass().getResource("/" + fileName); // try to look as a resource inside a jar file
		if (null == url) {
			url = getClass().getClassLoader().getResource("/" + fileName); // try to look as a resource inside a jar file
			if (null == url) {
				InputStream is = getClass().getResourceAsStream("/" + fileName);
				if (null == is) {
					return null;
				}
			}
		}
		// getFile returns the URL's path part. For a resource inside a jar, this is not a plain
		// file-system path.
		return url.getFile();
	}
	
	

}
