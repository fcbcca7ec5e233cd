/*
 * Callback that ConfModule.visit calls once per module, after its required modules.
 */
package tordator.main.config;

public interface ConfModuleWalker {

   public void visit(ConfModule rmod);

}
