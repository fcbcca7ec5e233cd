package tordator.io;

/**
  Used for doing hierarchical error logging. Prefixes messages with a
  name and passes them on to the enclosing log context, so messages and
  counts can be reported from deep inside without knowing what the
  callchain is.
*/


public class NestedLogContext implements LogContext {
  
  LogContext lc = null;
  String name = null;
  /**
   * While haveTraceFlag is false getTrace asks the enclosing context, so tracing is inherited.
   */
  boolean haveTraceFlag = false;
  boolean traceFlag = false;
  boolean useNameForStats = false;
  String statPrefix = null;
  String statSuffix = null;


  /** Returns the prefix put in front of stat names, or null */
  public String getPrefix() {
    return statPrefix;
  }
  /** Returns the suffix put after stat names, or null */
  public String getSuffix() {
    return statSuffix;
  } 
  public NestedLogContext(String name, LogContext lc) {
    this.lc = lc;
    this.name = name;
  }  

  public NestedLogContext(String name, LogContext lc, boolean traceFlag) {
    this.lc = lc;
    this.name = name;
    this.traceFlag = traceFlag;
    this.haveTraceFlag = true;
  }

  public NestedLogContext(String name, LogContext lc, boolean traceFlag, 
                          boolean useNameForStats, 
                          String prefix,
                          String suffix) {
    this.lc = lc;
    this.name = name;
    this.traceFlag = traceFlag;
    this.haveTraceFlag = true;
    this.useNameForStats = useNameForStats;
    statPrefix = prefix;
    statSuffix = suffix;
  }

  /**
   * Leaves the trace flag unset, so tracing is inherited from lc.
   */
  public NestedLogContext(String name, LogContext lc, 
                          boolean useNameForStats, 
                          String prefix,
                          String suffix) {
    this.lc = lc;
    this.name = name;
    this.useNameForStats = useNameForStats;
    statPrefix = prefix;
    statSuffix = suffix;
  }
  
  /** Log an error message
   * @param what the description of the error
   * @param t the throwable object that generated the error
   */
  public void error(String what, Throwable t) {
    // lc must be non-null; every call is passed on with "name: " in front of the message.
    lc.error(name + ": " + what, t);
  }

  /** Log an error message
   * @param what the description of the error
   */
  public void error(String what) {
    lc.error(name + ": " + what);
  }

  /** Log a warning message
   * @param what the description of the warning
   */
  public void warning(String what) {
    lc.warning(name + ": " + what);    
  }

  /** Log an informational message
   * @param what the message
   */
  public void log(String what) {
    lc.log(name + ": " + what);
  }

  public void setTrace(boolean traceFlag) {
    this.traceFlag = traceFlag;
    this.haveTraceFlag = true;
  }
  /**
   * Drops the local flag so tracing follows the enclosing context again.
   */
  public void setTrace() {
    haveTraceFlag = false;
  }
  public boolean getTrace() {
    if (haveTraceFlag) {
      return traceFlag;
    }
    return lc.getTrace();
  }

  /**
   * Prefix, suffix and then the name are applied in that order: name "db", prefix "p", suffix "s"
   * turn "hits" into "db/p/hits/s".
   */
  public void count(String s) {
    if (statPrefix != null) {
      s = statPrefix + "/" + s;
    }
    if (statSuffix != null) {
      s = s + "/" + statSuffix;
    }
    if (useNameForStats) {
      s = name + "/" + s;
    }

    lc.count(s, 1);
  }

  public void count(String s, int n) {
    if (statPrefix != null) {
      s = statPrefix + "/" + s;
    }
    if (statSuffix != null) {
      s = s + "/" + statSuffix;
    }
    if (useNameForStats) {
      s = name + "/" + s;
    }

    lc.count(s, n);
  }




}
