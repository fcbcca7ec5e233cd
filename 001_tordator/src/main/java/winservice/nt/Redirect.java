/*
 * Static helpers that point System.in, System.out or System.err at a file. Each opened stream is
 * kept in a static field so that closeAll can close them together. A redirect returns false and
 * leaves the standard stream as it was if the file cannot be opened, printing its error to
 * System.out, which may already be redirected.
 */
package winservice.nt;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

public class Redirect {
    private static InputStream stdin = null;
    private static PrintStream stdout = null;
    private static PrintStream stderr = null;

    public static boolean redirectIn(String infile) {
        try {
            stdin = new FileInputStream(infile);
        } catch (Exception e) {
            System.out.println("error in redirect in.");
            return false;
        }
        // The standard stream is swapped only after the open succeeded, so a failure changes
        // nothing.
        System.setIn(stdin);
        return true;
    }

    public static boolean redirectOut(String outfile) {
        try {
            // FileOutputStream with a name overwrites an existing file rather than appending.
            stdout = new PrintStream(new FileOutputStream(outfile));
        } catch (Exception e) {
            System.out.println("error in redirect out.");
            return false;
        }
        System.setOut(stdout);
        return true;
    }

    public static boolean redirectErr(String errfile) {
        try {
            stderr = new PrintStream(new FileOutputStream(errfile));
        } catch (Exception e) {
            System.out.println("error in redirect err.");
            return false;
        }
        System.setErr(stderr);
        return true;
    }

    public static void closeAll() {
        try {
            // Any exception from a close is swallowed, and the fields are cleared afterwards in
            // either case.
            if (stdin != null) stdin.close();
            if (stdout != null) stdout.close();
            if (stderr != null) stderr.close();
        }
        catch (Exception e) {}
        stdin = null;
        stdout = null;
        stderr = null;
    }
}
