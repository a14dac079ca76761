/*
 * Thin wrapper over the Spring MessageSource that looks up localized messages by key, either in
 * the current thread's locale from LocaleContextHolder or in a locale given as an object or
 * language code, optionally filling in arguments.
 */
package de.u2d.vos.server.infrastructure;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

@Component
public class MessageResolver {

    @Autowired
    private MessageSource msgSrc;
    
    public String get(String key) {
        return msgSrc.getMessage(key, null, LocaleContextHolder.getLocale());
    }

    /**
     * The language string becomes the Locale as is, e.g. "de" gives German with no country; no
     * arguments are substituted.
     */
    public String get(String key, String lang) {
        return msgSrc.getMessage(key, null, new Locale(lang));
    }

    public String get(String key, String lang, Object...args) {
        return msgSrc.getMessage(key, args, new Locale(lang));
    }
    
    public String get(String key, Locale locale) {
        return msgSrc.getMessage(key, null, locale);
    }
    
    public String get(String key, Locale locale, Object...args) {
        return msgSrc.getMessage(key, args, locale);
    }

}
