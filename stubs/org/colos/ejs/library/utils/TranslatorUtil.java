package org.colos.ejs.library.utils;

/**
 * Stand-in for the library's TranslatorUtil, which no registry serves: the model only creates one.
 */
public class TranslatorUtil {
}
