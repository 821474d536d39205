package com.ralvelor.appstore.server;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.jaxrs.base.JsonMappingExceptionMapper;
import com.fasterxml.jackson.jaxrs.base.JsonParseExceptionMapper;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.google.inject.Provides;
import com.google.inject.name.Named;
import com.ralvelor.appstore.commons.guice.sysprop.SysProp;
import com.ralvelor.appstore.commons.guice.sysprop.SystemPropertyKeyEnum;
import com.ralvelor.appstore.commons.web.CommonWebConstants;
import com.ralvelor.appstore.commons.web.SilentPersistFilter;
import com.ralvelor.appstore.market.commons.email.EmailSenderJob;
import com.ralvelor.appstore.market.commons.email.EmailSenderJobProvider;
import com.sun.jersey.api.core.ClassNamesResourceConfig;
import com.sun.jersey.guice.JerseyServletModule;
import com.sun.jersey.guice.spi.container.servlet.GuiceContainer;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.util.Map;

/**
 * The web part of the server: Jersey under the REST prefix behind the persist filter, the
 * monitoring resource, the email job and the path of the store's websocket.
 */
public class ServerGuiceModule extends JerseyServletModule {

    static final String STORE_WEBSOCKET_PATH = "storeWebSocketPath";

    @Override
    protected void configureServlets() {
        bind(MonitoringResource.class);
        // Unwrapped, an InvalidDataException thrown by a deserializer reaches Jersey as its 422 details.
        bind(JacksonJsonProvider.class)
                .toInstance(new JacksonJsonProvider().disable(DeserializationFeature.WRAP_EXCEPTIONS));
        bind(EmailSenderJob.class).toProvider(EmailSenderJobProvider.class);

        final String restPath = CommonWebConstants.REST_URI_PREFIX + "/*";
        filter(restPath).through(SilentPersistFilter.class);
        // Jersey takes from the bindings only classes annotated with @Provider or @Path; Jackson's
        // exception mappers, bound in ExceptionMapperGuiceModule, have neither, so they are named.
        serve(restPath).with(GuiceContainer.class, Map.of("com.sun.jersey.config.feature.DisableWADL", "true",
                ServletContainer.RESOURCE_CONFIG_CLASS, ClassNamesResourceConfig.class.getName(),
                ClassNamesResourceConfig.PROPERTY_CLASSNAMES,
                JsonParseExceptionMapper.class.getName() + ";" + JsonMappingExceptionMapper.class.getName()));
    }

    /**
     * The NDEF URL of the cards: the store's deployment name, then the card issuer's token.
     */
    @Provides
    @Named(STORE_WEBSOCKET_PATH)
    String provideStoreWebSocketPath(
            @SysProp(SystemPropertyKeyEnum.STORE_DEPLOYMENT_NAME) String storeDeploymentName) {
        return "/" + storeDeploymentName + CommonWebConstants.STORE_WS_SERVER_URI;
    }
}
