/*
 * JPA entity holding an account's login data in the table users. Code creates it through the two
 * newInstance factories. The one without arguments gives a user whose username, hash and salt are
 * null and whose iterations are 0. Hibernate uses the package-private constructor and setters, and
 * the SEQUENCE_STORE table generator assigns the id on persist.
 */
package com.ralvelor.appstore.entity;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * Login of an account: the username and a salted, iterated hash of the password, never the
 * password itself. An account that has not been confirmed has an empty user.
 */
@javax.persistence.Entity
@Table(name = "users")
public class User implements Entity {

    private Long id;

    private String username;

    private String passwordHash;

    private String salt;

    private int iterations;

    User() {
        // for hibernate and the empty user
    }

    private User(String username, String passwordHash, String salt, int iterations) {
        this.username = username;
        this.passwordHash = passwordHash;
        this.salt = salt;
        this.iterations = iterations;
    }

    /**
     * A user without credentials.
     */
    public static User newInstance() {
        return new User();
    }

    public static User newInstance(String username, String passwordHash, String salt, int iterations) {
        return new User(username, passwordHash, salt, iterations);
    }

    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "SEQUENCE_STORE")
    @TableGenerator(name = "SEQUENCE_STORE", allocationSize = 50)
    public Long getId() {
        return id;
    }

    void setId(Long id) {
        this.id = id;
    }

    /**
     * Under standard SQL unique semantics null values do not collide, so many credential-less
     * users can coexist under this constraint.
     */
    @Column(unique = true)
    public String getUsername() {
        return username;
    }

    void setUsername(String username) {
        this.username = username;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public String getSalt() {
        return salt;
    }

    void setSalt(String salt) {
        this.salt = salt;
    }

    public int getIterations() {
        return iterations;
    }

    void setIterations(int iterations) {
        this.iterations = iterations;
    }

    /**
     * Equality uses username and hash only, so two empty users are equal to each other even when
     * they are different rows.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        User that = (User) o;
        return Objects.equals(getUsername(), that.getUsername()) &&
                Objects.equals(getPasswordHash(), that.getPasswordHash());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getUsername(), getPasswordHash());
    }

    /**
     * Leaves out the hash and salt, so logging a user does not print them.
     */
    @Override
    public String toString() {
        return "User{username=" + username + ", iterations=" + iterations + '}';
    }
}
