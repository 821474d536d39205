/*
 * Username lookup for strong entities, which returns an empty Optional when no entity has the
 * username, plus a boolean existence check.
 */
package com.ralvelor.appstore.repository;

import com.ralvelor.appstore.entity.AbstractStrongEntity;

import java.util.Optional;

public interface UsernameRepository<T extends AbstractStrongEntity> {
    Optional<T> getByUsername(final String username);

    boolean existsWithUsername(final String username);
}
