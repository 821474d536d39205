/**
 * Makes every method parameter in this package non-null by default unless it is annotated
 * otherwise.
 */
@ParametersAreNonnullByDefault
package com.ralvelor.appstore.repository;

import javax.annotation.ParametersAreNonnullByDefault;
