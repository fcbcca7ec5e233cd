/*
 * Keeps named, ordered lists of string ids in memory and in one file per list, where each id can
 * carry an optional string value and the files are obtained from a FileStore. A list is loaded
 * lazily on first access by replaying its file: lines starting with '+', as '+id' or '+id=val',
 * add or set an entry, and other lines delete one. Every add or delete is also appended to the
 * list's file at once. Lists touched since the last save are marked in changedLists, and the
 * daemon thread, flush or close rewrites each marked list compactly through a .tmp file that is
 * renamed over the original. Adds, deletes, lookups and saves all synchronize on the store
 * instance, so callers and the daemon never work on the tables at the same time.
 */
package tordator.io;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tordator.util.Utils;

/** A structure allowing the storage of ordered lists of strings on disk.
 * List entries can be removed as well as added, and each entry may carry
 * an optional value.
 */

public class SListStore implements Runnable {
   public static final String copyright = "Copyright (C) 2001 Acme Widgets Ltd..  All rights reserved.";
   public static final String rcsid = "$Id: SListStore.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";

   /**
    * Names of the lists loaded since the last init, in load order; only dumpStatus walks it.
    */
   Vector listNames = null;
   /**
    * Set of list names, each stored as both key and value, whose files the next saveListInfo pass
    * rewrites; that pass then replaces it with an empty table.
    */
   Hashtable changedLists = null;

   /**
    * Per list name, a Hashtable from id to its Integer slot in the matching Vector of listElList;
    * an id has an entry here only while it is live.
    */
   Hashtable listElHash = null;
   /**
    * Per list name, the ids in insertion order; a deleted id leaves null in its slot so the
    * indices held in listElHash stay valid until the list is reloaded.
    */
   Hashtable listElList = null;
   /**
    * Per list name, a Hashtable from id to its value; ids stored without a value have no entry.
    */
   Hashtable listValHash = null;

   Thread daemon = null;
   /**
    * Volatile because close sets it on a caller's thread while the daemon's run loop reads it.
    */
   volatile boolean stopped = false;

   int sleepMins = 10;
   /**
    * Extra milliseconds added to the daemon's first sleep.
    */
   int delta = 0;

   String name = "";
   /**
    * Set by mutations, flush and init; when tracing, the daemon dumps status and then clears it.
    */
   boolean changed = false;


   // storage root
   File listDir = null;

   Vector lists = null;

   // trace logging enabled
   public boolean traceFlag = false;

   /**
    * Resolves a list name to its backing file.
    */
   FileStore fs = null;

   /**
    * Log sink; when null, trace output goes to standard output.
    */
   LogContext rem = null;

   /**
    * Rewrites every changed list, then drops all cached tables through init, so the next access to
    * any list rereads its file.
    */
   public synchronized void flush() throws IOException {
      changed = true;
      saveListInfo();
      init();
   }


   /**
    * Prints nothing unless traceFlag is set, and sends the text to rem when one is present.
    */
   void log(String s) {
      if(!traceFlag) {
         return;
      }

      if(rem == null) {
         System.out.println(s);
         return;
      }

      rem.log(s);
   }

   /**
    * Without rem, warnings go through log and so are dropped unless tracing is on.
    */
   void warning(String s) {
      if(rem == null) {
         log("warning: " + s);
         return;
      }

      rem.warning(s);
   }

   /**
    * Without rem, only the message goes through log, shown only when tracing, and the Throwable is
    * not reported.
    */
   void error(String s,Throwable e) {
      if(rem == null) {
         log("error: " + s);
         return;
      }

      rem.error(s,e);
   }

   /**
    * Empties the tables of a loaded list and rewrites its file at once, appending no record. If
    * the list was never loaded, its tables are absent and saveListInfo writes an empty file for
    * it.
    */
   public synchronized void clear(String listName) throws IOException {
      if(traceFlag) {
         log("clearing list " + listName);
      }

      changed = true;
      changedLists.put(listName,listName);

      Hashtable leh = (Hashtable)listElHash.get(listName);
      Hashtable lvh = (Hashtable)listValHash.get(listName);
      Vector lel = (Vector)listElList.get(listName);

      if(leh != null) {
         leh.clear();
      }

      if(lvh != null) {
         lvh.clear();
      }

      if(lel != null) {
         lel.removeAllElements();
      }

      // Saves every changed list, not only this one.
      saveListInfo();
   }

   /**
    * Appends a '-id' record before looking the id up, so the record is written even for an id the
    * list lacks. Replaying it later does no harm, because loadList ignores deletes of absent ids.
    * The slot is nulled rather than removed so other ids keep their indices.
    */
   public synchronized void deleteElement(String listName,String id)
      throws IOException
   {
      changed = true;
      changedLists.put(listName,listName);

      if(traceFlag) {
         log("deleting " + id + " from list " + listName);
      }

      appendListInfo(listName,"-" + id);

      Hashtable leh = (Hashtable)listElHash.get(listName);
      Hashtable lvh = (Hashtable)listValHash.get(listName);

      if(leh == null) {
         loadList(listName);
         leh = (Hashtable)listElHash.get(listName);
      }

      Vector lel = (Vector)listElList.get(listName);
      Integer pos = (Integer)leh.get(id);

      if(pos == null) {
         warning("no such element " + id + " in " + listName);
         return;
      }

      lel.setElementAt(null,pos.intValue());
      leh.remove(id);
      lvh.remove(id);
   }

   /**
    * Appends one record line to the end of the list's file, creating missing parent directories
    * first. RandomAccessFile.writeBytes keeps only the low eight bits of each char, which matches
    * how DataInputStream.readLine in loadList turns bytes back into chars.
    */
   private synchronized void appendListInfo(String listName, String op)
      throws IOException
   {
      File realFile = fs.getFile(listName);

      if(!realFile.exists()) {
         File dir = new File(realFile.getParent());
         dir.mkdirs();
      }

      if(traceFlag) {
         log("appending to list " + listName + " log: " + op);
      }

      RandomAccessFile raf = new RandomAccessFile(
         fs.getFile(listName).getAbsolutePath(),"rw");

      // Seeking to the current length makes the write an append, leaving earlier records in place.
      raf.seek(raf.length());
      raf.writeBytes(op + "\n");
      raf.close();
   }

   /**
    * Replaces every cache with an empty table, forgetting the loaded lists and any pending change
    * marks; flush saves before calling this so those changes are written first.
    */
   private synchronized void init() throws IOException {
      changed = true;
      listNames = new Vector();
      listElHash = new Hashtable();
      listValHash = new Hashtable();
      listElList = new Hashtable();
      changedLists = new Hashtable();
   }

   /**
    * Returns the cached Vector if the list is loaded; otherwise rebuilds all three tables by
    * replaying the file and caches them. Worked example: the lines '+x', '+y=1', '-x' give the
    * vector [null, y], the hash {y -> 1} and the values {y -> "1"}. They also mark the list
    * changed, so the next save compacts the file to '+y=1'.
    */
   private synchronized Vector loadList(String listName) throws IOException {
      Hashtable leh = null;
      Hashtable lvh = null;
      Vector lel = null;

      Vector list = (Vector)listElList.get(listName);

      if(list != null) {
         return list;
      }

      leh = new Hashtable();
      lvh = new Hashtable();
      lel = new Vector();

      listNames.addElement(listName);

      File listElTable = fs.getFile(listName);

      if(traceFlag) {
         log("loading articles for list " + listName);
      }

      if(listElTable.exists()) {
         BufferedInputStream bis = new BufferedInputStream(new FileInputStream(listElTable));
         DataInputStream dis = new DataInputStream(bis);
         String id = dis.readLine();

         while(id != null) {
            if(id.charAt(0) == '+') {
               String val = null;

               id = id.substring(1);
               // Splits at the first '=', so '+a=b=c' yields id a and value 'b=c'; a line with no
               // '=' clears any earlier value.
               int epos = id.indexOf("=");

               if(epos != -1) {
                  val = id.substring(epos+1);
                  id = id.substring(0,epos);
               }

               // A repeated add keeps the id's first slot; only its value changes.
               if(leh.get(id) == null) {
                  leh.put(id,new Integer(lel.size()));
                  lel.addElement(id);
               }

               if(val == null) {
                  lvh.remove(id);
               } else {
                  lvh.put(id,val);
               }

            } else {
               // Any line not starting with '+' is treated as a delete, and its first char is
               // dropped whatever it is.
               id = id.substring(1);

               Integer pos = (Integer)leh.get(id);

               // A delete that hits a live id marks the list changed, so the compacting save drops
               // both records from the file.
               if(pos != null) {
                  changedLists.put(listName,listName);

                  if(traceFlag) {
                     log("reapplying delete for "
											+ listName + "[" + pos + "]" + ": " + id);
                  }

                  leh.remove(id);
                  // Nulls the slot so later ids keep their indices; a later '+id' line appends the
                  // id again at a new slot at the end.
                  lel.setElementAt(null,pos.intValue());
               }

               lvh.remove(id);
            }

            id = dis.readLine();
         }

         dis.close();

         if(traceFlag) {
            String size = "unknown";
            if(lel != null) {
               size = "" + lel.size();
            }

            log("loaded " + size + " articles for list " + listName);

            if(lel != null) {
               Enumeration ea = lel.elements();

               while(ea.hasMoreElements()) {
                  String aid = (String)ea.nextElement();

                  if(aid != null) {
                     log("  " + aid );
                  }
               }
            } else {
               log(" -there are no articles-");
            }

            log("hash is: " + leh);
         }
      } else {
         if(traceFlag) {
            log("could not find list " + listName
               + " on message board store " + name
               + ", creating one");
         }
      }

      // Caches the tables even when no file exists, so the list's file is created on the next
      // append or save.
      listElHash.put(listName,leh);
      listElList.put(listName,lel);
      listValHash.put(listName,lvh);
      return lel;
   }

   private synchronized void saveListInfo() throws IOException {
      boolean traceIt = traceFlag;
      boolean first = true;

      Enumeration e = changedLists.keys();

      while(e.hasMoreElements()) {
         if(first && traceFlag) {
            log("updating on-disk list info...");
            first = false;
         }

         String listName = (String)e.nextElement();

         File realFile = fs.getFile(listName);

         if(traceFlag) {
            if(realFile == null) {
               log(" -no file-");
            } else {
               log(" " + realFile.getPath());
            }
         }

         BufferedOutputStream2 bos = null;
         File tmpFile = null;

         try {
            // The list file itself is not touched until the temporary file has been written and
            // closed.
            tmpFile = new File(realFile.getAbsolutePath() + ".tmp");
            bos = new BufferedOutputStream2(new FileOutputStream(tmpFile));
            Vector lel = (Vector)listElList.get(listName);
            Hashtable lvh = (Hashtable)listValHash.get(listName);

            if(lel != null) {
               Enumeration ea = lel.elements();

               while(ea.hasMoreElements()) {
                  String id = (String)ea.nextElement();

                  if(id == null) {
                     continue;
                  }

                  String val = null;

                  if(lvh != null) {
                     val = (String)lvh.get(id);
                  }

                  if(val == null) {
                     bos.writeln("+" + id);
                  } else {
                     bos.writeln("+" + id + "=" + val);
                  }
               }
            }

            if(traceIt) {
               String size = "unknown";
               if(lel != null) {
                  size = "" + lel.size();
               }

               log("list " + listName + " has " + size + " articles");
            }
         } catch(IOException ee) {
            if(bos != null) {
               bos.close();
            }
            tmpFile.delete();
            error("could not save SList " + name,ee);
            continue;
         }

         bos.close();
         tmpFile.renameTo(realFile);
      }

      // Clears every change mark after the pass, including the marks of lists whose save failed.
      changedLists = new Hashtable();
   }

   /**
    * Opens the FileStore over rootDir with the given director, sets up empty caches and takes the
    * trace setting from rem. It then starts the saving thread, which is a daemon thread and so
    * does not keep the JVM alive.
    */
   public SListStore(File rootDir, String name, FileDirector director, int sleepMins, LogContext rem) throws IOException,FileNotFoundException {
      this.rem = rem;

      listDir = rootDir;
      this.name = name;
      fs = new FileStore(listDir,director);
      fs.open();
      init();

      if(rem != null) {
         traceFlag = rem.getTrace();
      }

      if(traceFlag) {
         // Cleared before the dump so the daemon's first pass does not repeat the dump for a store
         // nobody has touched.
         changed = false;
         dumpStatus();
      }

      this.sleepMins = sleepMins;
      daemon = new Thread(this);
      daemon.setDaemon(true);
      daemon.setName("SListStore-" + name);
      daemon.start();
   }

   /** loop to write any changes to the string stores every
    *  sleepMins minutes.
    */

   public void run() {
      // The first sleep lasts sleepMins minutes plus delta milliseconds; with sleepMins 1 and
      // delta 0 that is 60000 ms.
      if(traceFlag) {
         log("started list store update daemon for " + Integer.toString(sleepMins) + " minute intervals");
      }

      try {
         Thread.sleep(((sleepMins*60*1000) + delta));
         delta+=3456;
      } catch(InterruptedException e) {
         log(e.toString());
      }

      // close sets stopped and interrupts the sleep, so the loop ends at its next check; an
      // interrupt by itself is only logged.
      while(!stopped) {
         try {
            // Holds the lock so the dump sees consistent tables and changed is cleared together
            // with it.
            synchronized(this) {
               if(traceFlag && changed) {
                  dumpStatus();
                  changed = false;
               }
            }

            // saveListInfo takes the same lock itself.
            saveListInfo();
         } catch(Exception e) {
            error("could not update lists",e);
         }

         try {
            Thread.sleep(sleepMins*60*1000);
         } catch(InterruptedException e) {
            log(e.getMessage());
         }
      }
   }

   /**
    * For each loaded list, logs its change mark, every vector slot with its index (deleted slots
    * show as null), the id-to-slot hash and the values. All of it goes through log, so nothing
    * appears unless tracing is on.
    */
   public synchronized void dumpStatus() {
      log("status for list store " + name );

      Vector fl = null;

      Enumeration e = listNames.elements();

      while(e.hasMoreElements()) {
         String listName = (String)e.nextElement();
         boolean isChanged = changedLists.get(listName) != null;

         log("  list " + listName + ((isChanged == true) ? " (changed):" : ":"));
         Vector elList = (Vector)listElList.get(listName);

         if(elList != null) {
            log("    list:");
            int i = 0;

            Enumeration eal = elList.elements();

            while(eal.hasMoreElements()) {
               String id = (String)eal.nextElement();
               log("      [" + (i++) + "] " + id);
            }
         }

         Hashtable elHash = (Hashtable)listElHash.get(listName);

         if(elHash != null) {
            log("    hash:");

            Enumeration eah = elHash.keys();

            while(eah.hasMoreElements()) {
               String aid = (String)eah.nextElement();
               Integer pos = (Integer)elHash.get(aid);
               log("      " + aid + " -> " + pos);
            }
         }

         Hashtable valHash = (Hashtable)listValHash.get(listName);

         if(elHash != null) {
            log("    val:");

            Enumeration evh = valHash.keys();

            while(evh.hasMoreElements()) {
               String aid = (String)evh.nextElement();
               String val = (String)valHash.get(aid);
               log("      " + aid + " -> " + val );
            }
         }
      }
   }

   /** get list of contents for this list
    */

   public synchronized Vector getList(String listName) throws IOException {
      if(traceFlag) {
         log("getting list of all elements in " + listName);
      }

      Vector els = (Vector)listElList.get(listName);

      if(els == null) {
         els = loadList(listName);
      }

      // Builds a new Vector of the live ids in slot order, so callers never see null holes and
      // changes to the copy do not reach the store.
      Vector v2 = new Vector();

      if(els != null) {
         Enumeration e = els.elements();

         while(e.hasMoreElements()) {
            String id = (String)e.nextElement();

            if(id != null) {
               v2.addElement(id);
            }
         }

         return v2;
      }

      return v2;
   }

   /** does the list contain the specified entry
    */

   public synchronized boolean contains(String listName,String id) throws IOException {
      // Membership comes from the id hash, which holds only live ids.
      Hashtable leh = (Hashtable)listElHash.get(listName);

      if(leh == null) {
         loadList(listName);
         leh = (Hashtable)listElHash.get(listName);
      }

      if(leh.get(id) == null) {
         return false;
      } else {
         return true;
      }
   }

   /** add an element to a particular list
    */

   public synchronized void addElement(String listName,String id) throws IOException {
      addElement(listName,id,null);
   }

   /**
    * Loads the list on first use, appends the add or set record to the file, then updates the
    * tables. A new id takes the slot equal to the vector's current size, holes included: with
    * [null, y] it gets slot 2. Passing a null val removes any value the id had.
    */
   public synchronized void addElement(String listName,
                                       String id,
                                       String val) throws IOException {
      changed = true;

      Hashtable leh = (Hashtable)listElHash.get(listName);
      Hashtable lvh = (Hashtable)listValHash.get(listName);

      if(leh == null) {
         loadList(listName);
         leh = (Hashtable)listElHash.get(listName);
         lvh = (Hashtable)listValHash.get(listName);
      }

      changedLists.put(listName,listName);
      Vector lel = (Vector)listElList.get(listName);
      Integer pos = (Integer)leh.get(id);

      if(pos == null) {
         leh.put(id,new Integer(lel.size()));
         lel.addElement(id);

         if(val == null) {
            log("append new " + id);
            appendListInfo(listName,"+" + id);
         } else {
            log("append new " + id + "=" + val);
            appendListInfo(listName,"+" + id + "=" + val);
         }
      } else {
         if(val == null) {
            log("set existing " + id);
            appendListInfo(listName,"+" + id);
         } else {
            log("set existing " + id + "=" + val);
            appendListInfo(listName,"+" + id + "=" + val);
         }

         // Writes the same id back into its slot, so the id keeps its position.
         lel.setElementAt(id,pos.intValue());
      }

      if(val == null) {
         lvh.remove(id);
      } else {
         lvh.put(id,val);
      }
   }

   /**
    * Tells the writer thread to stop before the final save; both are synchronized, so the two
    * cannot run at the same time.
    */
   public synchronized void close() throws IOException {
      stopped = true;
      // The interrupt wakes the daemon from its sleep so it sees stopped without waiting out the
      // interval.
      daemon.interrupt();
      saveListInfo();
   }

   /**
    * Returns null both for an absent id and for an id stored without a value.
    */
   public synchronized String get(String listName,String id) throws IOException {
      Hashtable lvh = (Hashtable)listValHash.get(listName);

      if(lvh == null) {
         loadList(listName);
         lvh = (Hashtable)listValHash.get(listName);
      }

      return (String)lvh.get(id);
   }

   /**
    * Counts the lists loaded since the last init.
    */
   public int getCachedListCount() {
      return listValHash.size();
   }

   /**
    * Counts the lists marked for rewrite by the next save.
    */
   public int getModifiedListCount() {
      return changedLists.size();
   }

   /** interactive test driver reading commands from standard input
    */

   public static void main(String [] args) throws IOException {
      // Each input line is one command chosen by its first character; the store lives under the
      // directory 'test' and saves every minute.
      DataInputStream dis = new DataInputStream(System.in);

      LogContext lc = new DebugLogContext();
      // The first command line is read before the store is built, so construction waits for input.
      String s = dis.readLine();

      SListStore ls = new SListStore(new File("test"),"test",
         new SimpleFileDirector(new File("test")),1,lc);

      String ln = null;

      while(s != null) {
         if(s.length() > 0) {
            switch(s.charAt(0)) {
            case '*':
               ls.flush();
               break;
            case '"':
               ls.log(s.substring(1));
               break;
            case '+':
            {
               if(ln == null) {
                  ls.log("no current list, use =list first");
                  break;
               }
               // With two space-separated parts the second is the value, and '-' stands for no
               // value: '+x 5' sets x to '5', while '+x -' stores x without one.
               String [] id = Utils.splitString(s.substring(1)," ");
               if(id.length == 2) {
                  if(id[1].equals("-")) {
                     ls.addElement(ln,id[0],null);
                  } else {
                     ls.addElement(ln,id[0],id[1]);
                  }
               } else {
                  ls.addElement(ln,id[0]);
               }
            }
            break;
            case '-':
               if(ln == null) {
                  ls.log("no current list, use =list first");
                  break;
               }
               // Deletes from the current list, which an earlier '=' command must have set.
               ls.deleteElement(ln,s.substring(1));
               break;
            case '=':
               ln = s.substring(1).trim();
               break;
            case '?':
            {
               // A '?' on its own dumps all loaded lists; '?name' prints each live id of that list
               // with its index and its quoted value.
               String dln = s.substring(1).trim();

               if(dln.trim().equals("")) {
                  ls.dumpStatus();
               } else {
                  Vector v = ls.getList(dln);
                  int i = 0;

                  Enumeration e = v.elements();

                  while(e.hasMoreElements()) {
                     String ss = (String)e.nextElement();
                     String val = ls.get(dln,ss);

                     if(val != null) {
                        ls.log("  " + i++ + " :" + ss + "=\"" + val + "\"");
                     } else {
                        ls.log("  " + i++ + " :" + ss);
                     }
                  }
               }

               break;
            }
            case '#':
               break;
            // Any other first character prints the command summary.
            default:
            {
               ls.log("  \"comment            print comment");
               ls.log("  (sp)comment          ignore");
               ls.log("  +id                  add id to current list");
               ls.log("  -id                  remove id to current list");
               ls.log("  =list                set current list");
               ls.log("  ?                    dump status");
               ls.log("  *                    flush");
            }
            }
         }

         s = dis.readLine();
      }
   }
}
