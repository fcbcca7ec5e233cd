package tordator.io;

/**
  Used for doing hierarchical error logging, like NestedLogContext,
  but with the tracing flag cached.
*/

public class NestedLogContext2 extends NestedLogContext {

  /**
   * In this specialized case, cache the tracing flag whenever it is set up.
   */
  private boolean cachedTraceFlag = false;

  public NestedLogContext2(String name, LogContext lc) {
    super(name, lc);
    cachedTraceFlag = super.getTrace();
  }
  
  public NestedLogContext2(String name, LogContext lc, boolean traceFlag) {
    super(name, lc, traceFlag);
    cachedTraceFlag = super.getTrace();
  }

  public void setTrace (boolean traceFlag) {
    super.setTrace(traceFlag);
    cachedTraceFlag = super.getTrace();
  }
  
  public void setTrace () {
    super.setTrace();
    cachedTraceFlag = super.getTrace();
  }
  
  /**
   * Returns the value cached at construction or at the last setTrace call; later changes in the
   * enclosing context are not seen.
   */
  public boolean getTrace () {
    return cachedTraceFlag;
  }
}
