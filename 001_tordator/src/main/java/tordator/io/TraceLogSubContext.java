/*
 * Wraps an optional LogContext. Error, warning, log and count calls are passed straight to it, or
 * dropped when none was given. The trace flag is held here, changed only through setTrace, and
 * never forwarded.
 */
package tordator.io;

/** A LogContext that forwards everything to another LogContext (if any)
  * and keeps a trace flag of its own
  */
public class TraceLogSubContext implements LogContext {
  public static final String copyright = "Copyright (C) 2001 Example Software Co..  All rights reserved.";
  public static final String rcsid = "$Id: TraceLogSubContext.java,v 1.1.1.1 2002/05/26 09:34:28 devuser Exp $";
  /**
   * Off by default; only getTrace reads it, and none of the forwarding methods consult it.
   */
  boolean traceFlag = false;
  LogContext lc = null;
  public TraceLogSubContext() {
  }
  public TraceLogSubContext(LogContext lc) {
    this.lc = lc;
  }
  public TraceLogSubContext(LogContext lc, boolean traceFlag) {
    this.lc = lc;
    this.traceFlag = traceFlag;
  }
  public void setTrace(boolean traceFlag) {
    this.traceFlag = traceFlag;
  }
  public void error(String what, Throwable t) {
    if(lc == null) {
      return;
    }
    lc.error(what,t);
  }
  public void error(String what) {
    if(lc == null) {
      return;
    }
    lc.error(what);
  }
  public void warning(String what) {
    if(lc == null) {
      return;
    }
    lc.warning(what);
  }
  public void log(String what) {
    if(lc == null) {
      return;
    }
    lc.log(what);
  }

  public boolean getTrace() {
    return traceFlag;
  }
  /**
   * Counts one occurrence by calling the wrapped context's two-argument count with n of 1.
   */
  public void count(String s){
    if(lc == null) {
      return;
    }
    lc.count(s,1);
  }
  public void count(String s,int n) {
    if(lc == null) {
      return;
    }
    lc.count(s,n);
  }
}
