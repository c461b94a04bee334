package org.colos.ejs.library.utils;

import java.util.Locale;
import java.util.Objects;

/**
 * Stand-in for the library's LocaleItem, which no registry serves: a locale of the description
 * pages, or the default one.
 */
public class LocaleItem {
  private static final LocaleItem DEFAULT_ITEM = new LocaleItem(null);
  private final Locale locale;

  private LocaleItem(Locale locale) { this.locale = locale; }

  /** "_default_" gives the default item, a locale Java knows (such as "es" or "en_US") its item */
  public static LocaleItem getLocaleItem(String name) {
    if ("_default_".equals(name)) return DEFAULT_ITEM;
    for (Locale locale : Locale.getAvailableLocales()) {
      if (locale.toString().equals(name)) return new LocaleItem(locale);
    }
    return null;
  }

  public boolean isDefaultItem() { return locale == null; }

  public boolean equals(Object object) {
    return object instanceof LocaleItem && Objects.equals(locale, ((LocaleItem) object).locale);
  }

  public int hashCode() { return Objects.hashCode(locale); }
}
