package tordator.email;

import java.io.PrintStream;

/**
 * Describes one outgoing message and the SMTP host to send it through; status and done carry
 * progress back to the implementer.
 */
public interface MailSource {
  
  /**
   * Sender address
   */
  String from();

  /**
   * Recipient addresses
   */
  String[] to();

  /**
   * Optional. Return "" for no entry
   */
  String[] cc();

  /**
   * Optional. Return "" for no entry
   */
  String[] bcc();

  /**
   * Email subject
   */
  String subject();

  String name();

  /**
   * PrintStream into which the datum is written as a stream of bytes
   */
  void data(PrintStream out);

  /**
   * Hostname or IP of your SMTP host
   */
  String host();

  /**
   * Display a status message
   */
  void status(String txt);

  void done(boolean cancelled);

  String getLocalHostName();
}
