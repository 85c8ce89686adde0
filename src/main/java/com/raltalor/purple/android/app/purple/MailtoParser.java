package com.raltalor.purple.android.app.purple;

import android.net.Uri;

import com.google.common.base.Splitter;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

@Metadata(d1 = "\0\u001e\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010$\n\u0002\u0010\u000e\n\u0002\b\u000e\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\b\u0010\f\u001a\u0004\u0018\u00010\u0007J\b\u0010\r\u001a\u0004\u0018\u00010\u0007J\b\u0010\u000e\u001a\u0004\u0018\u00010\u0007J\b\u0010\u000f\u001a\u0004\u0018\u00010\u0007J\b\u0010\u0010\u001a\u0004\u0018\u00010\u0007J,\u0010\u0011\u001a\u000e\u0012\u0004\u0012\u00020\u0007\u0012\u0004\u0012\u00020\u00070\u0006*\u0004\u0018\u00010\u00072\u0006\u0010\u0012\u001a\u00020\u00072\b\b\u0002\u0010\u0013\u001a\u00020\u0007H\u0002J\u0010\u0010\u0014\u001a\u0004\u0018\u00010\u0007*\u0004\u0018\u00010\u0007H\u0002R'\u0010\u0005\u001a\u000e\u0012\u0004\u0012\u00020\u0007\u0012\u0004\u0012\u00020\u00070\u00068BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\n\u0010\u000b\u001a\u0004\b\b\u0010\tR\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0015", d2 = {"Lcom/raltalor/purple/android/app/purple/MailtoParser;", "", "mailtoUri", "Landroid/net/Uri;", "(Landroid/net/Uri;)V", "headers", "", "", "getHeaders", "()Ljava/util/Map;", "headers$delegate", "Lkotlin/Lazy;", "bcc", "body", "cc", "subject", "to", "splitToMap", "separator", "valueSeparator", "uriDecode", "app-purple_release"})
public final class MailtoParser {

    public MailtoParser(Uri mailtoUri) {
        super();
        this.mailtoUri = mailtoUri;
        @Metadata(d1 = "\0\f\n\0\n\u0002\u0010$\n\u0002\u0010\u000e\n\0\u0010\0\u001a\u000e\u0012\u0004\u0012\u00020\u0002\u0012\u0004\u0012\u00020\u00020\u0001H\n\u00a2\u0006\u0002\b\u0003", d2 = {"<anonymous>", "", "", "invoke"})
        final class HeadersFactory extends Lambda implements Function0 {

            HeadersFactory() {
                super(0);
            }

            @Override
            public Object invoke() {
                return computeHeaders();
            }

            public final Map computeHeaders() {
                return MailtoParser.splitQueryDefault(MailtoParser.this, MailtoParser.getMailtoUri(MailtoParser.this).getEncodedQuery(), "&", null, 2, null);
            }
        }
        headersDelegate = LazyKt.lazy((Function0) new HeadersFactory());
    }

    static final KProperty[] delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MailtoParser.class), "headers", "getHeaders()Ljava/util/Map;"))};
    private final Uri mailtoUri;
    private final Lazy headersDelegate;

    private final Map<String, String> getHeaders() {
        Lazy delegate = headersDelegate;
        KProperty property = delegatedProperties[0];
        return (Map) delegate.getValue();
    }

    public static final Uri getMailtoUri(MailtoParser mailtoParser) {
        return mailtoParser.mailtoUri;
    }

    public final String getTo() {
        String schemeSpecificPart = mailtoUri.getSchemeSpecificPart();
        return kotlin.text.StringsKt.substringBefore(schemeSpecificPart, "?", schemeSpecificPart);
    }

    public final String getCc() {
        return decodeValue((String) getHeaders().get("cc"));
    }

    public final String getBcc() {
        return decodeValue((String) getHeaders().get("bcc"));
    }

    public final String getSubject() {
        return decodeValue((String) getHeaders().get("subject"));
    }

    public final String getBody() {
        return decodeValue((String) getHeaders().get("body"));
    }
    private final String decodeValue(String receiver) {
        return Uri.decode(receiver);
    }

    static Map splitQueryDefault(MailtoParser mailtoParser, String query, String separator, String valueSeparator, int i, Object obj) {
        return mailtoParser.splitQuery(query, separator, (i & 2) != 0 ? "=" : valueSeparator);
    }

    private final Map<String, String> splitQuery(String receiver, String separator, String valueSeparator) {
        Map<String, String> map;
        if (receiver == null || receiver.length() == 0) {
            map = MapsKt.emptyMap();
        } else {
            map = new LinkedHashMap<>();
            for (String entry : Splitter.on(separator).split(receiver)) {
                int index = entry.indexOf(valueSeparator);
                if (index >= 0 && !map.containsKey(entry.substring(0, index))) {
                    map.put(entry.substring(0, index), entry.substring(index + valueSeparator.length()));
                }
            }
        }
        return map;
    }
}
