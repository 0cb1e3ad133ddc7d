/*
 * Adds one rule to Robolectric's Android defaults: every class under org.apache.http is loaded
 * from the test class path and is not acquired by the sandbox. The parent configure runs first, so
 * the rule adds to the defaults and replaces none of them.
 */
package com.pribenex.unicorn;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

import javax.inject.Inject;

/**
 * Robolectric's configurer (found through META-INF/services), which takes Apache HttpClient from the test class path
 * whole: android-all holds an old copy of a few of its classes (among them the https SSLSocketFactory), and the
 * sandbox would mix those with the device's org.apache.http.legacy stand-in, httpclient 4.5, for DefaultHttpClient.
 */
public class HttpClientConfigurer extends AndroidConfigurer {

    @Inject
    public HttpClientConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        // The trailing dot limits the prefix to that package and its subpackages, so a sibling
        // package whose name merely begins with "http" is still acquired.
        builder.doNotAcquirePackage("org.apache.http.");
    }
}
