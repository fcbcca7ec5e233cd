/*
 * Reads text files line by line into a Vector or a Hashtable and writes sequences of elements back
 * out, one per line. Each String overload wraps the name in a File and delegates, and every
 * saveToFile overload ends in the File plus Enumeration version. That version can first rename an
 * existing file by appending ".bak". Read failures print a warning and return null, while write
 * failures print an error and return false. The remaining static helpers sort, join or split
 * strings in memory without touching files.
 */
package tordator.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class TextReader {
	private static final String BAK_NAME = ".bak";

	/**
	 * These two flags are static and nothing here changes them, so getVectorFromFile,
	 * getHashtableFromFile and linesToHashtable all trim and lowercase every line they read.
	 */
	private static boolean isTrim = true;

	private static boolean caseSensitive = false;

	public static Vector getVectorFromFile( String filename ) {
		if (filename == null) {
			return null;
		}
		File file = new File(filename);
		return getVectorFromFile( file );
	}

	public static Vector getVectorFromFile( File filename ) {
		if (filename == null) {
			return null;
		}
		Vector vect;
		vect = new Vector();
		try {
			FileReader fr = new FileReader(filename);
			BufferedReader in = new BufferedReader(fr);
			// Every line is kept, including empty ones and repeats, and in file order, so the
			// Vector index matches the line position.
			for (String line; (line = in.readLine()) != null;) {
				if (isTrim) {
					line = line.trim();
				}
				if (!caseSensitive) {
					line = line.toLowerCase();
				}
				vect.addElement(line);
			}
			in.close(); 
			return vect;
		} catch (FileNotFoundException ex) {
			System.out.println( "warning, file was not read successfully," + filename );
			System.out.println( ex.getMessage() );
			return null;
		} catch (IOException exio) {
			System.out.println( "warning, file was not read successfully." ); 
			System.out.println( exio.getMessage() );
			return null;
		}
	}

	public static Hashtable getHashtableFromFile( String filename ) {
		if (filename == null) {
			return null;
		}
		File file = new File(filename);
		return getHashtableFromFile( file );
	}

	public static Hashtable getHashtableFromFile( File filename ) {
		if (filename == null) {
			return null;
		}
		Hashtable hash;
		hash = new Hashtable();
		try {
			FileReader fr = new FileReader(filename);
			BufferedReader in = new BufferedReader(fr);
			for (String line; (line = in.readLine()) != null;) {
				if (isTrim) {
					line = line.trim();
				}
				if (!caseSensitive) {
					line = line.toLowerCase();
				}
				// The line serves as both key and value, so lines that match after trimming and
				// lowercasing collapse into one entry; for example "Foo" and "foo " both become
				// "foo".
				hash.put(line,line);
			}
			in.close(); 
			return hash;
		} catch (FileNotFoundException ex) {
			System.out.println( "warning, file was not read successfully," + filename );
			System.out.println( ex.getMessage() );
			return null;
		} catch (IOException exio) {
			System.out.println( "warning, file was not read successfully." ); 
			System.out.println( exio.getMessage() );
			return null;
		}
	}

	public static boolean saveToFile( String filename, Hashtable hash ) {
		return saveToFile( filename, hash, false );
	}

	public static boolean saveToFile( String filename, Hashtable hash, boolean backup ) {
		// Hashtable key order is unspecified, so the written line order need not match the order
		// in which entries were put.
		Enumeration keys = hash.keys();
		return saveToFile( filename, keys, backup );
	}

	public static boolean saveToFile( String filename, Vector vect, boolean backup ) {
		Enumeration keys = vect.elements();
		return saveToFile( filename, keys, backup );
	}

	public static boolean saveToFile( File file, Vector vect, boolean backup ) {
		Enumeration keys = vect.elements();
		return saveToFile( file, keys, backup );
	}

	public static boolean saveToFile( String filename, Enumeration elements, boolean backup ) {
		File file = new File(filename);
		return saveToFile( file, elements, backup );
	}

	public static boolean saveToFile( File file, Enumeration elements, boolean backup ) {
		String filename = file.getPath();
		boolean isRenamed;
		// A rename is attempted only when the file exists and backup is true, so "data.txt"
		// becomes "data.txt.bak". If that rename fails, nothing is written and false is returned.
		if (file.exists()) {
			if (backup) {
				isRenamed = renameFile( filename, BAK_NAME );
			} else {
				isRenamed = true;
			}
		} else {
			isRenamed = true;
		}
		if (!isRenamed) {
			System.out.println( "error, cannot rename file:" + filename );
			return false;
		}
		try {
			// FileWriter truncates any file still at this path. Each element is turned into text
			// by string concatenation and ends with "\n", so a null element is written as "null".
			FileWriter fw = new FileWriter(filename);
			BufferedWriter bw = new BufferedWriter(fw);
			for (; elements.hasMoreElements();) {
				bw.write( elements.nextElement() + "\n");
			}
			bw.flush();
			bw.close();
			return true;
		} catch (FileNotFoundException e) {
			System.out.println( "error, file not written," + filename );
			System.out.println( e.getMessage() );
			return false;
		} catch (IOException ex) {
			System.out.println( "error: file write," + filename );
			System.out.println( ex.getMessage() );
			return false;
		}
	}

	public static Vector hashToVector( Hashtable hash ) {
		Enumeration keys = hash.keys();
		Vector vect = new Vector();
		for (; keys.hasMoreElements(); ) {
			vect.addElement( keys.nextElement() );
		}
		return vect;
	}

	/**
	 * Sorts in place with an exchange sort that is quadratic in the size. Pass i compares slot i
	 * with every later slot and swaps when compareTo says it is greater, which is case sensitive.
	 * For example, [c,a,b] becomes [a,c,b] on pass 0 and [a,b,c] on pass 1.
	 */
	public static void sortStringVector( Vector strings ) {
		int size = strings.size();
		if (size < 2) {
			return;
		}
		for (int i = 0; i< size-1; ++i) {
			for (int k = i+1; k < size; ++k) {
				String base = (String)strings.elementAt(i);
				String moving = (String)strings.elementAt( k );
				if (base.compareTo( moving ) > 0) {
					String temp = base;
					strings.setElementAt( moving, i );
					strings.setElementAt( temp, k );
				}
			}
		}
	}

	/**
	 * A newline follows every element, including the last one, and an empty Vector yields "".
	 */
	public static String vectorToNewLineString( Vector vect ) {
		StringBuffer sb = new StringBuffer(256);
		for (int i=0; i < vect.size(); i++) {
			String elem = (String) vect.elementAt(i);
			sb.append( elem );
			sb.append( "\n" );
		}
		return sb.toString();
	}

	public static Hashtable linesToHashtable( String lines ) {
		Hashtable hash = new Hashtable(32);
		// The tokenizer drops empty tokens, so "\r\n" and blank lines act as a single break. A
		// line of only spaces still trims to "" and is stored under that key.
		StringTokenizer st = new StringTokenizer( lines, "\n\r" );
		for (;st.hasMoreTokens();) {
			String str = st.nextToken();
			if (isTrim) {
				str = str.trim();
			}
			if (!caseSensitive) {
				str = str.toLowerCase();
			}
			hash.put(str,str);
		}
		return hash;
	}

	/**
	 * The suffix is appended to the full path as given, and the result of renameTo is passed
	 * straight back to saveToFile.
	 */
	private static boolean renameFile( String name, String appending ) {
		File file = new File(name);
		File newfile = new File( name + appending );
		return file.renameTo(newfile);
	}

}
