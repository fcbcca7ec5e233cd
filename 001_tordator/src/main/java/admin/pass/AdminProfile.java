/*
 * Changes the password kept in the properties file users/admin.profile, resolved against the
 * working directory. updatePass loads the whole file, replaces the pchatd.password entry and
 * writes every entry back. If any step fails it returns false and leaves a message that getError
 * returns. The message field belongs to the instance and holds only the latest failure.
 */
package admin.pass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class AdminProfile {
  /**
   * Stays "ERROR" until a load or save fails, after which it holds that failure's text and file
   * name.
   */
  private String errorMsg = "ERROR";
  
  private static final String USERS_DIR = "users";
  private static final String ADMIN_FILE = "admin.profile";
  
  private static final String PASS_KEY = "pchatd.password";

  public AdminProfile() {
  }

  public boolean updatePass(String newpassword) {
    System.out.println( "new password received.");
    
    Properties prop = new Properties();
    boolean success = loadFile(prop);
    // Loading first keeps the file's other entries, because the save rewrites the whole file from
    // prop; a missing file stops here and nothing is created.
    if (!success) return false;
    
    // The password is stored as given and replaces any earlier value under the same key.
    prop.put(PASS_KEY, newpassword);
    success = saveFile(prop);
    if (!success) return false;
    
    return true;
  }

  public String getError() {
    return errorMsg;
  }

  private boolean loadFile(Properties prop) {
    String filename = getFileName();
    
    FileInputStream adminfile;
    try {
      adminfile = new FileInputStream(filename);
    } catch (Exception e) {
      errorMsg = "Error in locating admin file, " + filename;
      return false;
    }
    
    try {
      prop.load(adminfile);
      adminfile.close();
    } catch (Exception e) {
      try { adminfile.close(); } catch (Exception ignored) { }
      errorMsg = "Error in reading admin file, " + filename;
      return false;
    }
    
    return true;
  }


  private boolean saveFile(Properties prop) {
    String filename = getFileName();
    
    FileOutputStream adminfile;
    try {
      adminfile = new FileOutputStream(filename);
    } catch (Exception e) {
      errorMsg = "Error in creating admin file for write, " + filename;
      return false;
    }
    
    try {
      // "ParaChat" is written as the header comment line at the top of the saved file.
      prop.save(adminfile, "ParaChat");
      adminfile.close();
    } catch (Exception e) {
      try { adminfile.close(); } catch (Exception ignored) { }
      errorMsg = "Error in writing admin file, " + filename;
      return false;
    }
    
    return true;
  }

  
  
  private String getFileName() {
    // A relative path, so on Unix with a working directory of /srv/chat it resolves to
    // /srv/chat/users/admin.profile.
    String filename = USERS_DIR + File.separator + ADMIN_FILE;
    return filename;
  }



  
}
