/*
 * Tracks one client's encryption handshake. A level string sets how strict it is,
 * getEncryptionString produces the challenge text to send, checkEncryption compares the client's
 * reply with a local encryption of a phrase, and isEncryptionOK reports the result. At the pchat
 * level the challenge carries a fresh random key, encrypted with the default key and kept in
 * encKey for the check, so getEncryptionString must run before checkEncryption. The chat level,
 * which is the default and the fallback for unknown strings, accepts without any check.
 */
package tordator.chat;

import java.util.Vector;

public class ChatControl {

  /**
   * Holds the wall-clock milliseconds of the last getEncryptionString call.
   */
  public long sendEncTime = 0;

  private static final String LEVEL_CHAT = "chat";
  private static final String LEVEL_TORDATOR = "tordator";
  private static final String LEVEL_PCHAT = "pchat";
  private static final String LEVEL_MI = "mi";

  private static final int STATE_INIT = 1;
  private static final int STATE_REJECTED = 2;
  private static final int STATE_ACCEPTED = 3;

// encryption string prefix 
  private static final String ENC_PREFIX = "ParaChat";

  public static final String ENC_CONSTANT = "19to8";

// default encryption level
  private String encLevel = LEVEL_CHAT; 

  private PChatServer chatServer;

  /**
   * Starts at STATE_INIT and changes only in compareEncryption and checkEncryption.
   */
  private int controlState = STATE_INIT;

  /**
   * Holds the random key from the last pchat challenge; it is null until then, and
   * compareEncryption receives it as is.
   */
  private byte[] encKey = null;

  /**
   * Store the channel names from the client's enter and join steps; above the chat level,
   * isEncryptionOK needs them non-null and equal.
   */
  private String enterChannel = null;
  private String joinChannel = null;

  public ChatControl() {
    chatServer = null;
    controlState = STATE_INIT;
    encKey = null;
  }

  public void setEnterChannel( String channelName ) {
     enterChannel = channelName;
  }

  public void setJoinChannel( String channelName ) {
     joinChannel = channelName;
  }


  /**
   * Returns true at the chat level. Otherwise it needs an enter channel, an equal join channel and
   * an accepted check, and it logs a mismatch between the two names.
   */
  public boolean isEncryptionOK() {

    if ( encLevel.equalsIgnoreCase( LEVEL_CHAT ) )
      return true;
    
    if ( enterChannel == null )
      return false;

    else if ( ! enterChannel.equals( joinChannel ) ) {
      printError( "ChatControl, inconsistent name in Enter and Join," + enterChannel + " " + joinChannel );
      return false;
    }

    if ( controlState == STATE_ACCEPTED )
      return true;

    return false;
  }


  /**
   * Sets controlState for levels above chat. A null phrase or reply rejects, tordator checks with
   * the default key, pchat checks with the saved random key, and mi or any other level rejects. At
   * the chat level the state is left unchanged.
   */
  public void checkEncryption( String phrase, String encString ) {

    if ( encLevel.equalsIgnoreCase( LEVEL_CHAT ) ) {
      return;
    }

    if ( encString == null || phrase == null ) {
      controlState = STATE_REJECTED;
    }
    else if ( encLevel.equalsIgnoreCase( LEVEL_TORDATOR ) ) {
      byte[] key = ChatEncryption.getDefaultKey();
      compareEncryption( encString, phrase, key );
    }
    else if ( encLevel.equalsIgnoreCase( LEVEL_PCHAT ) ) {
      compareEncryption( encString, phrase, encKey );
    }
    else if ( encLevel.equalsIgnoreCase( LEVEL_MI ) ) {
      // default deny access
      controlState = STATE_REJECTED;
    }
    else {
      // default deny access
      controlState = STATE_REJECTED;
    }
  }

  /**
   * Stores the server for trace and error output and hands it to a new ChatEncryption instance
   * through setServer.
   */
  public void setChatServer( PChatServer server ) {

    chatServer = server;
    ChatEncryption chatEnc = new tordator.chat.ChatEncryption();
    chatEnc.setServer( chatServer );
  }

  /**
   * A null or unrecognised string falls back to chat, which skips every check; the trace shows
   * both the normalised and the raw value.
   */
  public void setEncryptionLevel( String levelString ) {

    encLevel = getLevel( levelString );
    trace( "level," + encLevel + " " + levelString );
  }


  /**
   * Returns the prefix followed by the level word; pchat adds the encrypted random key and mi an
   * empty payload. It also stamps sendEncTime.
   */
  public String getEncryptionString( String channelName, String nick ) {

      sendEncTime = System.currentTimeMillis();

      String encString = ENC_PREFIX + " chat";

      String levelString = encLevel;

      if ( levelString.equalsIgnoreCase( LEVEL_CHAT ) ) {
        // keep the default string
      }
      else if ( levelString.equalsIgnoreCase( LEVEL_TORDATOR ) ) {
        encString = ENC_PREFIX + " tordator";
      }
      else if ( levelString.equalsIgnoreCase( LEVEL_PCHAT ) ) {
        encString = doLevel2Enc();
      }
      else if ( levelString.equalsIgnoreCase( LEVEL_MI ) ) {
        // no user MI info is passed yet
        String encryption = new String();
        encString = ENC_PREFIX + " mi " + encryption;
      }
      return encString;
  }


  /**
   * Generates a random key and saves it in encKey for checkEncryption. It turns the key bytes into
   * text with catKey, encrypts that with the default key, and sends the first two result elements,
   * space separated, after the pchat tag. Each call replaces the saved key, so only the latest
   * challenge can be answered.
   */
  private String doLevel2Enc() {

    ChatEncryption chatEnc = new ChatEncryption();
    chatEnc.setServer( chatServer );

    // create a key by random generator
    byte[] key = ChatEncryption.createRandomKey();

    System.out.println( "random key generated" );

    // save a copy of the key for checking
    encKey = key;

    // concatenate key bytes for sending to client
    String encryption = catKey( key );

    byte[] defKey = ChatEncryption.getDefaultKey();

    // encrypt the key string with the default key
    Vector vect = ChatEncryption.encrypt( encryption, defKey );

    // create the encryption string
    encryption = vect.elementAt(0) + " " + vect.elementAt(1);
    String encString = ENC_PREFIX + " pchat " + encryption;

    trace( "random key saved" );
    return encString;
  }



  /**
   * Encrypts the phrase with the key and accepts only if the client's string exactly equals the
   * first element of the result.
   */
  private void compareEncryption( String encString, String phrase, byte[] key ) {

    Vector vect = ChatEncryption.encrypt( phrase, key );

    String localString = (String) vect.elementAt(0) ;


    trace( "phrase to encryp," + phrase );
    trace( "client encstring," + encString );
    trace( "localString," + localString );

    if ( encString.equals( localString ) ) {
      controlState = STATE_ACCEPTED;
    }
    else { 
      controlState = STATE_REJECTED;
    }
  }


  private String getLevel( String levelString ) {

    String level = LEVEL_CHAT;

    if ( levelString != null ) {

      if ( levelString.equalsIgnoreCase( LEVEL_CHAT ) ) {
        level = LEVEL_CHAT;
      }
      else if ( levelString.equalsIgnoreCase( LEVEL_TORDATOR ) ) {
        level = LEVEL_TORDATOR;
      }
      else if ( levelString.equalsIgnoreCase( LEVEL_PCHAT ) ) {
        level = LEVEL_PCHAT;
      }
      else if ( levelString.equalsIgnoreCase( LEVEL_MI ) ) {
        level = LEVEL_MI;
      }
    }
    return level;
  }

  private void trace( String msg ) {

    if ( chatServer == null )
	return;

    chatServer.trace( "ChatControl, " + msg );
  }

  private void printError( String msg ) {

    if ( chatServer == null )
	return;
    chatServer.error( "ChatControl, " + msg );
  }

  /**
   * Joins signed byte values with "=": {5, -3, 12} gives "5=-3=12", and an empty array gives an
   * empty string.
   */
  private String catKey( byte[] keys ) {

    String kstring = "";

    for ( int i = 0; i<keys.length; i++ ) {
      if ( i == 0 )
        kstring = kstring + keys[i];
      else
        kstring = kstring + "=" + keys[i];
    }
    return kstring;
  }




}
