/**
 * Treats method parameters in this package as non-null by default.
 */
@ParametersAreNonnullByDefault
package com.ralvelor.appstore.market.model.service;

import javax.annotation.ParametersAreNonnullByDefault;
