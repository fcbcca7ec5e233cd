/**
 * Provides ModDisplayControl with the upper-ad settings: an "ads.list" path under the channel's
 * simple name, or null without one, plus a caption and the "upres u" subcommand.
 */
class ModUpperAdControl extends ModDisplayControl {

	String itemFilename() {

		String s = gui.channelSimpleName();

		if( s == null ) {
			return( null );
		}

		return( s + "/u/ads.list" );
		
	}


	String displayCaption() {

		return( "Display Upper Ad" );

	}


	String displaySubcommand() {

		return( "upres u" );

	}


	public ModUpperAdControl( ParaChat gui ) {

		super( gui );

	}

}
