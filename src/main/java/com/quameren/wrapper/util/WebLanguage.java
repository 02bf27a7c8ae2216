package com.quameren.wrapper.util;

import java.util.Arrays;
import java.util.Locale;
import java.util.Properties;

public class WebLanguage {
    /**
     * The web site's language code for the locale: its language when the "webLanguages" property
     * (codes separated by commas) lists it, else "en".
     */
    public String getLanguage(Locale locale, Properties props) {
        // The language tag gives the current code ("id"), where Android's getLanguage() gives "in".
        String language = locale.toLanguageTag().split("-")[0];
        return Arrays.asList(props.getProperty("webLanguages", "").split(",")).contains(language) ? language : "en";
    }
}
