/*
 * Holds layout properties and creates one CustomLayout per managed container. getProperty checks
 * props first, then the default table, then the caller's fallback.
 */
import java.applet.AppletContext;
import java.util.Hashtable;
import java.util.Properties;

class CustomLayoutMaster {
    Hashtable defaultProps;
    Properties props;
    AppletContext ac;

    String getProperty(String key, String defval) {
	if (props != null) {
	    Object val = props.get(key);
	    if (val != null) {
		return (String)val;
	    }
	}
	if (defaultProps != null) {
	    Object val = defaultProps.get(key);
	    if (val != null) {
		return (String)val;
	    }
	}
	return defval;
    }

    /**
     * The constructor builds its defaults from this table; returning null here leaves defaultProps
     * null.
     */
    String [] getDefaultPropTable() {
	return null;
    }

    CustomLayoutMaster(AppletContext ac) {
	this.ac = ac;
	String [] defaultPropTable = getDefaultPropTable();
	if (defaultPropTable != null) {
	    defaultProps = new Hashtable();
	    for (int i = 0; i < defaultPropTable.length; ++i) {
		String nvPair = defaultPropTable[i];
		// Each entry splits at its first '=', so "a.components=x,y" gives key "a.components" and
		// value "x,y". Entries without '=' are skipped, and a repeated key keeps the later value.
		int eqIdx = nvPair.indexOf("=");
		if (eqIdx != -1) {
		    String name = nvPair.substring(0, eqIdx);
		    String value = nvPair.substring(eqIdx+1);
		    defaultProps.put(name, value);
		}
	    }
	}
    }

    CustomLayout manage(ActiveContainer target, String name) {
	return new CustomLayout(this, target, name);
    }

    CustomLayout manage(ActiveContainer target) {
	return new CustomLayout(this, target, null);
    }
}
