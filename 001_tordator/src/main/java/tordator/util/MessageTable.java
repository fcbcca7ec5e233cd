package tordator.util;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.MissingResourceException;

/**
 * Message patterns from a resource bundle, falling back to a parent table, then to the key itself.
 */
public class MessageTable {

  public static final String copyright = "Copyright (C) 2001 Example Corp..  All rights reserved.";

  private ListResourceBundle bundle;
  private MessageTable parent;

  public MessageTable(ListResourceBundle bundle, MessageTable parent) {
    this.bundle = bundle;
    this.parent = parent;
  }

  String getPattern(String key) {
    if (bundle != null) {
      try {
        Object o = bundle.getObject(key);
        if (o != null) return o.toString();
      } catch (MissingResourceException e) { }
    }
    return parent != null ? parent.getPattern(key) : key;
  }

  /**
   * Formats the pattern for key with MessageFormat; args may be null.
   */
  public String format(String key, Object[] args) {
    return MessageFormat.format(getPattern(key), args == null ? new Object[0] : args);
  }
}
