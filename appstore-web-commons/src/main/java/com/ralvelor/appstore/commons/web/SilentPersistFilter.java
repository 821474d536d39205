package com.ralvelor.appstore.commons.web;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.persist.PersistFilter;
import com.google.inject.persist.PersistService;
import com.google.inject.persist.UnitOfWork;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This filter wraps the jpa {@link PersistFilter} and hides (but logs) the {@link IllegalStateException} thrown by
 * its initialization; all other calls are delegated unchanged.
 */
@Singleton
public class SilentPersistFilter implements Filter {

	/**
	 * LOGGER.
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(SilentPersistFilter.class);

	/**
	 * Created here rather than injected, so this filter controls its lifecycle. destroy and
	 * doFilter forward to it unchanged.
	 */
	private final PersistFilter persistFilter;

	/**
	 * The Constructor.
	 * 
	 * @param unitOfWork
	 *            need to be passed to recreate the guice logic
	 * @param persistService
	 *            need to be passed to recreate the guice logic
	 */
	@Inject
	public SilentPersistFilter(final UnitOfWork unitOfWork, final PersistService persistService) {

		persistFilter = new PersistFilter(unitOfWork, persistService);
	}

	@Override
	public void init(final FilterConfig filterConfig) throws ServletException {

		try {
			// Only IllegalStateException is swallowed, and it is logged at info without a stack
			// trace. Servlet startup then continues. Any other exception from init still fails the
			// filter.
			persistFilter.init(filterConfig);
		} catch (IllegalStateException e) {

			// hide but log this exception
			LOGGER.info("Hide exception: {}", e.getMessage());
		}
	}

	@Override
	public void destroy() {

		persistFilter.destroy();
	}

	@Override
	public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse,
			final FilterChain filterChain) throws IOException, ServletException {

		// Each request runs inside the unit of work that the wrapped PersistFilter opens and
		// closes.
		persistFilter.doFilter(servletRequest, servletResponse, filterChain);
	}
}
