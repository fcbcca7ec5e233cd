package tordator.email;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A thread that sends the one mail its MailSource describes over SMTP to the source's host.
 * The session starts from the system properties, so -Dmail.smtp.port sets the port. done(true)
 * tells the source the mail was sent, done(false) that it failed.
 */
public class Mailer extends Thread {

  public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";

  private MailSource ms;

  public Mailer(MailSource ms) {
    this.ms = ms;
    setName("mailer");
  }

  public void run() {
    try {
      Properties props = new Properties();
      props.putAll(System.getProperties());
      props.put("mail.smtp.host", ms.host());
      String localHost = ms.getLocalHostName();
      if (localHost != null) props.put("mail.smtp.localhost", localHost);
      MimeMessage msg = new MimeMessage(Session.getInstance(props, null));
      String name = ms.name();
      if (name == null || name.equals("")) msg.setFrom(new InternetAddress(ms.from()));
      else msg.setFrom(new InternetAddress(ms.from(), name));
      addRecipients(msg, Message.RecipientType.TO, ms.to());
      addRecipients(msg, Message.RecipientType.CC, ms.cc());
      addRecipients(msg, Message.RecipientType.BCC, ms.bcc());
      msg.setSubject(ms.subject());
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(bos, false, "UTF-8");
      ms.data(ps);
      ps.flush();
      msg.setText(bos.toString("UTF-8"));
      msg.setSentDate(new Date());
      ms.status("sending to " + ms.host());
      Transport.send(msg);
      ms.status("sent");
      ms.done(true);
    } catch (Exception e) {
      ms.status("failed: " + e);
      ms.done(false);
    }
  }

  /** null and empty addresses are skipped */
  private void addRecipients(MimeMessage msg, Message.RecipientType type, String[] addrs) throws Exception {
    if (addrs == null) return;
    for (int i = 0; i < addrs.length; i++) {
      if (addrs[i] != null && !addrs[i].trim().equals(""))
        msg.addRecipient(type, new InternetAddress(addrs[i].trim()));
    }
  }
}
