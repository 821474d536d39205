/*
 * A checked exception for a repository lookup that finds nothing. Both factories build the message
 * from the entity's simple class name.
 */
package com.ralvelor.appstore.commons.web.exception;

/**
 * A repository holds no entity for the requested key. EntityNotFoundInRepoExceptionMapper answers
 * it with 404.
 */
public class EntityNotFoundInRepoException extends Exception {

    private static final long serialVersionUID = 1L;

    private EntityNotFoundInRepoException(String message) {
        super(message);
    }

    public static EntityNotFoundInRepoException newInstance(Class<?> entityClass) {
        return new EntityNotFoundInRepoException(entityClass.getSimpleName() + " not found");
    }

    public static EntityNotFoundInRepoException newInstance(Class<?> entityClass, long id) {
        // For example, String.class and 7 give "String with id 7 not found".
        return new EntityNotFoundInRepoException(entityClass.getSimpleName() + " with id " + id + " not found");
    }
}
