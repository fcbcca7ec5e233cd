/*
 * Maps a module name to its config stream; ConfParser treats null as not found.
 */
package tordator.main.config;

import java.io.InputStream;

public interface ConfDataSource {

   public InputStream findConfData(String moduleName);

}
