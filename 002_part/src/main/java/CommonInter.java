/**
 * Contract for components bound to a ParaChat, with restart and destroy hooks.
 */
public interface CommonInter {

	 public void setPara( ParaChat p );
	 public void restart( );
	 public void destroy( );
}
