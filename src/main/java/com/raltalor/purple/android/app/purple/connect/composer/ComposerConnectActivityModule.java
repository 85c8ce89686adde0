/*
 * Builds the networking objects for the composer connection screen: a date format pattern, an XML
 * serializer that uses it, an HTTP client, and a Retrofit builder that combines the client and
 * serializer. Each method creates a new object on every call. The pattern must be supplied to
 * provideXmlSerializer, and the client and serializer to provideRetrofitBuilder.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import com.raltalor.purple.android.commons.net.DefaultSocketFactory;
import com.raltalor.purple.android.kiosk.purple.model.DateConverter;
import com.raltalor.purple.android.kiosk.purple.model.SubscriptionPeriod;
import com.raltalor.purple.android.kiosk.purple.model.SubscriptionPeriodConverter;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.TocStyleConverter;

import java.util.Date;

import okhttp3.OkHttpClient;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public final class ComposerConnectActivityModule {
    public final Serializer provideXmlSerializer(String dateFormatPattern) {
        // The matcher maps each bound type to its converter when values are read or written as
        // text; AnnotationStrategy also applies converters named by annotations on the model
        // classes.
        RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(Date.class, new DateConverter(dateFormatPattern));
        matcher.bind(SubscriptionPeriod.class, new SubscriptionPeriodConverter());
        matcher.bind(TocStyle.class, new TocStyleConverter());
        return new Persister(new AnnotationStrategy(), matcher);
    }

    public final OkHttpClient provideOkHttpClient() {
        // Every connection this client opens goes through DefaultSocketFactory.
        OkHttpClient build = new OkHttpClient.Builder().socketFactory(new DefaultSocketFactory()).build();
        return build;
    }

    public final Retrofit.Builder provideRetrofitBuilder(OkHttpClient okHttpClient, Serializer serializer) {
        // Returned unbuilt so callers can add what the builder still needs, such as a base URL,
        // before calling build().
        Retrofit.Builder addConverterFactory = new Retrofit.Builder().client(okHttpClient).addConverterFactory(SimpleXmlConverterFactory.create(serializer));
        return addConverterFactory;
    }

    public final String provideKioskDateFormatPattern() {
        // The pattern reaches DateConverter through the serializer provider.
        return "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
    }
}
