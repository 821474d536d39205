package com.ralvelor.appstore.entity;

import javax.persistence.CascadeType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToOne;
import javax.persistence.TableGenerator;

/**
 * An account holder: an entity that logs in as its user and is reached by email.
 */
@MappedSuperclass
public abstract class AbstractStrongEntity extends AbstractEntity {

    private Long id;

    private User user;

    private String email;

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
     * A replaced user is deleted with the change.
     */
    @OneToOne(optional = false, cascade = CascadeType.ALL, orphanRemoval = true)
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
