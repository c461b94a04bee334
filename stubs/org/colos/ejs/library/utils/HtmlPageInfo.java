package org.colos.ejs.library.utils;

/**
 * Stand-in for the library's HtmlPageInfo, which no registry serves: a description page, its
 * locale, title and link (a resource path).
 */
public class HtmlPageInfo {
  private final LocaleItem localeItem;
  private final String title, link;

  public HtmlPageInfo(LocaleItem localeItem, String title, String link) {
    this.localeItem = localeItem;
    this.title = title;
    this.link = link;
  }

  public LocaleItem getLocaleItem() { return localeItem; }
  public String getTitle() { return title; }
  public String getLink() { return link; }
}
