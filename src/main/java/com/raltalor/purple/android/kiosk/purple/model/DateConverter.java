package com.raltalor.purple.android.kiosk.purple.model;

import org.simpleframework.xml.transform.Transform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads and writes the kiosk XML dates in the given pattern.
 */
public class DateConverter implements Transform<Date> {

    private final String pattern;

    public DateConverter(final String pattern) {
        this.pattern = pattern;
    }

    @Override
    public Date read(final String value) throws Exception {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException e) {
            // Android reads an offset such as +02:00 with ZZZZZ; java.text needs XXX for it.
            return new SimpleDateFormat(pattern.replace("ZZZZZ", "XXX"), Locale.US).parse(value);
        }
    }

    @Override
    public String write(final Date value) {
        return new SimpleDateFormat(pattern, Locale.US).format(value);
    }
}
